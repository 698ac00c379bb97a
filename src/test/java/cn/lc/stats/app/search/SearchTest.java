/*
 * Drives the search screens through Robolectric against the test server at server.base(). Hot
 * words and typed keywords on SearchActivity start SearchListActivity with the word as
 * function_title. The results list pages ten hits at a time behind a footer row, and a tapped hit
 * opens WebDetailActivity. The data-query screen builds the same kind of SearchListActivity intent
 * from its three spinners. Two tests point the static SystemConfig.URL.searchList at other server
 * paths and put it back in finally blocks, because the field is shared with the app and with every
 * later test in the same process.
 */
package cn.lc.stats.app.search;

import static cn.lc.stats.app.list.CategoryListTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.lc.stats.app.AppTest;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SearchListActivity;
import cn.lc.stats.app.ui.activity.WebDetailActivity;

/** Search (hot words, keyword results) and the data query. */
public class SearchTest extends AppTest {

    /** Opens the results as its callers do; the first load starts 100 ms after onCreate. */
    private static Activity results(Intent intent) {
        Activity list = open(intent);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list;
    }

    /**
     * Takes extras as key, value pairs: ("function_title", "人口", "function_year", "2016") gives
     * two string extras. The loop runs only while i + 1 is below the length, so a trailing key
     * without a value is dropped.
     */
    private static Activity results(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return results(intent);
    }

    @Test
    public void searchListsHotWordsAndOpensTheirResults() {
        Activity search = open(SearchActivity.class);
        ListView hot = search.findViewById(R.id.stats_search_list);
        // Hot words come from the server after the activity opens, so the list has no adapter
        // until they arrive and reading it sooner would fail.
        waitFor(() -> hot.getAdapter() != null);
        assertTrue(hot.getCount() >= 5);
        // getView with no convertView builds a fresh row for position 0, so its title is the word
        // the first row shows. Clicking with that row and position 0 runs the list's item listener
        // as a tap would.
        View row = hot.getAdapter().getView(0, null, hot);
        String word = ((TextView) row.findViewById(R.id.stats_home_index_default_tv_title)).getText().toString();
        hot.performItemClick(row, 0, 0);
        Intent next = nextStarted(search);
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word, next.getStringExtra("function_title"));

        // A typed word; an empty one only asks for a word.
        search.findViewById(R.id.stats_search_btn_search).performClick();
        // An empty keyword box only toasts the hint. The earlier start was already taken by
        // nextStarted, so a null here means this click started nothing.
        assertEquals(search.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.stats_search_edt_key)).setText("用电");
        search.findViewById(R.id.stats_search_btn_search).performClick();
        // A typed keyword goes out in the same function_title extra that a hot word uses.
        assertEquals("用电", nextStarted(search).getStringExtra("function_title"));
    }

    @Test
    public void resultsPageRefreshAndOpenADocument() {
        Activity list = results("function_title", "工业");
        ListView lv = list.findViewById(R.id.stats_common_list);
        // 10 hits and the footer.
        waitFor(() -> lv.getCount() == 11);
        // Position 10 is the footer row after hits 0 to 9. Clicking it asks for the next page, and
        // the 2 s idle runs whatever the list posted on the main looper for that load.
        View foot = lv.getAdapter().getView(10, null, lv);
        TextView more = foot.findViewById(R.id.common_list_loadmore_tv);
        foot.performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The 18 rows are the first ten hits, seven more from the second page, and the footer.
        waitFor(() -> lv.getCount() == 18);

        // Pull-down refresh starts over at the first page.
        pull(list.findViewById(R.id.stats_common_layout_pull), 10, 300);
        // Advances the paused main looper so the load started by the pull can run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Back to 11 rows means the first page replaced the 17 loaded hits rather than joining
        // them, and the footer shows its plain load-more label again.
        waitFor(() -> lv.getCount() == 11 && more.getText().toString().equals("点击加载更多"));

        View row = lv.getAdapter().getView(3, null, lv);
        String title = ((TextView) row.findViewById(R.id.stats_home_index_default_tv_title)).getText().toString();
        // Opening the fourth hit passes its title and an item page address on to
        // WebDetailActivity.
        lv.performItemClick(row, 3, 3);
        Intent doc = nextStarted(list);
        assertEquals(WebDetailActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(title, doc.getStringExtra("function_title"));
        assertTrue(title.contains("工业"));
        assertTrue(doc.getStringExtra("function_url").startsWith(server.base() + "Member/Item/page?id="));

        // A refresh that finds nothing keeps none of the old rows, only the footer.
        String url = SystemConfig.URL.searchList;
        // This is a path for which the server's searchList finds nothing. The finally block puts
        // the real address back even when a wait fails, so later tests don't search the empty
        // path.
        SystemConfig.URL.searchList = server.base() + "Member/Index/searchList/title/none";
        try {
            pull(list.findViewById(R.id.stats_common_layout_pull), 10, 300);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // One row is the footer alone, so the empty answer cleared the rows the earlier
            // refresh left.
            waitFor(() -> lv.getCount() == 1);
        } finally {
            SystemConfig.URL.searchList = url;
        }
    }

    @Test
    public void resultsByYearAndTheFailurePanel() {
        // A year extra narrows the same keyword search, and the server answers three rows for 人口
        // in 2016.
        Activity list = results("function_title", "人口", "function_year", "2016");
        ListView lv = list.findViewById(R.id.stats_common_list);
        waitFor(() -> lv.getCount() == 3);

        // No hits: the failure panel with the no-data text and no reload hint.
        Activity none = results("function_title", "没有的词");
        // A word with no hits gives the failure panel, not an empty list.
        View failure = none.findViewById(R.id.stats_common_layout_failure);
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.stats_common_nodata),
                ((TextView) none.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());

        // A failed load shows the panel with its reload hint; tapping it loads again.
        String url = SystemConfig.URL.searchList;
        // A path the server lacks makes the load fail, which shows the panel with its reload hint
        // and the network toast.
        SystemConfig.URL.searchList = server.base() + "Member/Index/missing";
        try {
            Activity failed = results("function_title", "人口", "function_year", "2016");
            View panel = failed.findViewById(R.id.stats_common_layout_failure);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, failed.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());
            assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
            // The real address goes back before the tap on the panel, so the reload reaches the
            // server and fills the list. The finally block repeats the restore for when an earlier
            // assert fails.
            SystemConfig.URL.searchList = url;
            panel.performClick();
            ListView flv = failed.findViewById(R.id.stats_common_list);
            waitFor(() -> flv.getCount() == 3 && panel.getVisibility() == View.GONE);
        } finally {
            SystemConfig.URL.searchList = url;
        }
    }

    @Test
    public void dataQueryOpensTheHitsOfItsChoices() {
        // jumpIntent with "other1" gives the data-query screen's intent. function_url is where
        // that screen asks for its years, and its title bar shows function_title.
        Intent intent = IntentCommon.jumpIntent(RuntimeEnvironment.getApplication(), "other1");
        intent.putExtra("function_url", server.base() + "index.php/Member/Index/getSelectYear");
        intent.putExtra("function_title", "数据查询");
        Activity query = open(intent);
        assertEquals("数据查询", ((TextView) query.findViewById(R.id.home_center_tv_title)).getText().toString());
        Spinner year = query.findViewById(R.id.stats_searchdata_sp_year);
        Spinner month = query.findViewById(R.id.stats_searchdata_sp_month);
        Spinner cate = query.findViewById(R.id.stats_searchdata_sp_cate);
        // The spinners fill once the server answers, and the category spinner's adapter is the one
        // waited on before all three are read.
        waitFor(() -> cate.getAdapter() != null);
        assertEquals("2016年", year.getAdapter().getItem(0));
        assertEquals(12, month.getCount());
        assertEquals(5, cate.getCount());
        // Month index 5 is the sixth entry, sent as function_month "6". Category index 3 is sent
        // with function_id and function_type "2" and a list address ending in id/2, as the
        // server's category data gives them, and its text becomes function_title.
        month.setSelection(5);
        cate.setSelection(3);
        query.findViewById(R.id.stats_searchdata_btn_search).performClick();
        Intent next = nextStarted(query);
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2016", next.getStringExtra("function_year"));
        assertEquals("6", next.getStringExtra("function_month"));
        assertEquals("2", next.getStringExtra("function_id"));
        assertEquals("2", next.getStringExtra("function_type"));
        assertEquals(server.base() + "Member/List/index/id/2", next.getStringExtra("function_address"));
        assertEquals(cate.getAdapter().getItem(3), next.getStringExtra("function_title"));

        // The list shows the server's searchList hits for those values.
        Activity list = results(next);
        // results(next) opens the very intent the query built, so the list gets the query's extras
        // unchanged.
        ListView lv = list.findViewById(R.id.stats_common_list);
        waitFor(() -> lv.getCount() == 3);
        String first = ((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.stats_home_index_default_tv_title)).getText().toString();
        // The first hit's title holds the chosen category's name.
        assertTrue(first.contains(next.getStringExtra("function_title")));
    }
}
