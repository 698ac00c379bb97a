/*
 * Drives the item list screens and the column page builder against the server at server.base(),
 * using the row, click, pull and until helpers from CategoryListTest. Each test opens a screen
 * with function_id, year, month and ft extras, then waits for rows that load asynchronously. It
 * checks paging through the load-more footer, pull-to-refresh and the intent a row click starts.
 * Row counts include the footer, so 11 rows means ten items plus the footer at index 10. One test
 * repoints the static SystemConfig.URL.itemList and restores it in a finally block.
 */
package cn.lc.stats.app.list;

import static cn.lc.stats.app.list.CategoryListTest.click;
import static cn.lc.stats.app.list.CategoryListTest.pull;
import static cn.lc.stats.app.list.CategoryListTest.row;
import static cn.lc.stats.app.list.CategoryListTest.rows;
import static cn.lc.stats.app.list.CategoryListTest.text;
import static cn.lc.stats.app.list.CategoryListTest.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.CPNewsListActivity;
import cn.lc.stats.app.ui.activity.NewsListActivity;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.view.DefaultView;

/** The item lists (NewsListActivity) and the column page builder (DefaultView). */
public class ItemListTest extends AppTest {

    @Test
    public void anItemWithChildrenOpensItsItemListWhichPagesRefreshesAndOpensADocument() {
        // Function id 1 with empty year, month and ft gives the top list. Its 4 rows are three
        // entries plus the footer at index 3.
        Activity a = open(NewsListActivity.class, "function_id", "1", "function_title", "工业", "function_year", "",
                "function_month", "", "ft", "");
        ListView list = a.findViewById(R.id.stats_common_list);
        until(() -> rows(list) == 4);
        assertEquals("规模以上工业", text(row(list, 0), R.id.stats_web_detail_list_title));
        // A drag over a list whose load-more footer is hidden loads nothing more.
        pull(list, 100, 10);
        // The footer still shows its idle prompt after the drag, so no extra page was requested.
        assertEquals("点击加载更多", text(row(list, 3), R.id.common_list_loadmore_tv));
        click(list, 0);
        Intent intent = nextStarted(a);
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking the first entry passes its own id, 101, and ft "1" on to a new
        // NewsListActivity.
        assertEquals("101", intent.getStringExtra("function_id"));
        assertEquals("1", intent.getStringExtra("ft"));

        Activity b = open(intent);
        ListView items = b.findViewById(R.id.stats_common_list);
        // The child list's first page has ten items, and the footer is visible because more pages
        // exist.
        until(() -> rows(items) == 11);
        View foot = row(items, 10);
        assertEquals(View.VISIBLE, foot.findViewById(R.id.common_list_loadmore_view).getVisibility());
        // A refresh brings back the same 11 rows, so it is detected by the adapter being replaced
        // rather than by the row count.
        ListAdapter before = items.getAdapter();
        pull(b.findViewById(R.id.stats_common_layout_pull), 10, 300);
        until(() -> items.getAdapter() != before);
        // The footer's text switches to the loading prompt as soon as it is clicked, before the
        // response arrives.
        foot.performClick();
        assertEquals("加载中....", text(foot, R.id.common_list_loadmore_tv));
        // The second page adds two items, making 12 items plus the footer.
        until(() -> rows(items) == 13);
        foot.performClick();
        // Another click finds nothing further, and the footer then shows the end-of-data text.
        until(() -> text(foot, R.id.common_list_loadmore_tv).equals("没有更多数据了...."));

        // Row 11 comes from the second page and opens WebDetailActivity with a URL built from
        // server.base() and the item id.
        click(items, 11);
        Intent next = nextStarted(b);
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1012", next.getStringExtra("function_id"));
        assertEquals(server.base() + "Member/Item/page?id=1012", next.getStringExtra("function_url"));
    }

    @Test
    public void anItemListRefreshedEmptyKeepsNoOldRows() {
        // The URL is saved first so the finally block can restore it; otherwise later tests would
        // load id 999.
        String url = SystemConfig.URL.itemList;
        for (Class<? extends Activity> c : Arrays.asList(NewsListActivity.class, CPNewsListActivity.class)) {
            Activity a = open(c, "function_id", "101", "function_year", "", "function_month", "", "ft", "1");
            ListView items = a.findViewById(R.id.stats_common_list);
            until(() -> rows(items) == 11);
            // Id 999 returns no items, as the failure-panel test below also relies on.
            SystemConfig.URL.itemList = server.base() + "Member/Index/itemList/id/999";
            try {
                pull(a.findViewById(R.id.stats_common_layout_pull), 10, 300);
                // Only the footer row remains after the empty refresh, which proves the old rows
                // were cleared. The loop checks both activity classes the same way.
                until(() -> rows(items) == 1);
            } finally {
                SystemConfig.URL.itemList = url;
            }
        }
    }

    @Test
    public void anItemListWithoutItemsShowsTheFailurePanel() {
        // Id 999 has no items, so the failure panel appears with its reload control hidden.
        Activity a = open(NewsListActivity.class, "function_id", "999", "function_year", "", "function_month", "", "ft", "");
        until(() -> a.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(a, R.id.stats_common_failure_tv_info));
        assertEquals(View.GONE, a.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());
    }

    @Test
    public void aColumnPageListsPagesAndFiltersItsItemsAndOpensTheirItemList() {
        // DefaultView needs a host activity, so a bare Activity is set up to give it a context and
        // to start intents from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultView page = new DefaultView(host, 0, "101");
        // createView builds the layout and starts the first load. The until below waits for that
        // load to finish.
        View v = page.createView();
        host.setContentView(v);
        ListView list = v.findViewById(R.id.app_common_list);
        until(() -> rows(list) == 11);
        View foot = row(list, 10);
        foot.performClick();
        until(() -> rows(list) == 13);
        ListAdapter before = list.getAdapter();
        pull(v.findViewById(R.id.stats_common_layout_pull), 10, 300);
        until(() -> list.getAdapter() != before);
        // A refresh after paging goes back to the first page only, dropping the two extra rows.
        assertEquals(11, rows(list));

        // setParam reloads the list filtered to 2016 and 6; the 2 rows are one item plus the
        // footer.
        page.setParam("2016", "6");
        until(() -> rows(list) == 2);
        assertEquals("工业增加值 2016年6月", text(row(list, 0), R.id.stats_home_index_default_tv_title));
        click(list, 0);
        Intent next = nextStarted(host);
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the clicked item's id, the page's year and month filter, and
        // ft "1".
        assertEquals("1001", next.getStringExtra("function_id"));
        assertEquals("2016", next.getStringExtra("function_year"));
        assertEquals("6", next.getStringExtra("function_month"));
        assertEquals("1", next.getStringExtra("ft"));
    }
}
