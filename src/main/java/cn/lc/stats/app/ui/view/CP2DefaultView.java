/*
 * Builds and drives one paged list page. createView inflates the layout, and initView wires the
 * listeners, shows the spinner and schedules the first refresh. Refresh and load-more both go
 * through a post delayed by 100 ms that sends what=1 to a Handler, which then runs updateListData
 * or addListData. Those methods POST SID, cid, year, month and pageindex to
 * SystemConfig.URL.getColumn and parse the reply with IndexDefaultEntity.getListEntity. The
 * callbacks share listEntity, adapter and pageindex and use the views found in initView, so
 * createView must be called before setParam or any refresh.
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
import cn.lc.stats.app.ui.custom.swipyrefresh.SwipyRefreshLayout;
import cn.lc.stats.app.ui.custom.swipyrefresh.SwipyRefreshLayoutDirection;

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

public class CP2DefaultView {

  private Activity activity;

  private View rootView;

  private BitmapUtils bitmapUtils;

  // UI组件
  private SwipyRefreshLayout app_common_layout_pull; // 拉动刷新

  private ListView app_common_list; // 列表view

  private FrameLayout common_loading_layout; // 读取

  private FrameLayout common_failure_layout; // 网络错误

  /**
   * Replaced as a whole by each refresh whose reply parses, and appended to by load-more. It stays
   * null until the first refresh parses, and item clicks index into it.
   */
  private List<IndexDefaultEntity> listEntity;

  /**
   * Recreated on each non-empty refresh and null until then; addListData checks for that.
   */
  private IndexDefaultListAdapter adapter;

  private int pagesize = 10;

  /**
   * Reset to 1 by a refresh. A load-more increments it before sending and decrements it when the
   * request fails, parsing throws or the page is empty.
   */
  private int pageindex = 1;

  private Map<Integer, View> picViewList;

  private int index;

  /**
   * Sent as the cid parameter of every request.
   */
  private String id;

  /**
   * Year and month start empty and are set by setParam. Both are sent with each request and passed
   * on to NewsListActivity when an item is clicked.
   */
  private String year = "";

  private String month = "";

  public CP2DefaultView(Activity ac, int index, String id) {
    this.activity = ac;
    this.index = index;
    this.id = id;
  }

  public View createView() {
    // Inflated with a null parent, so the caller decides where to attach the returned view.
    this.rootView = this.activity.getLayoutInflater().inflate(R.layout.stats_home_index_default_list_layout, null);
    initView();
    return this.rootView;
  }

  /**
   * 初始化视图
   */
  private void initView() {

    this.bitmapUtils = BitmapHelp.getBitmapUtils(this.activity);
    this.picViewList = new HashMap<Integer, View>();
    this.app_common_layout_pull = (SwipyRefreshLayout) this.rootView.findViewById(R.id.app_common_layout_pull);
    this.app_common_list = (ListView) this.rootView.findViewById(R.id.app_common_list);
    this.common_loading_layout = (FrameLayout) this.rootView.findViewById(R.id.common_loading_layout);
    this.common_failure_layout = (FrameLayout) this.rootView.findViewById(R.id.common_failure_layout);
    this.app_common_layout_pull.setOnRefreshListener(this.pullRefreshListener);
    this.app_common_list.setOnItemClickListener(this.onItemClickListener);
    this.common_failure_layout.setOnClickListener(this.failureClickListener);
    // Turns the spinner on before the first load so it shows while the initial request runs.
    this.app_common_layout_pull.setRefreshing(true);
    setOnRefresh();
  }

  public void setParam(String y, String m) {
    this.year = y;
    this.month = m;
    // Starts a fresh page-1 load with the new year and month.
    setOnRefresh();
  }

  // 列表项点击事件
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      TextView stats_home_index_default_tv_title = (TextView) view.findViewById(R.id.stats_home_index_default_tv_title);
      // The row is found from the integer tag on its title view, not from the position argument,
      // and that number indexes listEntity.
      int index = Integer.parseInt(stats_home_index_default_tv_title.getTag().toString());
      Intent i = new Intent(CP2DefaultView.this.activity, NewsListActivity.class);
      i.putExtra("function_id", CP2DefaultView.this.listEntity.get(index).getId());
      i.putExtra("function_title", CP2DefaultView.this.listEntity.get(index).getTitle());
      i.putExtra("function_year", CP2DefaultView.this.year);
      i.putExtra("function_month", CP2DefaultView.this.month);
      i.putExtra("ft", CP2DefaultView.this.listEntity.get(index).getFt());
      CP2DefaultView.this.activity.startActivity(i);
    }
  };

  // 下拉，获取最新列表数据 Handler
  private Handler handlerRefresh = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Only what=1 is handled. The Handler is bound to the Looper of the thread that constructs
      // this object, so the requests start on that thread.
      switch (msg.what) {
        case 1:
          updateListData();
          break;
      }
    }
  };

  // 上拉，加载更多 Handler
  private Handler handlerLoadMore = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          addListData();
          break;
      }
    }
  };

  // 列表下拉刷新listener
  private SwipyRefreshLayout.OnRefreshListener pullRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
      // TOP runs a full refresh and BOTTOM loads the next page; BOTH or any other direction does
      // nothing.
      if (direction == SwipyRefreshLayoutDirection.TOP) {
        setOnRefresh();
      } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
        onLoadMore();
      }
    }
  };

  private View.OnClickListener failureClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      CP2DefaultView.this.app_common_layout_pull.setRefreshing(true);
      CP2DefaultView.this.common_failure_layout.setVisibility(View.GONE);
      // Calls updateListData directly, without the 100 ms delay that setOnRefresh adds.
      updateListData();
    }
  };

  /**
   * 初始化页面数据
   */
  public void setOnRefresh() {
    // Posts a runnable to run 100 ms later, which only sends what=1 to the same handler. The
    // request therefore starts on that handler's thread after a short delay, and several calls in
    // quick succession each start their own request.
    this.handlerRefresh.postDelayed(new Runnable() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        CP2DefaultView.this.handlerRefresh.sendMessage(message);
      }
    }, 100);
  }

  /**
   * 加载更多
   */
  public void onLoadMore() {
    // The same delayed hand-off as setOnRefresh but to handlerLoadMore, so each call fetches one
    // more page.
    this.handlerLoadMore.postDelayed(new Runnable() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        CP2DefaultView.this.handlerLoadMore.sendMessage(message);
      }
    }, 100);
  }

  /**
   * 更新列表数据
   */
  private void updateListData() {
    // Always asks for page 1, which also resets the counter that load-more continues from.
    this.pageindex = 1;
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("SID", SystemConfig.SID);
    params.addBodyParameter("cid", this.id);
    params.addBodyParameter("year", this.year);
    params.addBodyParameter("month", this.month);
    params.addBodyParameter("pageindex", "" + (this.pageindex));
    String url = String.format(SystemConfig.URL.getColumn);
    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
      @Override
      public void onFailure(HttpException exception, String message) {
        CP2DefaultView.this.app_common_layout_pull.setRefreshing(false);
        // On a network failure the spinner stops and the failure panel is shown; tapping that
        // panel retries the load.
        CP2DefaultView.this.common_failure_layout.setVisibility(View.VISIBLE);
        LogUtil.e("HTTPERROR", message.toString());
        Toast.makeText(CP2DefaultView.this.activity, "网络不给力", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onStart() {
        // Hides any failure panel left from an earlier failed attempt as the request begins.
        CP2DefaultView.this.common_failure_layout.setVisibility(View.GONE);
      }

      @Override
      public void onSuccess(ResponseInfo<Object> responseInfo) {
        LogUtil.e("json", responseInfo.result.toString());
        IndexDefaultEntity entity = new IndexDefaultEntity();
        try {
          // The parsed list replaces listEntity. A non-empty list gets a new adapter, while an
          // empty one only shows the failure panel.
          CP2DefaultView.this.listEntity = entity.getListEntity(responseInfo.result.toString());
          if (CP2DefaultView.this.listEntity.size() > 0) {
            CP2DefaultView.this.adapter = new IndexDefaultListAdapter(CP2DefaultView.this.activity, CP2DefaultView.this.activity,
                    CP2DefaultView.this.listEntity);
            CP2DefaultView.this.app_common_list.setAdapter(CP2DefaultView.this.adapter);
            CP2DefaultView.this.adapter.notifyDataSetChanged();
            CP2DefaultView.this.common_failure_layout.setVisibility(View.GONE);
          } else {
            CP2DefaultView.this.common_failure_layout.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          // A parse or adapter error also shows the failure panel, and in every case the spinner
          // is turned off afterwards.
          e.printStackTrace();
          LogUtil.e("error", e.toString());
          CP2DefaultView.this.common_failure_layout.setVisibility(View.VISIBLE);
        }
        CP2DefaultView.this.app_common_layout_pull.setRefreshing(false);
      }
    });
  }

  /**
   * 添加列表数据
   */
  private void addListData() {
    // Incremented before the request so that the next page is asked for, and each failure path
    // below undoes it. For example, with pageindex at 2 a load-more sends 3; if page 3 comes back
    // empty, the counter drops back to 2, so the next pull asks for 3 again.
    this.pageindex++;
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("SID", SystemConfig.SID);
    params.addBodyParameter("cid", this.id);
    params.addBodyParameter("year", this.year);
    params.addBodyParameter("month", this.month);
    params.addBodyParameter("pageindex", "" + (this.pageindex));
    String url = String.format(SystemConfig.URL.getColumn);
    LogUtil.e("URL", url);
    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
      @Override
      public void onFailure(HttpException exception, String message) {
        CP2DefaultView.this.app_common_layout_pull.setRefreshing(false);
        // Rolls back the increment so that a retry asks for the same page.
        CP2DefaultView.this.pageindex--;
        LogUtil.e("HTTPERROR", message.toString());
        Toast.makeText(CP2DefaultView.this.activity, "网络不给力", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess(ResponseInfo<Object> responseInfo) {
        LogUtil.e("json", responseInfo.result.toString());
        IndexDefaultEntity entity = new IndexDefaultEntity();
        try {
          List<IndexDefaultEntity> items = entity.getListEntity(responseInfo.result.toString());
          if (items.size() > 0) {
            // New items are appended one by one to the existing listEntity rather than replacing
            // it.
            for (int i = 0; i < items.size(); i++) {
              CP2DefaultView.this.listEntity.add(items.get(i));
            }
          } else {
            CP2DefaultView.this.pageindex--;
          }
        } catch (Exception e) {
          LogUtil.e("HTTPERROR", e.toString());
          CP2DefaultView.this.pageindex--;
        }
        // 首次加载失败或为空时尚无适配器
        if (CP2DefaultView.this.adapter != null) {
          CP2DefaultView.this.adapter.notifyDataSetChanged();
        }
        // The spinner stops on every success outcome, including empty pages and parse errors.
        CP2DefaultView.this.app_common_layout_pull.setRefreshing(false);
      }
    });
  }

}
