/*
 * Robolectric tests for push: the drawer switch and the settings-tab switch each write isPush,
 * show a toast and stop or restart JPush, and the next start of HomeNewActivity stops or resumes
 * push to match isPush. A push message arrives as JSON in the function_push extra; a known type
 * makes the home screen start that screen with the message's title and url, and anything else
 * leaves home open. loggedIn runs before every test so each starts with a session and push
 * running, because the stopped state persists when the activity is opened again, as the tests rely
 * on.
 */
package cn.lc.stats.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gc.materialdesign.views.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.custom.switchbtn.SwitchButton;

/** The push switches and a push message opening its screen. */
public class PushTest extends AppTest {

    @Before
    public void loggedIn() {
        SystemConfig.SID = "sid1";
        SystemConfig.UID = "1";
        // Push is resumed before each test so a stop left by another test cannot leak into this
        // one.
        JPushInterface.resumePush(null);
    }

    @Test
    public void drawerSwitchStopsAndResumesPushAndTheStartHonoursIt() {
        HomeNewActivity home = open(HomeNewActivity.class);
        Switch push = (Switch) home.findViewById(R.id.switch_push);
        push.performClick();
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
        // The switch persists its state as the string "false" under isPush, which the next start
        // reads.
        assertEquals("false", pref("isPush"));
        assertTrue(JPushInterface.isPushStopped(home));

        // The next start keeps push off and shows the switch off.
        JPushInterface.resumePush(home);
        push = (Switch) open(HomeNewActivity.class).findViewById(R.id.switch_push);
        assertTrue(JPushInterface.isPushStopped(home));

        // push is now the switch of the newly opened screen, which starts off; tapping it turns
        // push back on.
        push.performClick();
        assertEquals("消息推送已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("true", pref("isPush"));
        assertFalse(JPushInterface.isPushStopped(home));
        // A start with push kept on resumes a stopped push.
        JPushInterface.stopPush(home);
        open(HomeNewActivity.class);
        assertEquals("true", pref("isPush"));
        assertFalse(JPushInterface.isPushStopped(home));
    }

    @Test
    public void settingsSwitchStopsPushAndOnIsResumedAtTheNextStart() {
        HomeNewActivity home = open(HomeNewActivity.class);
        home.findViewById(R.id.home_foot_layout4).performClick();
        // The settings tab's views exist only once its page has been created, so the test waits
        // for the switch to appear.
        waitFor(() -> home.findViewById(R.id.stats_more_function_check_4) != null);
        SwitchButton push = (SwitchButton) home.findViewById(R.id.stats_more_function_check_4);
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("isPush"));
        assertTrue(JPushInterface.isPushStopped(home));
        push.performClick();
        assertEquals("消息推送已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("true", pref("isPush"));
        // Switching on only initialises push again; the start that follows resumes it.
        open(HomeNewActivity.class);
        // The start that follows the switch-on is what leaves push running.
        assertFalse(JPushInterface.isPushStopped(home));
    }

    @Test
    public void pushMessageOpensTheScreenOfItsTypeWithTitleAndUrl() {
        String url = server.base() + "Member/Doc/view/id/1";
        // The doc type maps to WebDetailActivity; the title and url are passed on as the
        // function_title and function_url extras.
        HomeNewActivity home = open(HomeNewActivity.class, "function_push",
                "{\"type\":\"doc\",\"title\":\"统计公报\",\"url\":\"" + url + "\"}");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("统计公报", next.getStringExtra("function_title"));
        assertEquals(url, next.getStringExtra("function_url"));
        // The detail screen is opened from the started intent to check that it loads the message's
        // url into its WebView.
        WebDetailActivity doc = open(next);
        String loaded = shadowOf((WebView) doc.findViewById(R.id.stats_web_detail_wb_content)).getLastLoadedUrl();
        // Only the prefix is compared, so anything the detail screen appends to the url still
        // passes.
        assertTrue(loaded, loaded.startsWith(url));
    }

    @Test
    public void unknownOrBrokenPushMessageLeavesHomeOpen() {
        // An unknown type and text that is not JSON are both ignored: nothing is started and home
        // stays open.
        for (String push : new String[]{"{\"type\":\"video\",\"title\":\"t\",\"url\":\"u\"}", "not json"}) {
            HomeNewActivity home = open(HomeNewActivity.class, "function_push", push);
            assertNull(shadowOf(home).getNextStartedActivity());
            assertFalse(home.isFinishing());
        }
    }
}
