/*
 * Shows one paged list of column entries fetched by HTTP POST. Pulling down reloads page 1, and
 * pulling up appends the next page. createView inflates the layout, wires the listeners and
 * schedules the first load; setParam changes the year and month filter and reloads. Each load goes
 * through a Handler: a Runnable delayed 100 ms sends message 1, and handleMessage then runs
 * updateListData or addListData. Both requests share pageindex and listEntity, the list the
 * adapter is built on, and a row click opens NewsListActivity with that row's entry and the
 * current filter.
 */
package cn.lc.stats.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.entity.IndexDefaultEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.NewsListActivity;
import cn.lc.stats.app.ui.adapter.IndexDefaultListAdapter;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshListener;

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

public class CPDefaultView {
    private Activity activity;
    private ListView app_common_list;
    private FrameLayout common_loading_layout;
    private FrameLayout common_failure_layout;
    private View v;
    private List<IndexDefaultEntity> listEntity;
    private IndexDefaultListAdapter adapter;
    private MaterialRefreshLayout app_common_layout_pull;
    private BitmapUtils bitmapUtils;
    private Map<Integer, View> picViewList;
    private int pagesize = 10;
    /**
     * Page last requested: updateListData resets it to 1, and addListData moves it as its Javadoc
     * describes.
     */
    private int pageindex = 1;
    private int index;
    /**
     * Sent as the cid body parameter of every list request.
     */
    private String id;
    /**
     * Filter values sent with every request and passed on to NewsListActivity; they stay empty
     * until setParam is called.
     */
    private String year = "";
    private String month = "";

    public CPDefaultView(Activity ac, int index, String id) {
        this.activity = ac;
        this.index = index;
        this.id = id;
    }


    /**
     * Must run before anything touches the widgets, since initView looks them all up in v. It also
     * queues the first page load, so the returned view fills in only after the request answers.
     */
    public View createView() {
        v = this.activity.getLayoutInflater().inflate(R.layout.stats_home_index_default_list_layout, null);
        this.initView();
        return v;
    }


    private void initView() {
        bitmapUtils = BitmapHelp.getBitmapUtils(this.activity);


        picViewList = new HashMap<Integer, View>();
        app_common_layout_pull = (MaterialRefreshLayout) v.findViewById(R.id.app_common_layout_pull);

        app_common_list = (ListView) v.findViewById(R.id.app_common_list);
        common_loading_layout = (FrameLayout) v.findViewById(R.id.common_loading_layout);
        common_failure_layout = (FrameLayout) v.findViewById(R.id.common_failure_layout);

        // Pulling down reaches setOnRefresh and pulling up reaches onLoadMore through
        // pullRefreshListener.
        app_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        app_common_layout_pull.setIsOverLay(false);
        app_common_layout_pull.setWaveShow(false);
        app_common_layout_pull.setLoadMore(true);
        app_common_list.setOnItemClickListener(onItemClickListener);
        // A tap on the failure layout retries page 1 directly, without the Handler delay.
        common_failure_layout.setOnClickListener(failureClickListener);


        // Loads page 1 with the current year and month, which are empty by default.
        this.setOnRefresh();
    }


    /**
     * Replaces the filter and reloads from page 1. If the reply has entries they replace the old
     * rows; if it is empty, the failure layout is shown instead.
     */
    public void setParam(String y, String m) {
        year = y;
        month = m;
        this.setOnRefresh();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's list index comes from the tag on its title view, not from position. The
            // tag must parse as an int and fall within listEntity, or parseInt or get throws.
            TextView stats_home_index_default_tv_title = (TextView) view.findViewById(R.id.stats_home_index_default_tv_title);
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
    private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            setOnRefresh();
        }

        @Override
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            onLoadMore();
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
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            app_common_layout_pull.finishRefresh();
            common_failure_layout.setVisibility(View.GONE);
            updateListData();
        }
    };

    /**
     * Defers the reload by 100 ms. The Runnable runs on handlerRefresh's thread and sends message
     * 1, which handleMessage turns into updateListData; two calls within the delay queue two
     * loads.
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


    /**
     * Resetting pageindex first means the next load-more asks for page 2, however far paging had
     * got. Example: with pages 1 to 3 loaded, a refresh sends 1 and the next pull-up sends 2.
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
                    } else {
                        common_failure_layout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    common_failure_layout.setVisibility(View.VISIBLE);
                }
                // Ends the pull-down animation on every success path, including empty replies and
                // failed parses.
                app_common_layout_pull.finishRefresh();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On HTTP failure this stops the animation, shows the failure layout for a
                // tap-to-retry and shows a short network toast.
                app_common_layout_pull.finishRefresh();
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
     * sends 3; if it fails, pageindex returns to 2 and the next pull sends 3 again.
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
                        pageindex -= 1;
                    }

                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    pageindex -= 1;
                }
                // no adapter yet when the first page came back empty or failed
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull-up animation whether or not rows were added.
                app_common_layout_pull.finishRefreshLoadMore();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                app_common_layout_pull.finishRefreshLoadMore();
                pageindex -= 1;
                LogUtil.e("HTTPERROR", s.toString());
                Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
