/*
 * Robolectric tests for the list screens CommonListOne, CommonListTwo, CommonListThird and
 * SearchListOne, each fed by a StatsServer path given in the function_url extra. They cover the
 * rows and their icons, pull to refresh and pull up for more, the year and month choosers shown
 * either as popups or as a wheel dialog, the failure panel with its retry, and a message the
 * server sends back. The screens post their loads with a delay, so every wait goes through until,
 * which advances the main looper while polling. rows, row and click lay the list out before
 * reading it, because Robolectric draws nothing by itself.
 */
package cn.lc.stats.app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.CommonListOneActivity;
import cn.lc.stats.app.ui.activity.CommonListThirdActivity;
import cn.lc.stats.app.ui.activity.CommonListTwoActivity;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SearchListOneActivity;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.activity.WebDetailChartActivity;
import stats.server.StatsServer;

/** The category lists list1, list2, list3 and the keyword list, against the server stand-in. */
public class CategoryListTest extends AppTest {

    @Test
    public void list1ShowsRowsChoosesPagesAndOpensARow() {
        Activity a = open(CommonListOneActivity.class, "function_url", server.base() + "Member/List/index/id/1",
                "function_title", "统计月报");
        ListView list = a.findViewById(R.id.stats_common_list);
        // The first page holds ten rows; only some rows carry a picture.
        until(() -> rows(list) == 10);
        assertEquals("统计月报", text(a, R.id.home_center_tv_title));
        assertEquals("工业增加值", text(row(list, 0), R.id.stats_common_news_list_item_tv_title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.stats_common_news_list_item_layout_pic).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.stats_common_news_list_item_layout_pic).getVisibility());
        // A width of 48 shows that row 0's icon bitmap has finished loading.
        until(() -> icon(row(list, 0)) == 48);
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_select_layout_head).getVisibility());
        assertEquals("选择年份", text(a, R.id.stats_select_left_tv_choose));
        assertEquals("选择月份", text(a, R.id.stats_select_right_tv_choose));

        // Pulling up at the end of the list appends the next page, 10 rows becoming 12; pulling
        // down from y 10 to 300 refreshes back to the first page.
        pullUp(a, list);
        until(() -> rows(list) == 12);
        pull(a.findViewById(R.id.stats_common_layout_pull), 10, 300);
        until(() -> rows(list) == 10);

        // Choosing 2015 reloads the list with 4 rows, and November then narrows it to 2.
        pick(a, R.id.stats_select_left_layout_choose, "2015年");
        assertEquals("2015年", text(a, R.id.stats_select_left_tv_choose));
        until(() -> rows(list) == 4);
        pick(a, R.id.stats_select_right_layout_choose, "11月");
        until(() -> rows(list) == 2);
        assertEquals("金融存贷款", text(row(list, 0), R.id.stats_common_news_list_item_tv_title));

        click(list, 0);
        Intent next = nextStarted(a);
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base() + "Member/Doc/view/id/3", next.getStringExtra("function_url"));
        assertEquals("金融存贷款", next.getStringExtra("function_title"));
    }

    @Test
    public void aBothChooserOpensItsWheelsOnlyOnATapAndOkReloadsWithThePicks() {
        // The four screens share a list whose chooser is the wheel dialog, so the same steps must
        // hold for each of them.
        for (Class<? extends Activity> c : Arrays.asList(CommonListOneActivity.class, CommonListTwoActivity.class,
                CommonListThirdActivity.class, SearchListOneActivity.class)) {
            Activity a = open(c, "function_url", server.base() + "Member/List/index/id/2", "function_title", "");
            ListView list = a.findViewById(R.id.stats_common_list);
            until(() -> rows(list) == 3);
            Dialog before = ShadowDialog.getLatestDialog();
            // No dialog is showing after the load; the wheels appear only on the tap.
            assertTrue(before == null || !before.isShowing());
            // With the wheel dialog the right-hand chooser is hidden and the left one picks year
            // and month together.
            assertEquals(View.GONE, a.findViewById(R.id.stats_select_right_layout_choose).getVisibility());
            a.findViewById(R.id.stats_select_left_layout_choose).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("[2016年, 2015年]", wheel(d.findViewById(R.id.stats_common_then_year)));
            assertEquals("[12月]", wheel(d.findViewById(R.id.stats_common_then_month)));
            View year = d.findViewById(R.id.stats_common_then_year);
            until(() -> year.getHeight() > 0);
            // A third of the wheel's height is one row when three rows are visible, so the
            // selection moves from 2016 to 2015.
            year.scrollTo(0, year.getHeight() / 3);
            d.findViewById(R.id.stats_common_then_btn_ok).performClick();
            assertTrue(!d.isShowing());
            until(() -> rows(list) == 1);
            assertEquals("2015年", text(a, R.id.stats_select_left_tv_choose));
        }
    }

    @Test
    public void aFailedLoadShowsTheFailurePanelAndATapRetries() {
        StatsServer later = StatsServer.start(0);
        String url = later.base() + "Member/List/index/id/1";
        int port = Integer.parseInt(later.base().replaceAll(".*:(\\d+)/", "$1"));
        later.stop();
        Activity a = open(CommonListOneActivity.class, "function_url", url);
        View failure = a.findViewById(R.id.stats_common_layout_failure);
        until(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        // Restarting at the same port lets the retry reach the address the screen already holds.
        later = StatsServer.start(port);
        try {
            failure.performClick();
            ListView list = a.findViewById(R.id.stats_common_list);
            until(() -> rows(list) == 10);
            assertEquals(View.GONE, failure.getVisibility());
        } finally {
            later.stop();
        }
    }

    @Test
    public void aListTheServerRefusesShowsItsMessageWithoutReload() {
        // For id 99 the server refuses with a message, which the failure panel shows without a
        // reload link.
        Activity a = open(CommonListOneActivity.class, "function_url", server.base() + "Member/List/index/id/99");
        until(() -> a.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
        assertEquals("栏目不存在", text(a, R.id.stats_common_failure_tv_info));
        assertEquals(View.GONE, a.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());
    }

    @Test
    public void list2PicksWithoutReloadingAndItsFooterTabsSwitchTheList() {
        Activity a = open(CommonListTwoActivity.class, "function_url", server.base() + "Member/Index/cateList/id/23/areaid/0",
                "function_title", "云南数据");
        ListView list = a.findViewById(R.id.stats_common_list);
        until(() -> rows(list) == 3);
        // The title gains the name of the first footer function after the column name.
        assertEquals("云南数据·月度", text(a, R.id.home_center_tv_title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.stats_common_news_list_item_layout_pic).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_common_layout_foot).getVisibility());

        pick(a, R.id.stats_select_left_layout_choose, "2015年");
        assertEquals("2015年", text(a, R.id.stats_select_left_tv_choose));
        // The year pick alone does not reload: after 500 ms the three rows are still there, and
        // the pull that follows loads the 2015 list.
        idle(500);
        assertEquals(3, rows(list));
        pull(a.findViewById(R.id.stats_common_layout_pull), 10, 300);
        until(() -> rows(list) == 1);
        assertEquals("全省财政收入", text(row(list, 0), R.id.stats_common_news_list_item_tv_title));

        a.findViewById(R.id.stats_common_layout_foot_2).performClick();
        until(() -> "云南数据·年度".equals(text(a, R.id.home_center_tv_title)));
        // The selected footer tab is marked by white text.
        assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.tv_foot_2)).getCurrentTextColor());
        a.findViewById(R.id.stats_common_layout_foot_1).performClick();
        until(() -> "云南数据·月度".equals(text(a, R.id.home_center_tv_title)));
        // The tapped row is still the 2015 one, so the year pick survives switching the footer
        // tabs.
        click(list, 0);
        Intent next = nextStarted(a);
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("全省财政收入", next.getStringExtra("function_title"));
    }

    @Test
    public void list2WithOneFunctionShowsNoFooterTabs() {
        Activity a = open(CommonListTwoActivity.class, "function_url", server.base() + "Member/Index/cateList/id/558");
        ListView list = a.findViewById(R.id.stats_common_list);
        until(() -> rows(list) == 1);
        // With one function there is no footer, and a tap on its hidden tab changes nothing.
        a.findViewById(R.id.stats_common_layout_foot_2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.stats_common_layout_foot).getVisibility());
    }

    @Test
    public void list3ShowsSummariesAndReloadsOnAYearPick() {
        Activity a = open(CommonListThirdActivity.class, "function_url", server.base() + "Member/List/index/id/3",
                "function_title", "统计分析");
        ListView list = a.findViewById(R.id.stats_common_list);
        until(() -> rows(list) == 3);
        assertEquals("统计分析", text(a, R.id.home_center_tv_title));
        assertEquals("常住人口稳中有升", text(row(list, 1), R.id.stats_common_news_list_item_tv_summary));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats_select_layout_head).getVisibility());
        // In list3 the right-hand chooser holds the years.
        pick(a, R.id.stats_select_right_layout_choose, "2015年");
        until(() -> rows(list) == 1);
        assertEquals("全年目标顺利完成", text(row(list, 0), R.id.stats_common_news_list_item_tv_summary));
        click(list, 0);
        Intent next = nextStarted(a);
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base() + "Member/Doc/view/id/3", next.getStringExtra("function_url"));
    }

    @Test
    public void aKeywordFromTheSearchScreenListsTheColumnRowsForIt() {
        Activity s = open(SearchActivity.class, "function_url", server.base() + "Member/List/index/id/1", "function_title", "指标搜索");
        ((EditText) s.findViewById(R.id.stats_search_edt_key)).setText("工业");
        s.findViewById(R.id.stats_search_btn_search).performClick();
        Intent intent = nextStarted(s);
        assertEquals(SearchListOneActivity.class.getName(), intent.getComponent().getClassName());
        // The keyword becomes the title of the keyword list.
        assertEquals("工业", intent.getStringExtra("function_title"));
        Activity a = open(intent);
        ListView list = a.findViewById(R.id.stats_common_list);
        until(() -> rows(list) == 4);
        assertEquals("工业用电量", text(row(list, 1), R.id.stats_common_news_list_item_tv_title));
        assertEquals("选择年份", text(a, R.id.stats_select_left_tv_choose));
        click(list, 0);
        Intent next = nextStarted(a);
        assertEquals(WebDetailChartActivity.class.getName(), next.getComponent().getClassName());
        // The year pick reloads the keyword list; next was captured before the pick, so the last
        // check still reads the tapped row's intent.
        pick(a, R.id.stats_select_left_layout_choose, "2015年");
        until(() -> rows(list) == 2);
        assertEquals("工业增加值", next.getStringExtra("function_title"));
    }

    /** Waits for a condition while the main looper's clock runs on (the screens post their loads delayed). */
    static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // The main looper is advanced 50 ms before each poll, so delayed loads run while
            // waitFor keeps polling.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static int rows(ListView list) {
        // Lays the list out first; before the first load there is no adapter and the count is 0.
        shadowOf(list).populateItems();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        // getChildAt counts from the first visible row, so the index is shifted by it; with row 3
        // first visible, row 11 is child 8.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int i) {
        // Position and id are both given as i.
        list.performItemClick(row(list, i), i, i);
    }

    static String text(Activity a, int id) {
        // Searching from the decor view also finds views outside the content layout, such as the
        // title bar.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The width of the bitmap a row's icon shows, 0 for none. */
    private static int icon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.stats_common_news_list_item_img_pic)).getDrawable();
        // Returns 0 when the image holds no bitmap drawable or the drawable has no bitmap.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    static void idle(long ms) {
        // The wait is measured in wall-clock time while until keeps the looper running.
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    private static String wheel(View w) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) w).getChildAt(0);
        StringBuilder out = new StringBuilder("[");
        // The first and last children of the wheel's item layout are left out; the rest are its
        // choices, joined as "[2016年, 2015年]".
        for (int i = 1; i < rows.getChildCount() - 1; i++) {
            out.append(i > 1 ? ", " : "").append(((TextView) rows.getChildAt(i)).getText());
        }
        return out.append("]").toString();
    }

    /** Opens a chooser's popup and taps the choice with the given name. */
    private static void pick(Activity a, int chooser, String name) {
        a.findViewById(chooser).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opening a chooser must show its popup, and tapping a choice must close it again.
        assertTrue(p.isShowing());
        ViewGroup items = p.getContentView().findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i), R.id.stats_selector_tv_title).equals(name)) {
                items.getChildAt(i).performClick();
                assertTrue(!p.isShowing());
                return;
            }
        }
        // No choice carried the name, so the test fails with that name as its message.
        fail(name);
    }

    /** Scrolls the list to its end and pulls up. */
    static void pullUp(Activity a, ListView list) {
        // Selecting the last row puts the list at its end, where a drag from y 500 up to y 100
        // counts as a pull up.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(list).populateItems();
        pull(a.findViewById(R.id.stats_common_layout_pull), 500, 100);
    }

    /** A finger drag over a pull layout from y0 to y1. */
    public static void pull(View v, float y0, float y1) {
        // All events share one down time and are spaced 10 ms apart, with the up at 50 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // The move is split into four equal steps; from 10 to 300 they land at 82.5, 155,
            // 227.5 and 300.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y1, 0));
    }
}
