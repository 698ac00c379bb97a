// Plain stand-in for a field of the push SDK's core, used by cn.jiguang.e.l; holds no text.
package cn.jiguang.api;

public class JCoreInterface {

    public static String a_3 = "";
}
