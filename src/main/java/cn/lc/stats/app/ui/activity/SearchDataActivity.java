/*
 * Query form. It loads year, month and category options from the function_url in the intent, fills
 * three spinners, and on search passes the chosen ids to SearchListActivity. The asynchronous load
 * sets searchEntity and listCate. The button maps spinner positions back through those two, so the
 * spinner contents and the lists must stay in the same order.
 */
package cn.lc.stats.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.entity.SearchEntity;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件查询：选择年份、月份和分类后打开查询结果列表
 */
public class SearchDataActivity extends CustomActivity {

    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_searchdata_sp_year)
    private Spinner stats_searchdata_sp_year;
    @ViewInject(R.id.stats_searchdata_sp_month)
    private Spinner stats_searchdata_sp_month;
    @ViewInject(R.id.stats_searchdata_sp_cate)
    private Spinner stats_searchdata_sp_cate;
    @ViewInject(R.id.stats_searchdata_btn_search)
    private Button stats_searchdata_btn_search;
    private SearchEntity searchEntity;
    // 分类及其下一级分类，按顺序排成一列
    private List<SearchEntity.SearchArea> listCate = new ArrayList<SearchEntity.SearchArea>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_searchdata_layout);
        ViewUtils.inject(this);
        home_center_tv_title.setText(getIntent().getStringExtra("function_title"));
        stats_searchdata_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when the
                // spinner has no items.
                int cate = stats_searchdata_sp_cate.getSelectedItemPosition();
                // searchEntity is null before the reply arrives or after a failed parse, and an
                // empty category list gives -1. Both cases stop here with the no-data toast
                // instead of indexing the lists.
                if (searchEntity == null || cate < 0) {
                    Toast.makeText(SearchDataActivity.this, getString(R.string.stats_common_nodata), Toast.LENGTH_SHORT).show();
                    return;
                }
                int year = stats_searchdata_sp_year.getSelectedItemPosition();
                int month = stats_searchdata_sp_month.getSelectedItemPosition();
                // This indexes listCate, not the top-level area list, because the spinner shows
                // the flattened order.
                SearchEntity.SearchArea area = listCate.get(cate);
                Intent i = new Intent(SearchDataActivity.this, SearchListActivity.class);
                i.putExtra("function_id", area.getCid());
                i.putExtra("function_type", area.getTypes());
                i.putExtra("function_address", area.getFunction());
                // An empty year or month list gives position -1, which is sent as "" instead of
                // indexing the list. Any other position sends that entry's id, not its display
                // name.
                i.putExtra("function_year", year < 0 ? "" : searchEntity.getSearchYear().get(year).getId());
                i.putExtra("function_month", month < 0 ? "" : searchEntity.getSearchMonth().get(month).getId());
                // The chosen category's name, child or top-level, becomes the title of the result
                // screen.
                i.putExtra("function_title", area.getName());
                startActivity(i);
            }
        });
        loadData(getIntent().getStringExtra("function_url"));
    }

    private void loadData(String url) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(SearchDataActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    // The raw reply is logged at error level before parsing, so it is visible even
                    // when parsing then fails.
                    LogUtil.e("json", responseInfo.result.toString());
                    // searchEntity is set before the spinners are filled. If a later step throws,
                    // the catch block clears it again.
                    searchEntity = new SearchEntity().getEntity(responseInfo.result.toString());
                    List<String> years = new ArrayList<String>();
                    for (SearchEntity.SearchYear y : searchEntity.getSearchYear()) {
                        years.add(y.getName());
                    }
                    List<String> months = new ArrayList<String>();
                    for (SearchEntity.SearchMonth m : searchEntity.getSearchMonth()) {
                        months.add(m.getName());
                    }
                    List<String> cates = new ArrayList<String>();
                    for (SearchEntity.SearchArea a : searchEntity.getSearchArea()) {
                        // Only one level of children is flattened; entries in a child's own list
                        // are not added.
                        listCate.add(a);
                        cates.add(a.getName());
                        for (SearchEntity.SearchArea son : a.getList()) {
                            listCate.add(son);
                            // Children are indented with a full-width space so they look nested in
                            // the spinner. listCate holds the same entries without the prefix, and
                            // area.getName() sends the name without it.
                            cates.add("　" + son.getName());
                        }
                    }
                    setItems(stats_searchdata_sp_year, years);
                    setItems(stats_searchdata_sp_month, months);
                    setItems(stats_searchdata_sp_cate, cates);
                } catch (Exception e) {
                    // Clearing the entity makes the button show the no-data toast even if the
                    // parse failed after searchEntity had been assigned.
                    searchEntity = null;
                    LogUtil.e("ERROR", e.toString());
                    Toast.makeText(SearchDataActivity.this, getString(R.string.stats_common_nodata), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the platform's standard spinner layouts. The spinner shows exactly these strings, in
     * list order, and that order is what positions refer to.
     */
    private void setItems(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
