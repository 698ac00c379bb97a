/*
 * Shows a paged list of entries fetched by POST from SystemConfig.URL.itemList, filtered by the
 * id, year, month and ft passed in the launching intent. initView injects the views, wires the
 * listeners, adds a footer and starts the first load through setOnRefresh, which posts to
 * handlerRefresh so updateListData runs on the main thread 100 ms later. updateListData resets
 * pageindex to 1 and replaces listEntity and the adapter. The footer, by scroll or click, goes
 * through onLoadMore and handlerLoadMore to addListData, which requests the next page and appends
 * it to the same listEntity. Tapping an entry opens another instance of this activity when its son
 * flag is "true", otherwise WebDetailActivity.
 */
package cn.lc.stats.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CPNewsListActivity extends CustomActivity {
    /**
     * These view fields are filled by ViewUtils.inject in initView and stay null before it, so
     * nothing that touches them may run earlier.
     */
    @ViewInject(R.id.stats_common_layout_pull)
    private PullRefreshLayout stats_common_layout_pull;// 刷新视图容器
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;// 内容视图容器
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;// 异常视图容器
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;// 主内容列表
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;// 提示信息内容
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;// 重新加载按钮视图

    /**
     * Stays null until a refresh returns data; addListData checks for null before notifying it.
     */
    private NewsListAdapter listAdapter;
    private View footView;
    /**
     * The spinner's visibility and the footer text together form the load-more state: a visible
     * spinner means a load is pending, and the text "没有更多数据了...." means the last page was reached.
     */
    private ProgressWheel foot_pbload = null;
    private TextView stats_common_list_loadmore_tv;

    /**
     * Overwritten from the launching intent in initView; getStringExtra returns null for a missing
     * key, so these "" defaults do not survive an absent extra.
     */
    private String Month = "";
    private String Year = "";
    private String ft = "";
    private String Title = "";
    private Intent intent;
    private int pagesize = 10;
    /**
     * 1-based page number sent as "pageindex"; only updateListData and addListData change it.
     */
    private int pageindex = 1;
    /**
     * Replaced as a whole by each refresh and appended to by addListData; the item listener
     * indexes it with the tag stored on each row.
     */
    private List<WebListEntity> listEntity; // 列表实体
    private String functionid = "";
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TextView stats_web_detail_list_title = (TextView) view.findViewById(R.id.stats_web_detail_list_title);
            // The clicked position is not used. The index comes from the title view's tag, parsed
            // as an int, so the tag must be a number within listEntity.
            int index = Integer.parseInt(stats_web_detail_list_title.getTag().toString());
            // Entries with son "true" open a nested list of this same activity with the entry's id
            // and ft and the current year and month; others open WebDetailActivity with the
            // entry's function value as the URL.
            if (listEntity.get(index).getSon().equals("true")) {
                Intent intent = new Intent(CPNewsListActivity.this, CPNewsListActivity.class);
                intent.putExtra("function_id",listEntity.get(index).getId());
                intent.putExtra("function_title", listEntity.get(index).getItem());
                intent.putExtra("function_month",Month);
                intent.putExtra("function_year",Year);
                intent.putExtra("ft",listEntity.get(index).getFt());
                startActivity(intent);
            } else {
                Intent intent = new Intent(CPNewsListActivity.this, WebDetailActivity.class);
                intent.putExtra("function_id",listEntity.get(index).getId());
                intent.putExtra("function_title",listEntity.get(index).getItem());
                intent.putExtra("function_url",listEntity.get(index).getFunction());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_common_news_layout);
        // Must follow setContentView, because the injection inside initView looks the view ids up
        // in this layout.
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        intent = getIntent();
        // These keys match the ones the item listener puts, so a nested list inherits year and
        // month from its parent.
        functionid = intent.getStringExtra("function_id");
        Year = intent.getStringExtra("function_year");
        Month = intent.getStringExtra("function_month");
        ft = intent.getStringExtra("ft");
        Title = intent.getStringExtra("function_title");
        // 设置视图显示状态
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        // Shows the refresh indicator at once; both callbacks of updateListData turn it off again.
        stats_common_layout_pull.setRefreshing(true);
        // 绑定按钮事件监听器
        stats_common_layout_failure.setOnClickListener(failureClickListener);

        stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);

        stats_common_list.setOnItemClickListener(listItemClickListener);

        stats_common_list.setOnScrollListener(onScrollListener);

        // footView is null until addFootView runs. Adding it before any setAdapter call also suits
        // ListView before Android 4.4, which accepts footers only before an adapter is set.
        addFootView();

        stats_common_list.addFooterView(footView);

        // The first load takes the same path as a pull-to-refresh.
        setOnRefresh();
    }

    // 添加footer
    private void addFootView() {
        // Height is 80 dp converted to pixels; inflating with a null parent drops the root layout
        // params, so they are set explicitly below.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this, 80));
        footView = getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout, null);
        foot_pbload = footView.findViewById(R.id.common_list_loadmore_pb);
        stats_common_list_loadmore_tv = footView.findViewById(R.id.common_list_loadmore_tv);
        footView.setLayoutParams(layoutParams);
        footView.setOnClickListener(loadMoreClickListener);
        // Starts hidden, which the scroll listener reads as no load in progress.
        foot_pbload.setVisibility(View.GONE);
    }

    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };

    /**
     * Created without a looper argument while the activity is constructed, so it runs its messages
     * on the main thread, where the views may be changed; only what 1 is handled.
     */
    private Handler handlerRefresh = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };

    public void setOnRefresh() {
        // Each call schedules its own load; the runnable only sends what 1 back to the same
        // handler.
        handlerRefresh.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    /**
     * Both the footer click and the scroll listener show the spinner before calling this.
     */
    public void onLoadMore() {
        // Waits 2000 ms. Every footer click queues its own request.
        handlerLoadMore.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }

    /**
     * 方法名：updateListData() 描述：更新列表数据
     */
    private void updateListData() {
        // Reset before the request so a refresh always asks for page 1 and later loads count up
        // from it.
        pageindex = 1;
        //创建HttpUtils对象
        HttpUtils httpUtils = new HttpUtils();
        //创建RequestParams参数对象
        RequestParams requestParams = new RequestParams();
        // The same six body fields as addListData; only the pageindex value differs between the
        // two requests.
        requestParams.addBodyParameter("SID", SystemConfig.SID);
        requestParams.addBodyParameter("id", functionid);
        requestParams.addBodyParameter("year", Year);
        requestParams.addBodyParameter("month", Month);
        requestParams.addBodyParameter("ft", ft);
        requestParams.addBodyParameter("pageindex", (pageindex) + "");
        // String.format gets no arguments here, so the result is itemList after format processing
        // alone.
        String url = String.format(SystemConfig.URL.itemList);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Shows the failure view with its reload control; tapping the failure
                        // layout calls updateListData again.
                        stats_common_layout_pull.setRefreshing(false); // 隐藏刷新
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CPNewsListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        // Hides any earlier failure view as the request begins.
                        stats_common_layout_failure.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());
                        WebListEntity mEntity = new WebListEntity();
                        try {
                            // A response that fails to parse throws into the catch below, which
                            // shows the no-data message without the reload control.
                            listEntity = mEntity.getListEntity(responseInfo.result
                                    .toString());
                            // An empty first result sets no adapter, so the notify call throws and
                            // the catch shows the no-data message; a later one empties the list.
                            if (listEntity.size() > 0 || listAdapter != null) {
                                // The adapter is given the new list object, and addListData later
                                // appends to that same object before notifying.
                                listAdapter = new NewsListAdapter(CPNewsListActivity.this, CPNewsListActivity.this, listEntity);
                                stats_common_list.setAdapter(listAdapter);
                            }
                            listAdapter.notifyDataSetChanged();
                            stats_common_layout_content.setVisibility(View.VISIBLE);
                            stats_common_layout_failure.setVisibility(View.GONE);
                            // Resetting the footer text also clears the end-of-data state, so
                            // scrolling can trigger loads again after a refresh.
                            stats_common_list_loadmore_tv
                                    .setText("点击加载更多");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("error", e.toString());
                            stats_common_layout_failure
                                    .setVisibility(View.VISIBLE);
                            stats_common_failure_tv_reload
                                    .setVisibility(View.GONE);
                            stats_common_failure_tv_info
                                    .setText(getResources().getString(R.string.stats_common_nodata));
                        }
                        // Runs after either outcome of the try, so the indicator is hidden whether
                        // or not the data parsed.
                        stats_common_layout_pull.setRefreshing(false); // 隐藏刷新
                    }

                });

    }

    // 上拉加载更多
    private Handler handlerLoadMore = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 from onLoadMore starts addListData; other values are ignored.
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
                default:
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // getCount includes the footer, so this fires when the footer is in view, unless a
            // load is already on its way (spinner shown) or there is no more data.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && foot_pbload.getVisibility() == View.GONE
                    && !stats_common_list_loadmore_tv.getText().toString().equals("没有更多数据了....")) {
                foot_pbload.setVisibility(View.VISIBLE);
                stats_common_list_loadmore_tv.setText("加载中....");
                onLoadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * This path checks neither the spinner nor the end-of-data text, so a click after
     * "没有更多数据了...." still requests the next page.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            foot_pbload.setVisibility(View.VISIBLE);
            stats_common_list_loadmore_tv.setText("加载中....");
            onLoadMore();
        }
    };

    /**
     * @MethodName：addListData() @Description：描述：加载下一页数据，添加到成员变量listEntity集合中
     * @Return 返回值：void
     */
    private void addListData() {
        // Incremented before sending; both failure paths decrement it again. Example: a refresh
        // sets 1 and two loads reach 3; a failed third load sends 4, then drops back to 3, so the
        // next try asks for 4 again.
        pageindex++;
        HttpUtils httpUtils = new HttpUtils();
        // 创建RequestParams参数对象
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("SID", SystemConfig.SID);
        requestParams.addBodyParameter("id", functionid);
        requestParams.addBodyParameter("year", Year);
        requestParams.addBodyParameter("month", Month);
        requestParams.addBodyParameter("ft", ft);
        requestParams.addBodyParameter("pageindex", (pageindex) + "");
        String url = String.format(SystemConfig.URL.itemList);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Restores the page number and the footer so the same page can be
                        // requested again.
                        pageindex--;
                        foot_pbload.setVisibility(View.GONE);
                        stats_common_list_loadmore_tv.setText("点击加载更多");
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CPNewsListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());
                        WebListEntity mEntity = new WebListEntity();
                        try {
                            List<WebListEntity> list = mEntity.getListEntity(responseInfo.result
                                    .toString());
                            // An empty page marks the end through the footer text, which stops the
                            // scroll listener from loading further.
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    //不进行信息去重
                                    listEntity.add(list.get(i));
                                }
                            } else {
                                stats_common_list_loadmore_tv
                                        .setText("没有更多数据了....");
                            }
                        } catch (Exception e) {
                            // A parse failure counts as the end of data and also rolls pageindex
                            // back; if no refresh has succeeded, listEntity is null, the add
                            // throws, and the same catch applies.
                            LogUtil.e("HTTPERROR", e.toString());
                            stats_common_list_loadmore_tv
                                    .setText("没有更多数据了....");
                            pageindex--;
                        }

                        // Null when no refresh has produced data, in which case nothing is
                        // notified.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        // Hiding the spinner lets the next scroll to the footer start a load
                        // again.
                        foot_pbload.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Hides both the content and failure layouts while reloading; the success callback of
     * updateListData shows the content again. The pull indicator is not switched on here.
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 设置视图显示状态
            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.GONE);
            // 更新数据
            updateListData();

        }
    };
}
