// Plain stand-in for a field of the push SDK, used by cn.jiguang.e.l; holds no text.
package cn.jiguang.b;

public class a_2 {

    public static String c_2 = "";
}
