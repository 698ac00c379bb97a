/*
 * Shows a list of items fetched from the server for one function id, and loads the selected item's
 * page into an embedded WebView. initView configures the WebView and calls getData, which POSTs to
 * the item-list endpoint. On success the parsed listEntity drives addItems, which builds one
 * clickable row per entry, loads the first entry and highlights it. Pull-to-refresh, the failure
 * panel and the row clicks all lead back to getData or loadUrl on the same WebView. Links inside
 * the page stay in the WebView only when their host matches one of the list entries; all other
 * links go to an external viewer.
 */
package cn.lc.stats.app.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.common.entity.WebListEntity;
import cn.lc.stats.app.common.javascript.JavaScriptManage;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.base.CustomApplication;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebListActivity extends CustomActivity {

    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;

    @ViewInject(R.id.stats_web_detail_layout_left)
    private LinearLayout stats_web_detail_layout_left;

    @ViewInject(R.id.stats_web_detail_layout_content)
    private FrameLayout stats_web_detail_layout_content;

    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;

    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;

    /**
     * The single WebView shared by every list row; each selection replaces its current page.
     */
    @ViewInject(R.id.stats_web_detail_wb_content)
    private WebView stats_web_detail_wb_content;

    @ViewInject(R.id.app_common_layout_pull)
    private PullRefreshLayout app_common_layout_pull;

    @ViewInject(R.id.stats_detail_layout_fav)
    private LinearLayout stats_detail_layout_fav;

    private Intent intent;

    private String title = "";
    private String webUrl = "";
    /**
     * Read from the "function_id" extra; sent as "id" in getData and saved as the favourite id in
     * addFav.
     */
    private String functionid = "";

    /**
     * Null until the first successful getData; isListHost returns false while it is null, so early
     * links open externally.
     */
    private List<WebListEntity> listEntity;

    private String filePath ="file:///android_asset/";

    /**
     * Exposed to page scripts under the name "Android" in initView.
     */
    private JavaScriptManage js;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_web_list_layout);
        initView();
    }

    @Override
    public void onClickSearch(View v) {
        Intent i = new Intent(WebListActivity.this, SearchActivity.class);
        startActivity(i);
    }

    private void initView() {

        // Injection must run first, because every @ViewInject field is null until this call and is
        // used just below.
        ViewUtils.inject(this);
        intent = getIntent();
        functionid = intent.getStringExtra("function_id");
        title = intent.getStringExtra("function_title");
        home_center_tv_title.setText(title);
        js = new JavaScriptManage(this, getApplicationContext());
        stats_web_detail_wb_content.addJavascriptInterface(js, "Android");
        stats_web_detail_wb_content.getSettings().setJavaScriptEnabled(true);
        stats_web_detail_wb_content.getSettings().setDefaultTextEncodingName("UTF-8");
        stats_web_detail_wb_content.setWebViewClient(webViewClient);
        stats_web_detail_wb_content.setWebChromeClient(webChromeClient);
        stats_web_detail_wb_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        stats_web_detail_wb_content.setHorizontalScrollBarEnabled(false);
        stats_web_detail_wb_content.setVerticalScrollBarEnabled(false);
        stats_web_detail_wb_content.getSettings().setUseWideViewPort(false);
        stats_web_detail_wb_content.getSettings().setLoadWithOverviewMode(false);
        stats_web_detail_wb_content.getSettings().setSupportZoom(true);
        stats_web_detail_wb_content.getSettings().setBuiltInZoomControls(false);
        stats_web_detail_wb_content.getSettings().setDisplayZoomControls(false);
        app_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        // Shows the refresh spinner before the first request; both getData callbacks clear it.
        app_common_layout_pull.setRefreshing(true);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        getData();
    }

    /**
     * Runs only after listEntity has been replaced by a successful parse.
     */
    private void bindData() {
        addItems();
        stats_detail_layout_fav.setOnClickListener(favClickListener);
    }

    private void addItems() {
        // 刷新时先清除旧的列表项
        stats_web_detail_layout_left.removeAllViews();
        for (int i = 0; i < listEntity.size(); i++) {
            stats_web_detail_layout_left.addView(createItem(i, listEntity.get(i)));
        }
        // Every page load appends "&theight=" plus this value to the entry's function URL, here
        // and in the row click handler.
        int height = 40;
        // With an empty list, get(0) throws; the caller's catch in onSuccess then shows the
        // failure panel instead of the content.
        stats_web_detail_wb_content.loadUrl(listEntity.get(0).getFunction() + "&theight=" + height);
        LogUtil.e("url", listEntity.get(0).getFunction() + "&theight=" + height);
        setCheckView(0);
    }

    private View createItem(int index, WebListEntity entity) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = getLayoutInflater().inflate(R.layout.stats_web_list_items, null);
        TextView stats_web_detail_list_title = ((TextView) view.findViewById(R.id.stats_web_detail_list_title));
        stats_web_detail_list_title.setText(entity.getItem());
        // The row's list index is stored as a string tag and parsed back in
        // checkViewOnClickListener, so rows must stay in listEntity order.
        view.setTag("" + index);
        view.setLayoutParams(lp);
        view.setOnClickListener(checkViewOnClickListener);
        return view;
    }

    private View.OnClickListener checkViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            int height = 40;
            stats_web_detail_wb_content.loadUrl(listEntity.get(index).getFunction() + "&theight=" + height);
            LogUtil.e("url", listEntity.get(index).getFunction() + "&theight=" + height);
            setCheckView(index);
        }
    };

    /**
     * Recolours every row: the row at index gets the title colour and all others the common
     * colour, so exactly one row looks selected.
     */
    private void setCheckView(int index) {
        for (int i = 0; i < stats_web_detail_layout_left.getChildCount(); i++) {
            TextView stats_web_detail_list_title = ((TextView) stats_web_detail_layout_left.getChildAt(i).findViewById(R.id.stats_web_detail_list_title));
            if (i == index) {
                stats_web_detail_list_title.setTextColor(getResources().getColor(R.color.app_base_title_color));
            } else {
                stats_web_detail_list_title.setTextColor(getResources().getColor(R.color.app_base_common_title_color_1));
            }
        }
    }

    private View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFav();
        }
    };

    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the content and the failure panel while the retry request is running; one of
            // the getData callbacks makes one of them visible again.
            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            getData();
        }
    };

    /**
     * A favourite counts as a duplicate when its title matches, whatever its id. A DbException is
     * only printed, so the user sees no toast in that case.
     */
    private void addFav() {
        FavDao dao = null;
        try {
            dao = CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            // 判断是否已经收藏过
            if (dao == null) {
                dao = new FavDao();
                dao.setTitle(title);
                dao.setFavid(functionid);
                dao.setType("weblist");
                CustomApplication.db.save(dao);
                Toast.makeText(WebListActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WebListActivity.this, "请不要重复收藏", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message code 1 triggers a fresh getData. The handler is created along with the activity, so
     * getData runs on that thread.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    getData();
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

    /**
     * Keeps the spinner on and reloads after a 100 ms delay by posting a runnable that sends
     * message 1 to handlerRefresh.
     */
    public void setOnRefresh() {
        app_common_layout_pull.setRefreshing(true);
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isListHost(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            stats_web_detail_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stats_web_detail_layout_content.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {

            // Shows the page's alert() text in a dialog that cannot be cancelled. The script stays
            // paused until the button calls result.confirm(), and returning true tells the WebView
            // not to show its own dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(WebListActivity.this).setTitle("系统提示").setMessage(message).setPositiveButton("确定", new
                    DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            alert.setCancelable(false);
            alert.create();
            alert.show();
            return true;
        }
    };

    private boolean isListHost(String url) {
        if (url == null || listEntity == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        for (WebListEntity entity : listEntity) {
            String function = entity.getFunction();
            if (function != null && host.equalsIgnoreCase(Uri.parse(function).getHost())) {
                return true;
            }
        }
        return false;
    }

    private List<String> matchHtml(String source, String element, final String attr) {
        List<String> result = new ArrayList<String>();
        String reg = "<" + element + "[^<>]*?\\s" + attr + "=['\"]?(.*?)['\"]?\\s.*?>";
        Matcher m = Pattern.compile(reg).matcher(source);
        String r = null;
        while (m.find()) {
            r = m.group(1);
            result.add(r);
        }
        return result;
    }

    /**
     * Sends SID and functionid as POST body fields. Both callbacks stop the pull-to-refresh
     * spinner, so a refresh always ends.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("id", functionid);
        String url = String.format(SystemConfig.URL.itemList);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                WebListEntity entity = new WebListEntity();
                try {
                    // Parse errors, and errors from bindData such as an empty list, land in the
                    // catch below.
                    listEntity = entity.getListEntity(responseInfo.result.toString());
                    stats_web_detail_layout_content.setVisibility(View.VISIBLE);
                    bindData();
                } catch (Exception e) {
                    e.printStackTrace();
                    stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                }
                app_common_layout_pull.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                app_common_layout_pull.setRefreshing(false);
                LogUtil.e("HTTPERROR", message.toString());
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
