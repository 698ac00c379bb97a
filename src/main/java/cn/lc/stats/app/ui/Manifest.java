/*
 * Holds one permission name as a public string constant.
 */
package cn.lc.stats.app.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE= "cn.lc.stats.app.ui.permission.JPUSH_MESSAGE";

    }
}
