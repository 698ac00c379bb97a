/*
 * Opens each web-page activity through Robolectric against the test server and checks what its
 * WebView loads and which JavaScript interfaces it registers. It also checks how each page reacts
 * to taps, flings and link clicks, and when it shows the shared failure panel. The @Before step
 * sets the SID to s1 first, so every address a page loads is expected with ?SID=s1 appended. The
 * picture test runs the document page's IMGCLICK interface into the picture viewer, and the script
 * test calls the Android interface's methods directly. Three helpers read an ImageView's drawable
 * resource, read a side-list title, and send a synthetic horizontal fling.
 */
package cn.lc.stats.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.javascript.JavaScriptManage;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SoftwareActivity;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.activity.WebDetailChartActivity;
import cn.lc.stats.app.ui.activity.WebListActivity;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.activity.plus.WebGeekActivity;
import cn.lc.stats.app.ui.imagezoom.ImageViewTouch;
import cn.lc.stats.app.ui.jsimp.JSImgClick;

/** The web pages: document, chart, web list, geek, software, the picture viewer and the page scripts. */
public class PagesTest extends AppTest {

    @Before
    public void sid() {
        // The SID goes both into SystemConfig.SID and into the stored SID preference before any
        // page opens, and the addresses asserted below all end in ?SID=s1.
        SystemConfig.SID = "s1";
        pref("SID", "s1");
    }

    @Test
    public void documentPageLoadsWithSidAndClosesOnFlingRight() {
        String url = server.base() + "Member/Doc/view/id/1";
        Activity page = open(WebDetailActivity.class, "function_title", "统计公报", "function_url", url);
        WebView web = page.findViewById(R.id.stats_web_detail_wb_content);
        // The document page loads its address with the SID query added during open itself, since
        // no wait comes before this check.
        assertEquals(url + "?SID=s1", shadowOf(web).getLastLoadedUrl());
        assertEquals("统计公报", ((TextView) page.findViewById(R.id.home_center_tv_title)).getText().toString());
        // res reads the resource id the fav image's drawable was made from.
        assertEquals(R.drawable.ic_action_fav, res(page.findViewById(R.id.img_fav)));
        // Both script bridges must be registered under exactly these names: Android to a
        // JavaScriptManage and IMGCLICK to a JSImgClick.
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof JavaScriptManage);
        assertTrue(shadowOf(web).getJavascriptInterface("IMGCLICK") instanceof JSImgClick);
        // A fling to the left keeps it; one to the right closes it.
        fling(web, 400, 20);
        // fling(web, 400, 20) moves x from 400 through 210 to 20, leftward, and leaves the page
        // open. fling(web, 20, 400) is the same stroke rightward and finishes it.
        assertFalse(page.isFinishing());
        fling(web, 20, 400);
        assertTrue(page.isFinishing());
    }

    @Test
    public void chartPageLoadsItsEntryAndItsFunctionButtons() {
        Activity page = open(WebDetailChartActivity.class, "function_title", "工业增加值图",
                "function_url", server.base() + "Member/Chart/view/id/1");
        WebView main = page.findViewById(R.id.stats_web_detail_wb_content);
        WebView second = page.findViewById(R.id.stats_web_detail_wb_content2);
        // The main WebView ends up on Member/Chart/page/id/1/n/0 rather than on the given view
        // address, and only after a delay, so the test waits for any URL first.
        waitFor(() -> shadowOf(main).getLastLoadedUrl() != null);
        String chart = server.base() + "Member/Chart/page/id/1/n/";
        assertEquals(chart + "0?SID=s1", shadowOf(main).getLastLoadedUrl());
        int[] buttons = {R.id.stats_web_detail_function_1, R.id.stats_web_detail_function_2, R.id.stats_web_detail_function_3};
        int[] images = {R.id.stats_web_detail_function_img_1, R.id.stats_web_detail_function_img_2, R.id.stats_web_detail_function_img_3};
        int[] chosen = {R.drawable.stats_web_detail_function_1, R.drawable.stats_web_detail_function_2, R.drawable.stats_web_detail_function_3};
        int[] other = {R.drawable.stats_web_detail_ufunction_1, R.drawable.stats_web_detail_ufunction_2, R.drawable.stats_web_detail_ufunction_3};
        // Button b (0 to 2) loads chart n/(b + 1) into the second WebView, hides the main one and
        // marks only image b. For b = 1 the second view loads .../n/2?SID=s1, and images 0 and 2
        // show their ufunction drawables.
        for (int b = 0; b < 3; b++) {
            page.findViewById(buttons[b]).performClick();
            assertEquals(chart + (b + 1) + "?SID=s1", shadowOf(second).getLastLoadedUrl());
            assertEquals(View.VISIBLE, second.getVisibility());
            assertEquals(View.GONE, main.getVisibility());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == b ? chosen[i] : other[i], res(page.findViewById(images[i])));
            }
        }
        // The up arrow goes back to the chart and clears the mark.
        page.findViewById(R.id.stats_web_detail_layout_uparrow).performClick();
        // After the loop the third button is the marked one, so its image going back to other[2]
        // shows the up arrow cleared the mark.
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(other[2], res(page.findViewById(images[2])));
    }

    @Test
    public void webListShowsItsItemsLoadsTheTappedOneAndSearches() {
        Activity page = open(WebListActivity.class, "function_id", "101", "function_title", "规模以上工业");
        LinearLayout side = page.findViewById(R.id.stats_web_detail_layout_left);
        WebView web = page.findViewById(R.id.stats_web_detail_wb_content);
        assertEquals("规模以上工业", ((TextView) page.findViewById(R.id.home_center_tv_title)).getText().toString());
        waitFor(() -> side.getChildCount() > 0);
        // Function id 101 gives ten side items, and the first is marked and loaded at once as item
        // page id 1001 with theight=40 added.
        assertEquals(10, side.getChildCount());
        assertEquals("工业增加值 2016年6月", item(side, 0).getText().toString());
        assertEquals(server.base() + "Member/Item/page?id=1001&theight=40", shadowOf(web).getLastLoadedUrl());
        // The marked item's title uses app_base_title_color. Tapping item 3 moves that colour to
        // it and gives item 0 app_base_common_title_color_1.
        int marked = page.getResources().getColor(R.color.app_base_title_color);
        assertEquals(marked, item(side, 0).getCurrentTextColor());
        side.getChildAt(3).performClick();
        assertEquals(server.base() + "Member/Item/page?id=1004&theight=40", shadowOf(web).getLastLoadedUrl());
        assertEquals(marked, item(side, 3).getCurrentTextColor());
        assertEquals(page.getResources().getColor(R.color.app_base_common_title_color_1), item(side, 0).getCurrentTextColor());
        // The title bar's search button, beside the fav mark.
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.stats_detail_layout_fav).getParent();
        // The search button is found by place, as the third child of the layout holding the fav
        // mark, so reordering that title bar breaks this line.
        bar.getChildAt(2).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesShowTheFailurePanelWhenNothingComes() {
        // A chart the server doesn't have, and a web list with no items.
        Activity chart = open(WebDetailChartActivity.class, "function_title", "无", "function_url", server.base() + "Member/Chart/view/id/99");
        // Chart id 99 gets no chart, so the failure panel and the network toast appear.
        waitFor(() -> chart.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        Activity list = open(WebListActivity.class, "function_id", "999", "function_title", "无");
        waitFor(() -> list.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
        // For a web list with no items, the content area goes INVISIBLE, not GONE, behind the
        // panel.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.stats_web_detail_layout_content).getVisibility());
        // A chart address that answers with a page, not a chart: the spinner stops too.
        Activity page = open(WebDetailChartActivity.class, "function_title", "无", "function_url", server.base() + "Member/Doc/view/id/1");
        waitFor(() -> page.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
        // A page where a chart was expected also counts as a failure, and the loading view is
        // hidden rather than left spinning.
        assertEquals(View.GONE, page.findViewById(R.id.stats_common_layout_loading).getVisibility());
    }

    @Test
    public void linksToAnotherHostOpenInTheBrowserAndNotInThePage() {
        // The geek flag is stored as 1 before WebGeekActivity opens, as in the geek test below.
        pref("geek", "1");
        String outside = server.base().replace("127.0.0.1", "localhost") + "Member/Doc/view/id/2";
        Activity[] pages = {open(WebDetailActivity.class, "function_title", "统计公报", "function_url", server.base() + "Member/Doc/view/id/1"),
                open(WebDetailChartActivity.class, "function_title", "工业增加值图", "function_url", server.base() + "Member/Chart/view/id/1"),
                open(WebGeekActivity.class)};
        for (Activity page : pages) {
            WebView web = page.findViewById(R.id.stats_web_detail_wb_content);
            // Each page's WebViewClient loads a same-host link in its own WebView, so the last
            // loaded URL becomes that link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "Member/Doc/view/id/3");
            assertEquals(server.base() + "Member/Doc/view/id/3", shadowOf(web).getLastLoadedUrl());
            // A link to the other host leaves the WebView's last URL as it was and instead starts
            // an ACTION_VIEW intent carrying that link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
            assertEquals(server.base() + "Member/Doc/view/id/3", shadowOf(web).getLastLoadedUrl());
            Intent browser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(outside, browser.getDataString());
        }
    }

    @Test
    public void geekAndSoftwarePagesLoadWithSid() {
        pref("geek", "1");
        Activity home = open(HomeNewActivity.class);
        // With geek at 1, the home screen's left geek entry starts WebGeekActivity, which loads
        // SystemConfig.URL.addUser with the SID and hides the fav mark.
        home.findViewById(R.id.stats_index_left_layout_geek).performClick();
        Intent next = nextStarted(home);
        assertEquals(WebGeekActivity.class.getName(), next.getComponent().getClassName());
        Activity geek = open(next);
        WebView web = geek.findViewById(R.id.stats_web_detail_wb_content);
        assertEquals(SystemConfig.URL.addUser + "?SID=s1", shadowOf(web).getLastLoadedUrl());
        assertEquals(geek.getString(R.string.item_add_user), ((TextView) geek.findViewById(R.id.home_center_tv_title)).getText().toString());
        assertEquals(View.GONE, geek.findViewById(R.id.stats_detail_layout_fav).getVisibility());

        // The left explanation entry starts SoftwareActivity on the softExplain page.
        home.findViewById(R.id.stats_index_left_layout_explan).performClick();
        next = nextStarted(home);
        assertEquals(SoftwareActivity.class.getName(), next.getComponent().getClassName());
        Activity soft = open(next);
        web = soft.findViewById(R.id.stats_web_detail_wb_content);
        assertEquals(server.base() + "Member/MemCenter/softExplain?SID=s1", shadowOf(web).getLastLoadedUrl());
        assertEquals(soft.getString(R.string.item_software), ((TextView) soft.findViewById(R.id.home_center_tv_title)).getText().toString());
    }

    @Test
    public void pictureOpensFromThePageAndClosesOnATap() {
        Activity page = open(WebDetailActivity.class, "function_title", "统计公报", "function_url", server.base() + "Member/Doc/view/id/1");
        JSImgClick img = (JSImgClick) shadowOf((WebView) page.findViewById(R.id.stats_web_detail_wb_content)).getJavascriptInterface("IMGCLICK");
        String url = server.base() + "img/gy.png";
        // intoImagShow returns true and starts the picture viewer with the image address as the
        // url extra and the text as its caption.
        assertTrue(img.intoImagShow(url, "工业图"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(url, next.getStringExtra("url"));
        Activity picture = open(next);
        ImageViewTouch touch = picture.findViewById(R.id.img_touch);
        // Picasso hands decoded pictures on in batches 200 ms later (on the paused clock).
        waitFor(() -> {
            // Each poll idles 250 ms, so a whole batch has been delivered before the drawable is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return touch.getDrawable() != null;
        });
        TextView desc = picture.findViewById(R.id.tv_desc);
        assertEquals("工业图", desc.getText().toString());
        assertEquals(View.VISIBLE, desc.getVisibility());
        long t = SystemClock.uptimeMillis();
        // This is a single tap, with down and up at the same point 50 ms apart. The 500 ms idle
        // lets tap handling posted with a delay run before isFinishing is read.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(picture.isFinishing());
        // A page that hands "undefined" as the description gets no caption.
        img.intoImagShow(url, "undefined");
        // The "undefined" text starts the viewer again, and its caption is GONE rather than
        // showing that word.
        Activity bare = open(shadowOf(page).getNextStartedActivity());
        assertEquals(View.GONE, bare.findViewById(R.id.tv_desc).getVisibility());
    }

    @Test
    public void pageScriptsAnswerAndAlert() throws Exception {
        Activity page = open(WebDetailActivity.class, "function_title", "统计公报", "function_url", server.base() + "Member/Doc/view/id/1");
        JavaScriptManage js = (JavaScriptManage) shadowOf((WebView) page.findViewById(R.id.stats_web_detail_wb_content)).getJavascriptInterface("Android");
        // The Android bridge answers with the app's version name and with the default display's
        // width and height as strings, read the same way the test reads them.
        assertEquals(page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName, js.getSysVerSion());
        DisplayMetrics dm = new DisplayMetrics();
        page.getWindowManager().getDefaultDisplay().getMetrics(dm);
        assertEquals(dm.widthPixels + "", js.getScreenWidth());
        assertEquals(dm.heightPixels + "", js.getScreenHeight());
        js.getToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // The two-argument showAlert builds a dialog with that title and message and a single 确定
        // button.
        js.showAlert("提示", "内容");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        assertEquals("内容", shadowOf(alert).getMessage().toString());
        assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling is needed because a dialog button dismisses through a posted message, so the
        // dialog still shows right after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        // The five-argument form takes the message and the positive and negative button texts, and
        // a tap on the negative button also closes it once the looper idles.
        js.showAlert("提示", "再试", "好", "算了", 1);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("再试", shadowOf(alert).getMessage().toString());
        assertEquals("好", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("算了", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /**
     * Gives the resource id Robolectric recorded when the view's drawable was made, and it needs
     * the view to hold a drawable.
     */
    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Side items are whole rows, and the title TextView inside row i carries both the text and the
     * marking colour.
     */
    private static TextView item(LinearLayout side, int i) {
        return side.getChildAt(i).findViewById(R.id.stats_web_detail_list_title);
    }

    /**
     * Sends down, move and up events at 0, 20 and 40 ms, with the move halfway (210 for 400 to
     * 20). The y value drifts only from 300 to 305, so the stroke reads as horizontal.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 302, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 305, 0));
    }
}
