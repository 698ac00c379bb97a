/*
 * Action strings for broadcasts about a notification being clicked or dismissed, kept as shared
 * constants.
 */
package cn.lc.stats.app.ui.custom.pugnotification;

// Broadcast Actions
public class BroadcastActions {

    public static final String ACTION_PUGNOTIFICATION_CLICK_INTENT = "br.com.goncalves.pugnotification.action.click.intent";
    public static final String ACTION_PUGNOTIFICATION_DIMISS_INTENT = "br.com.goncalves.pugnotification.action.dismiss.intent";

}
