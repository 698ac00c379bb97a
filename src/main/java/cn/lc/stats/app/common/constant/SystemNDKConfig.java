/*
 * Loads native library qjconfig at class load and exposes its statsKey().
 */
package cn.lc.stats.app.common.constant;

public class SystemNDKConfig {

    static {
        System.loadLibrary("qjconfig");
    }

    public native static String statsKey();
}
