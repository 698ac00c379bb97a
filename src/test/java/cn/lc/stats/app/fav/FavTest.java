/*
 * Tests favourites against the test server: the fav mark on the document, chart and web list
 * pages, the favourites tab that HomeNewActivity shows as its third footer tab, and deleting from
 * it by long press or in edit mode. save() writes rows straight into CustomApplication.db, and
 * rows() reads them back newest first, so assertions compare what the screens did with what is
 * stored. favTab finds the FavFragment's view and keeps it in the static tab field, which root()
 * returns. After every change the list's rows are rebuilt by hand through the ListView shadow.
 */
package cn.lc.stats.app.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.activity.WebDetailChartActivity;
import cn.lc.stats.app.ui.activity.WebListActivity;
import cn.lc.stats.app.ui.activity.plus.FavFragment;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.base.CustomApplication;

import com.lidroid.xutils.db.sqlite.Selector;

/** Favourites: the fav marks of the pages, the favourites tab (page 3 of home), deleting. */
public class FavTest extends AppTest {

    /**
     * View of the FavFragment last found by favTab; the other home tabs reuse the same view ids,
     * so searching the whole activity could hit the wrong list.
     */
    private static View tab;

    @Before
    public void sid() {
        // Each test starts with a session id in preferences, as after system login.
        pref("SID", "s1");
    }

    @Test
    public void favMarksKeepAndRemovePages() throws Exception {
        String doc = server.base() + "Member/Doc/view/id/1";
        Activity page = open(WebDetailActivity.class, "function_title", "统计公报", "function_url", doc);
        // mark() gives the resource the icon was made from; the plain icon means the page is not
        // kept.
        assertEquals(R.drawable.ic_action_fav, mark(page));
        page.findViewById(R.id.stats_detail_layout_fav).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_fav_active, mark(page));
        // rows() is newest first, so index 0 is the row just kept.
        assertEquals("统计公报 doc " + doc, rows().get(0));
        // A page opened later shows it as kept; tapping again removes it.
        page = open(WebDetailActivity.class, "function_title", "统计公报", "function_url", doc);
        // The second page instance reads the stored row and shows the active mark at once.
        assertEquals(R.drawable.ic_action_fav_active, mark(page));
        page.findViewById(R.id.stats_detail_layout_fav).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_fav, mark(page));
        assertTrue(rows().isEmpty());

        String chart = server.base() + "Member/Chart/view/id/1";
        Activity chartPage = open(WebDetailChartActivity.class, "function_title", "工业增加值图", "function_url", chart);
        chartPage.findViewById(R.id.stats_detail_layout_fav).performClick();
        assertEquals(R.drawable.ic_action_fav_active, mark(chartPage));
        // A chart page keeps its row with type chart and its url.
        assertEquals("[工业增加值图 chart " + chart + "]", rows().toString());
        chartPage.findViewById(R.id.stats_detail_layout_fav).performClick();
        assertEquals(R.drawable.ic_action_fav, mark(chartPage));
        assertTrue(rows().isEmpty());

        Activity list = open(WebListActivity.class, "function_id", "101", "function_title", "规模以上工业");
        // Waits until the list page has loaded its items from the server before tapping its mark.
        waitFor(() -> ((LinearLayout) list.findViewById(R.id.stats_web_detail_layout_left)).getChildCount() > 0);
        list.findViewById(R.id.stats_detail_layout_fav).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.stats_detail_layout_fav).performClick();
        // Unlike the detail pages, a second tap on the web list page keeps the row and warns about
        // a duplicate.
        assertEquals("请不要重复收藏", ShadowToast.getTextOfLatestToast());
        // The web list row has type weblist and no url, which prints as null.
        assertEquals("[规模以上工业 weblist null]", rows().toString());
    }

    @Test
    public void tabListsNewestFirstAndOpensEachByType() throws Exception {
        ListView list = favTab(open(HomeNewActivity.class));
        // With no rows the tab shows its failure layout with the empty message.
        View failure = root(list).findViewById(R.id.stats_common_layout_failure);
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals("暂无收藏内容", ((TextView) failure.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());

        save("统计公报", "doc", server.base() + "Member/Doc/view/id/1");
        save("工业增加值图", "chart", server.base() + "Member/Chart/view/id/1");
        // The web list page keeps itself with its own fav mark.
        Activity web = open(WebListActivity.class, "function_id", "101", "function_title", "规模以上工业");
        waitFor(() -> ((LinearLayout) web.findViewById(R.id.stats_web_detail_layout_left)).getChildCount() > 0);
        web.findViewById(R.id.stats_detail_layout_fav).performClick();

        Activity home = open(HomeNewActivity.class);
        list = favTab(home);
        assertEquals(View.GONE, root(list).findViewById(R.id.stats_common_layout_failure).getVisibility());
        assertEquals(View.VISIBLE, root(list).findViewById(R.id.btn_edit).getVisibility());
        // Two saved rows plus the web list page make three.
        assertEquals(3, list.getCount());
        // Newest first: the web list page kept last comes first, and the document saved first
        // comes last.
        String[] titles = {"规模以上工业", "工业增加值图", "统计公报"};
        Class<?>[] screens = {WebListActivity.class, WebDetailChartActivity.class, WebDetailActivity.class};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.stats_common_news_list_item_tv_title)).getText().toString());
            // Each row opens the screen for its type: weblist, chart and doc go to
            // WebListActivity, WebDetailChartActivity and WebDetailActivity.
            list.performItemClick(list.getChildAt(i), i, i);
            // nextStarted takes each intent off the queue, so the next click's intent is the one
            // checked.
            opened[i] = nextStarted(home);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            assertEquals(titles[i], opened[i].getStringExtra("function_title"));
        }
        assertEquals(server.base() + "Member/Chart/view/id/1", opened[1].getStringExtra("function_url"));
        assertEquals("chart", ((TextView) list.getChildAt(1).findViewById(R.id.stats_common_news_list_item_tv_type)).getText().toString());
        // The kept web list page reopens with its function_id and loads its items.
        assertEquals("101", opened[0].getStringExtra("function_id"));
        Activity again = open(opened[0]);
        // The reopened page must load its list again, reaching exactly 10 entries in the left
        // column.
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.stats_web_detail_layout_left)).getChildCount() == 10);
    }

    @Test
    public void deletesOneOnLongPressAndCheckedOnesInEditMode() throws Exception {
        // Four rows; newest first, so the list reads 文档4 down to 文档1.
        for (int i = 1; i <= 4; i++) {
            save("文档" + i, "doc", server.base() + "Member/Doc/view/id/" + i);
        }
        ListView list = favTab(open(HomeNewActivity.class));
        View root = root(list);
        // Long press: asks first; cancel keeps it, OK deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The first row is 文档4; cancelling leaves all four.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, rows().size());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // OK removed 文档4, so three rows remain with 文档3 first.
        reload(list, 3);
        assertEquals("文档3", title(list, 0));

        // Edit mode: check boxes show; deleting with none checked says so.
        root.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.stats_common_layout_edit).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_edit).getVisibility());
        // Check boxes change only on rebuilt rows, so populateItems runs before each box is read.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, box(list, 0).getVisibility());
        root.findViewById(R.id.stats_common_tv_edit_del).performClick();
        // Delete with nothing checked still asks first; only after OK does it say to pick at least
        // one.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
        // A tap checks a row and a second tap clears it; select-all checks every row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(list).populateItems();
        assertTrue(box(list, 1).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(list).populateItems();
        assertFalse(box(list, 1).isChecked());
        root.findViewById(R.id.stats_common_tv_edit_all).performClick();
        shadowOf(list).populateItems();
        // Select-all checks each of the three rows left.
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked() && box(list, 2).isChecked());
        // Cancel clears the marks and leaves edit mode.
        root.findViewById(R.id.stats_common_tv_edit_cancel).performClick();
        shadowOf(list).populateItems();
        assertEquals(View.GONE, root.findViewById(R.id.stats_common_layout_edit).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, box(list, 0).getVisibility());
        assertFalse(box(list, 0).isChecked());
        // Deleting the checked ones removes only those, after confirming.
        root.findViewById(R.id.btn_edit).performClick();
        // Back in edit mode, rows 0 and 2 are 文档3 and 文档1, so 文档2 should remain.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        root.findViewById(R.id.stats_common_tv_edit_del).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the delete the tab leaves edit mode by itself and hides the boxes.
        reload(list, 1);
        assertEquals("文档2", title(list, 0));
        assertEquals(View.GONE, box(list, 0).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.stats_common_layout_edit).getVisibility());
        // Deleting the last one leaves the empty message, not its row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Gives the tab time to reload before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With no rows the content layout is hidden and the failure layout shown.
        assertEquals(View.GONE, root.findViewById(R.id.stats_common_layout_content).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.stats_common_layout_failure).getVisibility());
    }

    @Test
    public void recreatedHomeRefreshesTheTabItShows() throws Exception {
        save("统计公报", "doc", server.base() + "Member/Doc/view/id/1");
        // A controller instead of open(), so the same activity can be recreated.
        ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
        favTab(home.get());
        // Recreation builds a new HomeNewActivity with new fragments; the row saved afterwards
        // must show when the tab is opened again.
        home.recreate();
        save("工业增加值图", "chart", server.base() + "Member/Chart/view/id/1");
        // favTab clicks the footer of the recreated activity; the tab must read the database
        // afresh and list both rows.
        assertEquals(2, favTab(home.get()).getCount());
    }

    /** Opens the favourites tab by its footer button and waits for its first load. */
    private static ListView favTab(Activity home) {
        home.findViewById(R.id.home_foot_layout3).performClick();
        // 300 ms of looper time lets the tab do its first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Keeps the earlier view when a fragment isn't a FavFragment, so the last FavFragment
            // found wins.
            tab = f instanceof FavFragment ? f.getView() : tab;
        }
        // Looked up in the fragment's view, not the activity, since other tabs use the same id.
        ListView list = tab.findViewById(R.id.stats_common_list);
        // Robolectric doesn't lay out ListView rows by itself; populateItems makes getChildAt
        // return rows.
        shadowOf(list).populateItems();
        return list;
    }

    /** The favourites tab's own view (the other tabs use the same ids). */
    private static View root(ListView list) {
        return tab;
    }

    private static void reload(ListView list, int count) {
        // Waits for the reload after a delete, rebuilds the rows and checks how many there are.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(list).populateItems();
        assertEquals(count, list.getCount());
    }

    private static void confirm(int button) {
        // Every delete goes through the same confirmation dialog; its message is checked before a
        // button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认删除?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs what the button posted, such as the delete and its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.stats_common_news_list_item_tv_title)).getText().toString();
    }

    private static CheckBox box(ListView list, int i) {
        return list.getChildAt(i).findViewById(R.id.stats_common_fav_list_item_cb);
    }

    private static int mark(Activity page) {
        // Resource id the mark's drawable was made from, compared with ic_action_fav and
        // ic_action_fav_active.
        return shadowOf(((ImageView) page.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    private static void save(String title, String type, String url) throws Exception {
        FavDao dao = new FavDao();
        dao.setTitle(title);
        dao.setType(type);
        dao.setUrl(url);
        // Saved straight to the database, bypassing the pages, so the tab is tested on its own.
        CustomApplication.db.save(dao);
    }

    /** The kept rows, newest first, as "title type url". */
    private static List<String> rows() throws Exception {
        List<String> out = new ArrayList<>();
        // orderBy("id", true) sorts by id descending, so the last saved row comes first.
        List<FavDao> all = (List<FavDao>) CustomApplication.db.findAll(Selector.from(FavDao.class).orderBy("id", true));
        for (FavDao dao : all) {
            out.add(dao.getTitle() + " " + dao.getType() + " " + dao.getUrl());
        }
        return out;
    }
}
