/*
 * Shows a paged list of items fetched by POST from SystemConfig.URL.itemList and filtered by the
 * id, year, month and ft extras of the launching intent. onCreate injects the views, reads the
 * extras, wires the listeners and the footer, and then calls setOnRefresh. That posts a delayed
 * message to handlerRefresh, which runs updateListData to load page 1 and build a new adapter.
 * Load-more starts from a footer tap or from scrolling to the end. onLoadMore waits two seconds,
 * then handlerLoadMore runs addListData, which raises pageindex and appends rows into the same
 * listEntity the adapter holds. The footer spinner's visibility and the footer text act as shared
 * state that gates further loads. Tapping a row opens either another instance of this screen or
 * WebDetailActivity.
 */
package cn.lc.stats.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.WebListEntity;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.NewsListAdapter;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout.OnRefreshListener;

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
 * 统计通告
 */
public class NewsListActivity extends CustomActivity {
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
    @ViewInject(R.id.stats_common_layout_pull)
    private PullRefreshLayout stats_common_layout_pull;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;

    //加载更多
    private ProgressWheel foot_pbload = null;
    /**
     * These footer views are looked up in addFootView from the inflated footer layout. The spinner
     * being visible means a load-more request is pending, and the "没有更多数据了...." text marks the end
     * of the data for the scroll listener.
     */
    private FrameLayout common_list_loadmore_view;
    private TextView stats_common_list_loadmore_tv;

    /**
     * Assigned only in updateListData's success path, so it stays null until a full load returns
     * rows.
     */
    private NewsListAdapter listAdapter;
    private View footView;
    private Intent intent;
    /**
     * Month, Year, ft and functionid are overwritten in initView by getStringExtra, which yields
     * null for an absent extra, so these empty defaults do not survive.
     */
    private String Month = "";
    private String Year = "";
    private String ft = "";
    private String Title = "";
    private int pagesize = 10;
    /**
     * Page number sent to the server: reset to 1 by updateListData, raised by addListData and
     * lowered again when a load-more fails or cannot be parsed.
     */
    private int pageindex = 1; // 分页
    private String functionid = "";
    /**
     * The one list object shared with listAdapter. It is replaced on every full load and appended
     * to on load-more.
     */
    private List<WebListEntity> listEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because ViewUtils.inject looks the views up in this layout.
        setContentView(R.layout.stats_common_news_layout);
        initView();
    }

    // 初始化控件
    private void initView() {
        ViewUtils.inject(this);
        intent = this.getIntent();
        functionid = intent.getStringExtra("function_id");
        Year = intent.getStringExtra("function_year");
        Month = intent.getStringExtra("function_month");
        ft = intent.getStringExtra("ft");
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        // The spinner shows at once, although the first request starts only 100 ms later through
        // setOnRefresh. The success and failure callbacks of updateListData both turn it off.
        stats_common_layout_pull.setRefreshing(true);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        stats_common_list.setOnScrollListener(onScrollListener);
        // footView is created here, so this call must come before addFooterView. The footer is
        // added before any adapter is set, which keeps to the older ListView rule that footers go
        // in before setAdapter.
        addFootView();
        stats_common_list.addFooterView(footView);
        setOnRefresh();
    }

    // 加载更多的脚布局
    private void addFootView() {
        // 80 dp converted to pixels. AbsListView.LayoutParams is used because the footer becomes a
        // list child.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this, 80));
        // Inflated with a null root, so the footer gets its size from lp, set below.
        footView = getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout, null);
        common_list_loadmore_view = (FrameLayout) footView.findViewById(R.id.common_list_loadmore_view);
        foot_pbload = (ProgressWheel) footView.findViewById(R.id.common_list_loadmore_pb);
        stats_common_list_loadmore_tv = (TextView) footView.findViewById(R.id.common_list_loadmore_tv);
        footView.setLayoutParams(lp);
        footView.setOnClickListener(loadMoreClickListener);
        // Hidden at start; it is shown only while a load-more request is waiting for its answer.
        foot_pbload.setVisibility(View.GONE);
    }

    // 刷新
    public void setOnRefresh() {
        // Waits 100 ms and then sends what=1 to handlerRefresh, whose handleMessage calls
        // updateListData. Both the pull gesture and the first load come through here.
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    // 加载更多
    public void onLoadMore() {
        // Waits 2 seconds (2*1000 ms) before handlerLoadMore runs addListData, so the "加载中...."
        // text and the spinner stay up at least that long.
        handlerLoadMore.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2*1000);
    }

    // 加载列表
    private void updateListData() {
        // Each refresh restarts paging at page 1, and addListData then continues from this value.
        pageindex = 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("id", functionid);
        params.addBodyParameter("year", Year);
        params.addBodyParameter("month", Month);
        params.addBodyParameter("ft", ft);
        params.addBodyParameter("pageindex", "" + pageindex); // 当前分页
        String url = String.format(SystemConfig.URL.itemList);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stats_common_layout_pull.setRefreshing(false);
                        // A network failure shows the failure panel with its reload link. Tapping
                        // the panel runs failureClickListener, which calls updateListData again.
                        // The content layout is left as it was.
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(NewsListActivity.this, "网络不给力",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        // Clears an earlier error panel while a new request runs.
                        stats_common_layout_failure
                                .setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());
                        WebListEntity entity = new WebListEntity();
                        try {
                            // Parses the response text. An exception from here to the end of the
                            // try lands in the catch, which shows the no-data message instead of
                            // the list.
                            listEntity = entity.getListEntity(responseInfo.result.toString());
                            if (listEntity.size() > 0 || listAdapter != null) {
                                // A new adapter is built over listEntity on every successful full
                                // load, an empty one too once the list has shown rows. addListData
                                // appends into this same list object, so notifyDataSetChanged alone
                                // shows the appended rows.
                                listAdapter = new NewsListAdapter(NewsListActivity.this, NewsListActivity.this,
                                        listEntity);
                                stats_common_list.setAdapter(listAdapter);
                                // The load-more footer shows only when the first page has more
                                // than 8 rows: 10 rows shows it, 5 hides it. The scroll listener
                                // also requires it to be visible before it loads more.
                                if (listEntity.size() > 8) {
                                    common_list_loadmore_view.setVisibility(View.VISIBLE);
                                } else {
                                    common_list_loadmore_view.setVisibility(View.GONE);
                                }
                            }
                            // When the first load comes back empty, no adapter has been created
                            // yet and listAdapter is still null here. The call then throws, and the
                            // catch below shows the no-data panel.
                            listAdapter.notifyDataSetChanged();
                            stats_common_layout_content.setVisibility(View.VISIBLE);
                            stats_common_layout_failure.setVisibility(View.GONE);
                            // Resets the footer text, so a refresh after reaching the end lets
                            // scroll-triggered load-more work again.
                            stats_common_list_loadmore_tv.setText("点击加载更多");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("error", e.toString());
                            stats_common_layout_failure.setVisibility(View.VISIBLE);
                            // The reload link is hidden because this path means no data rather
                            // than a network error. The panel itself still reloads when tapped.
                            stats_common_failure_tv_reload.setVisibility(View.GONE);
                            stats_common_failure_tv_info.setText(getResources()
                                    .getString(R.string.stats_common_nodata));
                        }
                        // Runs after both the try and the catch, so every success callback stops
                        // the pull spinner.
                        stats_common_layout_pull.setRefreshing(false);
                    }
                });
    }

    // 加载更多数据集合
    private void addListData() {
        // Raised before the request is sent: after a first load, page 2 is asked for. A failure or
        // a parse error lowers it again, so the next attempt asks for the same page.
        pageindex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("id", functionid);
        params.addBodyParameter("year", Year);
        params.addBodyParameter("month", Month);
        params.addBodyParameter("ft", ft);
        params.addBodyParameter("pageindex", "" + pageindex); // 当前分页
        String url = String.format(SystemConfig.URL.itemList);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the increment, so a retry asks for the same page again.
                        pageindex--;
                        foot_pbload.setVisibility(View.GONE);
                        stats_common_list_loadmore_tv.setText("点击加载更多");
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(NewsListActivity.this, "网络不给力",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());
                        WebListEntity entity = new WebListEntity();
                        try {
                            List<WebListEntity> newEntities = entity.getListEntity(responseInfo.result.toString());
                            // An empty page marks the end. It sets the text the scroll listener
                            // checks, and that check stops further scroll-triggered loads.
                            if (newEntities.size() > 0) {
                                for (int i = 0; i < newEntities.size(); i++) {
                                    // Appends into the list the adapter already holds, so no new
                                    // adapter is needed, only the notify below.
                                    listEntity.add(newEntities.get(i));
                                }
                            } else {
                                stats_common_list_loadmore_tv.setText("没有更多数据了....");
                            }
                        } catch (Exception e) {
                            LogUtil.e("HTTPERROR", e.toString());
                            stats_common_list_loadmore_tv.setText("没有更多数据了....");
                            // A parse error is treated as the end of the data, and the page number
                            // is rolled back.
                            pageindex--;
                        }
                        // The adapter can still be null here if no full load has returned rows
                        // yet.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        // Hiding the spinner on every success path lets the scroll listener
                        // trigger again.
                        foot_pbload.setVisibility(View.GONE);
                    }
                });
    }

    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer counts in getCount, so this fires when the footer row is visible and shows
            // its load-more text, unless a load is already on its way (spinner shown) or there is
            // no more data.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && foot_pbload.getVisibility() == View.GONE
                    && common_list_loadmore_view.getVisibility() == View.VISIBLE
                    && !stats_common_list_loadmore_tv.getText().toString().equals("没有更多数据了....")) {
                foot_pbload.setVisibility(View.VISIBLE);
                stats_common_list_loadmore_tv.setText("加载中....");
                onLoadMore();
            }
        }

        // Nothing is done per scroll frame. Loading is decided only when the scroll state changes.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    private OnItemClickListener listItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TextView stats_web_detail_list_title = (TextView) view
                    .findViewById(R.id.stats_web_detail_list_title);
            // The entity index is read from the title view's tag, not from position. The tag's
            // toString must parse as an integer that is valid in listEntity.
            int index = Integer.parseInt(stats_web_detail_list_title.getTag()
                    .toString());
            // A son value of "true" opens a new instance of this screen for the child item. It
            // passes the item's id and ft and carries over the current year and month. Any other
            // value opens WebDetailActivity with the item's function value as its URL.
            if (listEntity.get(index).getSon().equals("true")) {
                Intent intent = new Intent(NewsListActivity.this, NewsListActivity.class);
                intent.putExtra("function_id", listEntity.get(index).getId());
                intent.putExtra("function_title", listEntity.get(index).getItem());
                intent.putExtra("function_month", Month);
                intent.putExtra("function_year", Year);
                intent.putExtra("ft", listEntity.get(index).getFt());
                NewsListActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent(NewsListActivity.this,
                        WebDetailActivity.class);
                intent.putExtra("function_id", listEntity.get(index).getId());
                intent.putExtra("function_title", listEntity.get(index).getItem());
                intent.putExtra("function_url", listEntity.get(index).getFunction());
                NewsListActivity.this.startActivity(intent);
            }
        }
    };
    //刷新
    @SuppressLint("HandlerLeak")
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };
    private OnRefreshListener pullRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull gesture goes through the same 100 ms delayed path as the first load.
            setOnRefresh();
        }
    };
    //加载更多
    @SuppressLint("HandlerLeak")
    private Handler handlerLoadMore = new Handler() {
        // Mirrors handlerRefresh, but for load-more; what=1 from onLoadMore is the only message
        // sent.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };
    //点击加载更多
    private OnClickListener loadMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap schedules another load-more request. The spinner and end-of-data checks
            // that the scroll listener makes are not made here.
            foot_pbload.setVisibility(View.VISIBLE);
            stats_common_list_loadmore_tv.setText("加载中....");
            onLoadMore();
        }
    };
    //错误点击重新加载
    private OnClickListener failureClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both panels are hidden while the reload runs. updateListData's success path shows
            // the content again, and its failure path shows the failure panel.
            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };
}
