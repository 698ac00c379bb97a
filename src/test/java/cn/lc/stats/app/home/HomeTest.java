/*
 * Robolectric tests that drive HomeNewActivity: the footer tabs and their pager, the toolbar menu,
 * the drawer, the double-back exit, the column grid and the data tab with its choosers and footer
 * tabs. home() sets the static session and a few preferences before opening, so every test starts
 * as if a login had just happened. Tests that repoint the static SystemConfig.URL addresses
 * restore them in a finally block once the screen has sent its requests, because those fields
 * outlive the test. settle and back stand in for the frame drawing and key dispatch that
 * Robolectric does not perform.
 */
package cn.lc.stats.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.WebDetailChartActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.custom.wheelview.WheelView;
import stats.server.StatsServer;

/** The home shell, the home grid and the data tab. */
public class HomeTest extends AppTest {

    /** Opens the home screen as UserLoginActivity does after a login. */
    static HomeNewActivity home(String geek) {
        // The session fields and preferences are set before open so the activity starts logged in;
        // geek decides whether the drawer's geek row shows, and appversion reappears in the update
        // row's label in SettingsTest.
        SystemConfig.SID = "sid1";
        SystemConfig.UID = "1";
        pref("UID", "1");
        pref("geek", geek);
        pref("appversion", "2.0");
        return open(HomeNewActivity.class, "function_push", "");
    }

    private static int resOf(HomeNewActivity a, int imageId) {
        // Reads through the drawable's shadow which resource it was created from, so a footer
        // image's state is checked by the drawable it shows and not by pixels.
        return shadowOf(((ImageView) a.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks that the pager shows page tab and that only the matching footer image uses its
     * selected drawable; for tab 1, img2 must show stats_home_foot_img2 and img1, img3 and img4
     * their uimg forms.
     */
    private static void assertTab(HomeNewActivity a, int tab) {
        int[] imgs = {R.id.home_foot_img1, R.id.home_foot_img2, R.id.home_foot_img3, R.id.home_foot_img4};
        // on and off are indexed in step with imgs, one entry per footer tab from 0 to 3.
        int[] on = {R.drawable.stats_home_foot_img1, R.drawable.stats_home_foot_img2, R.drawable.stats_home_foot_img3,
                R.drawable.stats_home_foot_img4};
        int[] off = {R.drawable.stats_home_foot_uimg1, R.drawable.stats_home_foot_uimg2,
                R.drawable.stats_home_foot_uimg3, R.drawable.stats_home_foot_uimg4};
        assertEquals(tab, ((ViewPager) a.findViewById(R.id.stats_home_content_layout)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == tab ? on[i] : off[i], resOf(a, imgs[i]));
        }
    }

    @Test
    public void shellSwitchesTabsSearchesOpensDrawerAndLeavesOnDoubleBack() {
        HomeNewActivity a = home("0");
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.tv_toolbar)).getText().toString());
        assertTab(a, 0);
        a.findViewById(R.id.home_foot_layout2).performClick();
        assertTab(a, 1);
        a.findViewById(R.id.home_foot_layout4).performClick();
        assertTab(a, 3);
        // The selected tab's footer text turns white as well as its image.
        assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.home_foot_tv4)).getCurrentTextColor());
        // A swipe ends in the pager selecting the page; the footer follows.
        ((ViewPager) a.findViewById(R.id.stats_home_content_layout)).setCurrentItem(0, true);
        waitFor(() -> true);
        assertTab(a, 0);

        // clickMenuItem returns true only when the menu handled the item; the search action then
        // starts SearchActivity.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_query));
        assertEquals(SearchActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.stats_home_drawerLayout);
        // android.R.id.home is the toolbar's navigation button, which here opens the drawer at the
        // start edge.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The toast is reset so the next check proves that back with the drawer open only closes
        // the drawer and shows no exit prompt.
        ShadowToast.reset();
        back(a);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // With the drawer closed, the first back shows the press-again toast and opens the exit
        // window.
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 3100 ms the window has closed, while the 2000 ms wait below still falls inside it,
        // so the window lasts longer than 2000 ms and at most 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        back(a);  // the window has passed: this is a first press again
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        back(a);
        // Leaving starts the launcher through a CATEGORY_HOME intent; the test reads it from the
        // application's started activities.
        Intent left = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(left.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, which would do it). */
    static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time; each computeScroll advances the
        // drawer's slide by one step, and without it the drawer would stay mid-slide and
        // isDrawerOpen would stay false.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void back(HomeNewActivity a) {
        // onKeyDown is called directly, so only the activity's own back handling runs and no view
        // or dialog gets the key first.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void gridShowsColumnsAndOpensTheTappedOne() {
        HomeNewActivity a = home("0");
        GridView grid = (GridView) a.findViewById(R.id.grid_box);
        // The grid is ready once the server's ten columns have arrived; the status layout is
        // hidden after a successful load.
        waitFor(() -> grid.getCount() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.layout_status).getVisibility());
        // getView with a null convertView builds a fresh cell for position 3 instead of reading a
        // laid-out child of the grid.
        View cell = grid.getAdapter().getView(3, null, grid);
        // The cell's label carries a line break that the title passed to the chart screen does
        // not.
        assertEquals("工业增加\n值图", ((TextView) cell.findViewById(R.id.tv_gird)).getText().toString());
        waitFor(() -> ((ImageView) cell.findViewById(R.id.img_gird)).getDrawable() != null);
        grid.performItemClick(cell, 3, 3);
        // The chart screen is started from work posted after the tap, so the looper clock is
        // advanced before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = nextStarted(a);
        assertEquals(WebDetailChartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base() + "Member/Chart/view/id/1", next.getStringExtra("function_url"));
        assertEquals("工业增加值图", next.getStringExtra("function_title"));
    }

    @Test
    public void tabsShowTheFailureWhenTheServerIsOutAndTheDataTabRetries() throws Exception {
        int port;
        // Binding port 0 takes a free port, and the socket closes at the end of the try, so
        // nothing listens there and both requests are refused.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String columns = SystemConfig.URL.getColumn;
        String data = SystemConfig.URL.getYNSJ;
        SystemConfig.URL.getColumn = "http://127.0.0.1:" + port + "/Member/Index";
        SystemConfig.URL.getYNSJ = "http://127.0.0.1:" + port + "/Member/Index/cateList/id/23/areaid/0";
        HomeNewActivity a;
        try {
            a = home("0");
            // The looper runs long enough for both tabs to send their requests while the dead
            // addresses are in place; the finally then puts the real ones back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            SystemConfig.URL.getColumn = columns;
            SystemConfig.URL.getYNSJ = data;
        }
        TextView status = (TextView) a.findViewById(R.id.tv_status);
        View failure = a.findViewById(R.id.stats_common_layout_failure);
        // The grid's status text and the data tab's failure panel both report the failed load.
        waitFor(() -> a.getString(R.string.message_srror_failload).equals(status.getText().toString())
                && failure.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_status).getVisibility());
        assertEquals(0, ((GridView) a.findViewById(R.id.grid_box)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        // A tap on the failure retries the same address; the list comes once a server answers there.
        StatsServer back = StatsServer.start(port);
        try {
            ListView list = (ListView) a.findViewById(R.id.stats_common_list);
            failure.performClick();
            // The tap hides the failure panel at once, before the reload's answer arrives.
            assertEquals(View.GONE, failure.getVisibility());
            waitFor(() -> list.getCount() == 3);
            assertEquals(View.GONE, failure.getVisibility());
        } finally {
            back.stop();
        }
    }

    @Test
    public void dataTabListsCategoriesWithChoosersAndTabs() {
        HomeNewActivity a = home("0");
        a.findViewById(R.id.home_foot_layout2).performClick();
        // The data tab's load is posted with a delay, so the looper clock is advanced before
        // waiting for its three rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = (ListView) a.findViewById(R.id.stats_common_list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("选择年份", ((TextView) a.findViewById(R.id.stats_select_left_tv_choose)).getText().toString());
        assertEquals("选择月份", ((TextView) a.findViewById(R.id.stats_select_right_tv_choose)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_common_layout_foot).getVisibility());

        // populateItems lays out the list's children so getChildAt(0) returns a row view.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(a);
        assertEquals(WebDetailChartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("全省工业增加值", next.getStringExtra("function_title"));
        assertEquals(server.base() + "Member/Chart/view/id/1", next.getStringExtra("function_url"));

        // Choose 2015 on the year chooser, then the second footer tab: its list comes for that year.
        a.findViewById(R.id.stats_select_left_layout_choose).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View years = pop.getContentView().findViewById(R.id.stats_popup_common_layout);
        ((android.view.ViewGroup) years).getChildAt(1).performClick();
        assertFalse(pop.isShowing());
        assertEquals("2015年", ((TextView) a.findViewById(R.id.stats_select_left_tv_choose)).getText().toString());
        // The second footer tab loads its own list for the year chosen above, which holds one row.
        a.findViewById(R.id.stats_common_layout_foot_2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> list.getCount() == 1);
        // The selected footer tab is marked by its background colour.
        assertEquals(a.getResources().getColor(R.color.app_index_list_function_bg_1),
                ((ColorDrawable) a.findViewById(R.id.stats_common_layout_foot_2).getBackground()).getColor());
        shadowOf(list).populateItems();
        assertEquals("全省常住人口", ((TextView) list.getChildAt(0).findViewById(R.id.stats_common_news_list_item_tv_title))
                .getText().toString());

        // The right-hand area of the select header opens the search screen.
        a.findViewById(R.id.stats_select_layout_right).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void unreadableColumnsShowTheFailureAndTheTimeDialogPicksTheData() {
        String columns = SystemConfig.URL.getColumn;
        String data = SystemConfig.URL.getYNSJ;
        // A page that is no column list, and a list whose chooser is the year and month dialog.
        SystemConfig.URL.getColumn = server.base() + "Member/Doc/view/id/1";
        SystemConfig.URL.getYNSJ = server.base() + "Member/List/index/id/2";
        HomeNewActivity a;
        try {
            a = home("0");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            SystemConfig.URL.getColumn = columns;
            SystemConfig.URL.getYNSJ = data;
        }
        TextView status = (TextView) a.findViewById(R.id.tv_status);
        waitFor(() -> a.getString(R.string.message_srror_failload).equals(status.getText().toString()));

        ListView list = (ListView) a.findViewById(R.id.stats_common_list);
        waitFor(() -> list.getCount() == 3);
        a.findViewById(R.id.stats_select_left_layout_choose).performClick();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        WheelView year = time.findViewById(R.id.stats_common_then_year);
        waitFor(() -> year.getHeight() > 0);
        // Scrolling the year wheel by the height of one item moves its selection from the first
        // year to the second, 2015, which OK then applies.
        year.scrollTo(0, ((ViewGroup) year.getChildAt(0)).getChildAt(0).getHeight());
        time.findViewById(R.id.stats_common_then_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> list.getCount() == 1);
        assertEquals("2015年", ((TextView) a.findViewById(R.id.stats_select_left_tv_choose)).getText().toString());
    }

    @Test
    public void tabsLeftBeforeTheirAnswersComeDoNotCrash() throws Exception {
        String columns = SystemConfig.URL.getColumn;
        String data = SystemConfig.URL.getYNSJ;
        // The socket stays bound and open during the try but nothing reads or answers on it, so
        // the screen's requests stay pending.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            SystemConfig.URL.getColumn = "http://127.0.0.1:" + silent.getLocalPort() + "/Member/Index";
            SystemConfig.URL.getYNSJ = "http://127.0.0.1:" + silent.getLocalPort() + "/Member/Index/cateList/id/23";
            // The screen is built without extras, then taken through pause, stop and destroy while
            // its requests are still pending.
            ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            home.pause().stop().destroy();
        } finally {
            SystemConfig.URL.getColumn = columns;
            SystemConfig.URL.getYNSJ = data;
        }
        // The closed socket fails both requests now; their answers reach the left fragments.
        long end = System.currentTimeMillis() + 1500;
        // waitFor is given a wall-clock deadline only to keep the test alive while the failed
        // requests deliver their callbacks; the test passes if none of them throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
