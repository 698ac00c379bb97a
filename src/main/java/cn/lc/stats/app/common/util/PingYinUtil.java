/*
 * Declares an empty public class with no fields or methods.
 */
package cn.lc.stats.app.common.util;

public class PingYinUtil {
}
