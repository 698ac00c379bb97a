/*
 * Shows one paged list of column entries fetched by HTTP POST. Pulling down reloads page 1, and a
 * footer row appends the next page when it is tapped or when scrolling stops with it in view.
 * createView inflates the layout, builds the footer, wires the listeners and starts the first
 * load; setParam changes the year and month filter and reloads. Each load goes through a Handler:
 * a Runnable delayed 100 ms sends message 1, which runs updateListData or addListData. Both
 * requests share pageindex and listEntity, and the footer's label and progress wheel report the
 * load-more state.
 */
package cn.lc.stats.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.IndexDefaultEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.NewsListActivity;
import cn.lc.stats.app.ui.adapter.IndexDefaultListAdapter;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultView {
    private Activity activity;
    private ListView app_common_list;
    private FrameLayout common_loading_layout;
    private FrameLayout common_failure_layout;
    private View v;
    private List<IndexDefaultEntity> listEntity;
    private IndexDefaultListAdapter adapter;
    private PullRefreshLayout app_common_layout_pull;
    //下面显示的
    private View healthaide_common_footView;
    /**
     * Spinner and label inside the footer. The label shows tap-to-load, loading or no-more-data
     * text, and addListData hides the spinner when a load ends.
     */
    private ProgressWheel app_common_list_loadmore_pb;
    private TextView app_common_list_loadmore_tv;
    private BitmapUtils bitmapUtils;
    private Map<Integer, View> picViewList;
    private int pagesize = 10;
    /**
     * Page last requested: updateListData resets it to 1, and addListData moves it as its Javadoc
     * describes.
     */
    private int pageindex = 1;
    private int index;
    private String id;
    /**
     * Filter values sent with every request and put into row-click extras; they stay empty until
     * setParam is called.
     */
    private String year = "";
    private String month = "";

    /**
     * id is sent as the cid body parameter of every list request.
     */
    public DefaultView(Activity ac, int index, String id) {
        this.activity = ac;
        this.index = index;
        this.id = id;
    }


    /**
     * Call before using any widget: initView looks each one up in v and starts the first load.
     */
    public View createView() {
        v = this.activity.getLayoutInflater().inflate(R.layout.stats_home_index_default_list_layout, null);
        this.initView();
        return v;
    }


    private void initView() {
        bitmapUtils = BitmapHelp.getBitmapUtils(this.activity);
        // The footer is built first so it can be attached below. It is added to the list before
        // updateListData sets any adapter, an order older Android versions require for
        // addFooterView.
        this.addFootView();
        picViewList = new HashMap<Integer, View>();
        app_common_layout_pull = (PullRefreshLayout) v.findViewById(R.id.stats_common_layout_pull);

        app_common_list = (ListView) v.findViewById(R.id.app_common_list);
        common_loading_layout = (FrameLayout) v.findViewById(R.id.common_loading_layout);
        common_failure_layout = (FrameLayout) v.findViewById(R.id.common_failure_layout);

        app_common_list.addFooterView(healthaide_common_footView);
        app_common_list.setOnScrollListener(onScrollListener);
        app_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        app_common_list.setOnItemClickListener(onItemClickListener);
        common_failure_layout.setOnClickListener(failureClickListener);

        // Shows the refresh spinner for the first load; updateListData's callbacks clear it with
        // setRefreshing(false).
        app_common_layout_pull.setRefreshing(true);
        this.setOnRefresh();
    }


    /**
     * Replaces the filter and reloads from page 1. The new values also go into the extras of later
     * row clicks.
     */
    public void setParam(String y, String m) {
        year = y;
        month = m;
        this.setOnRefresh();
    }

    private void addFootView() {
        // The footer height is 80, passed through SystemUtils.dip2px for this activity.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this.activity, 80));
        healthaide_common_footView = this.activity.getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout, null);
        app_common_list_loadmore_pb = (ProgressWheel) healthaide_common_footView.findViewById(R.id.common_list_loadmore_pb);
        app_common_list_loadmore_tv = (TextView) healthaide_common_footView.findViewById(R.id.common_list_loadmore_tv);
        healthaide_common_footView.setLayoutParams(lp);
        healthaide_common_footView.setOnClickListener(loadMoreClickListener);
        // The spinner stays hidden until a load-more starts.
        app_common_list_loadmore_pb.setVisibility(View.GONE);
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView stats_home_index_default_tv_title = (TextView) view.findViewById(R.id.stats_home_index_default_tv_title);
            // The row's list index comes from the tag on its title view, not from position. The
            // tag must parse as an int and fall within listEntity, or parseInt or get throws.
            int index = Integer.parseInt(stats_home_index_default_tv_title.getTag().toString());
            Intent i = new Intent(activity, NewsListActivity.class);
            i.putExtra("function_id", listEntity.get(index).getId());
            i.putExtra("function_title", listEntity.get(index).getTitle());
            i.putExtra("function_year", year);
            i.putExtra("function_month", month);
            i.putExtra("ft", listEntity.get(index).getFt());
            activity.startActivity(i);
        }
    };
    /**
     * Handler() binds to the Looper of the thread that builds this object, so updateListData runs
     * on that thread. Its view calls need that thread to be the main thread.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;

                default:
                    break;
            }
        }

    };
    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
        public void onScrollStateChanged(AbsListView view, int scrollState) {//滚动状态改变
            // getCount includes the footer, so this holds when the footer is the last visible row.
            // Example: 10 entries plus the footer give a count of 11, and a last visible position
            // of 10 starts a load.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {//判断当前listview中最后一条可见记录是否是最后一条
                app_common_list_loadmore_pb.setVisibility(View.VISIBLE);
                app_common_list_loadmore_tv.setText("加载中....");
                onLoadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };
    /**
     * Tapping the footer requests the next page the same way as scrolling to it does.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            app_common_list_loadmore_tv.setText("加载中....");
            app_common_list_loadmore_pb.setVisibility(View.VISIBLE);
            onLoadMore();
        }
    };

    /**
     * Defers the reload by 100 ms. The Runnable sends message 1 on handlerRefresh, whose
     * handleMessage runs updateListData; two calls within the delay queue two loads.
     */
    public void setOnRefresh() {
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
     * Same deferral as setOnRefresh, except that message 1 goes to handlerLoadMore and leads to
     * addListData.
     */
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the spinner again and retries page 1 at once, without the 100 ms delay.
            app_common_layout_pull.setRefreshing(true);
            common_failure_layout.setVisibility(View.GONE);
            updateListData();
        }
    };


    /**
     * Resetting pageindex first means the next load-more asks for page 2, however far paging had
     * got. Example: with pages 1 to 3 loaded, a refresh sends 1 and the next footer tap sends 2.
     */
    private void updateListData() {
        pageindex = 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("cid", id);
        params.addBodyParameter("year", year);
        params.addBodyParameter("month", month);
        params.addBodyParameter("pageindex", pageindex + "");
        String url = String.format(SystemConfig.URL.getColumn);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                IndexDefaultEntity entity = new IndexDefaultEntity();
                try {

                    // The parsed list replaces listEntity even when it is empty. Only a non-empty
                    // result gets a new adapter, so an empty reply leaves the previous adapter in
                    // place while the failure layout is shown.
                    listEntity = entity.getListEntity(responseInfo.result.toString());
                    if (listEntity.size() > 0) {
                        adapter = new IndexDefaultListAdapter(activity, activity, listEntity);
                        app_common_list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        common_failure_layout.setVisibility(View.GONE);
                        // The footer label is reset to tap-to-load only when the first page had
                        // entries; otherwise it keeps its earlier text.
                        app_common_list_loadmore_tv.setText("点击加载更多");
                    } else {
                        common_failure_layout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    common_failure_layout.setVisibility(View.VISIBLE);
                }
                // Clears the spinner on every success path, including empty replies and failed
                // parses.
                app_common_layout_pull.setRefreshing(false);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On HTTP failure this stops the spinner, shows the failure layout for a
                // tap-to-retry and shows a short network toast.
                app_common_layout_pull.setRefreshing(false);
                common_failure_layout.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR", s.toString());
                Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Runs as the request starts and hides any failure layout left from an earlier
                // attempt.
                common_failure_layout.setVisibility(View.GONE);
            }
        });

    }


    /**
     * pageindex is advanced before sending and stepped back on an empty page, a parse error or an
     * HTTP failure, so a retry asks for the same page. Example: with pages 1 and 2 loaded this
     * sends 3; if it fails, pageindex returns to 2 and the next tap sends 3 again.
     */
    private void addListData() {
        pageindex += 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("cid", id);
        params.addBodyParameter("year", year);
        params.addBodyParameter("month", month);
        params.addBodyParameter("pageindex", pageindex + "");
        String url = String.format(SystemConfig.URL.getColumn);
        LogUtil.e("URL", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                IndexDefaultEntity entity = new IndexDefaultEntity();
                try {

                    // New rows are appended in place to listEntity, the list the current adapter
                    // was built with, and then the adapter is notified.
                    List<IndexDefaultEntity> newList = entity.getListEntity(responseInfo.result.toString());
                    if (newList.size() > 0) {

                        for (int i = 0; i < newList.size(); i++) {
                            listEntity.add(newList.get(i));
                        }
                    } else {
                        // An empty page puts the no-more-data text in the footer and steps
                        // pageindex back, so another tap asks for the same page again.
                        app_common_list_loadmore_tv.setText("没有更多数据了....");
                        pageindex -= 1;
                    }
                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    app_common_list_loadmore_tv.setText("没有更多数据了....");
                    pageindex -= 1;
                }
                // Runs on every success path, and then the footer spinner is hidden. The label
                // keeps the text set above, or the loading text when rows were added.
                adapter.notifyDataSetChanged();
                app_common_list_loadmore_pb.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On HTTP failure the page is stepped back and the footer goes back to
                // tap-to-load, so the user can retry the same page.
                pageindex -= 1;
                app_common_list_loadmore_pb.setVisibility(View.GONE);
                app_common_list_loadmore_tv.setText("点击加载更多");
                LogUtil.e("HTTPERROR", s.toString());
                Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
