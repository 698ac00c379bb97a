/*
 * An empty class with no members and no behaviour.
 */
package cn.lc.stats.app.ui.custom.pugnotification;

public class SamplePugNotification {
}
