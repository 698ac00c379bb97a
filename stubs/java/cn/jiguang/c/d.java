// Plain stand-in for the push SDK's logger, used by cn.jiguang.e.l; it logs nothing.
package cn.jiguang.c;

public class d {

    public static void c(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void g(String tag, String msg) {
    }
}
