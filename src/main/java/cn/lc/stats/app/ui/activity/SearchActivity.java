/*
 * Search screen. On open it posts the SID to the hot-keyword endpoint and lists the keywords that
 * come back. Tapping a keyword, or pressing search with non-empty text, opens a result screen. The
 * function_url extra from the starting intent decides which result screen is used. listEntity,
 * filled by the asynchronous reply, backs the keyword rows.
 */
package cn.lc.stats.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.entity.SearchRecommonEntity;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.SearchRecommonListAdapter;
import cn.lc.stats.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 搜索：热门关键字列表和输入框
 */
public class SearchActivity extends CustomActivity {

    @ViewInject(R.id.stats_search_edt_key)
    private EditText stats_search_edt_key;
    @ViewInject(R.id.stats_search_btn_search)
    private Button stats_search_btn_search;
    @ViewInject(R.id.stats_search_list)
    private ListView stats_search_list;
    /**
     * Null until loadHotKey succeeds. Rows only exist once the adapter is set, and the adapter is
     * built from this same list, so a tapped position always indexes a valid entry.
     */
    private List<SearchRecommonEntity> listEntity;
    /**
     * Read once in onCreate; null or empty means a search over the whole site.
     */
    private String functin_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_search_layout);
        ViewUtils.inject(this);
        functin_url = getIntent().getStringExtra("function_url");
        stats_search_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is rejected; a string of spaces is still searched as typed.
                if (stats_search_edt_key.getText().toString().length() == 0) {
                    Toast.makeText(SearchActivity.this, getString(R.string.search_hint), Toast.LENGTH_SHORT).show();
                } else {
                    search(stats_search_edt_key.getText().toString());
                }
            }
        });
        stats_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped keyword goes through the same search path as typed text, so it
                // follows the same function_url rule.
                search(listEntity.get(position).getName());
            }
        });
        loadHotKey();
    }

    /**
     * 有function_url时按该地址搜索，否则全站搜索
     */
    private void search(String word) {
        Intent i;
        // Example: an intent with function_url set to "" fails the length check and opens
        // SearchListActivity, the same as an intent without the extra.
        if (functin_url != null && functin_url.length() > 0) {
            i = new Intent(SearchActivity.this, SearchListOneActivity.class);
            i.putExtra("function_url", functin_url);
        } else {
            i = new Intent(SearchActivity.this, SearchListActivity.class);
        }
        // Both targets receive the keyword under function_title; only SearchListOneActivity also
        // gets function_url.
        i.putExtra("function_title", word);
        startActivity(i);
    }

    private void loadHotKey() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        httpUtils.send(HttpRequest.HttpMethod.POST, SystemConfig.URL.hotkey, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request leaves the list empty. Typed search still works, because search
                // does not depend on listEntity.
                Toast.makeText(SearchActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    // A reply without arcList yields an empty list and an empty ListView rather
                    // than an error.
                    listEntity = new SearchRecommonEntity().getListEntity(responseInfo.result.toString());
                    stats_search_list.setAdapter(new SearchRecommonListAdapter(SearchActivity.this, SearchActivity.this, listEntity));
                } catch (Exception e) {
                    // A parse error is only logged, so listEntity and the list keep whatever they
                    // held before.
                    LogUtil.e("ERROR", e.toString());
                }
            }
        });
    }
}
