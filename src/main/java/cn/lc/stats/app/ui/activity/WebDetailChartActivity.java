/*
 * Shows a chart screen built from two WebViews. A POST to the URL from the launching Intent
 * returns a description that WebChartEntity parses; the main view then loads the entity's primary
 * URL, and three function tabs each load one of its secondary URLs into a second view that
 * temporarily replaces the first. The HTTP callbacks and the shared WebViewClient switch between
 * the loading, content and failure layouts, and tapping the failure layout repeats the request. A
 * favourite toggle stores or removes a FavDao row keyed by the page title.
 */
package cn.lc.stats.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.common.entity.WebChartEntity;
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

public class WebDetailChartActivity extends CustomActivity {

    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_detail_layout_fav)
    private LinearLayout stats_detail_layout_fav;
    @ViewInject(R.id.stats_web_detail_wb_content)
    private WebView stats_web_detail_wb_content;
    @ViewInject(R.id.stats_web_detail_wb_content2)
    private WebView stats_web_detail_wb_content2;
    @ViewInject(R.id.stats_common_layout_loading)
    private FrameLayout stats_common_layout_loading;
    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_web_detail_layout_content)
    private FrameLayout stats_web_detail_layout_content;


    @ViewInject(R.id.stats_web_detail_function_1)
    private FrameLayout stats_web_detail_function_1;
    @ViewInject(R.id.stats_web_detail_function_2)
    private FrameLayout stats_web_detail_function_2;
    @ViewInject(R.id.stats_web_detail_function_3)
    private FrameLayout stats_web_detail_function_3;

    @ViewInject(R.id.stats_web_detail_function_img_1)
    private ImageView stats_web_detail_function_img_1;
    @ViewInject(R.id.stats_web_detail_function_img_2)
    private ImageView stats_web_detail_function_img_2;
    @ViewInject(R.id.stats_web_detail_function_img_3)
    private ImageView stats_web_detail_function_img_3;

    @ViewInject(R.id.img_fav)
    private ImageView img_fav;

    /**
     * Stays null until getData's onSuccess assigns it; bindData and checkView dereference it, and
     * the tab listeners that lead to checkView are only attached inside bindData.
     */
    private WebChartEntity entity;

    @ViewInject(R.id.stats_web_detail_layout_uparrow)
    private LinearLayout stats_web_detail_layout_uparrow;

    /**
     * title, webUrl, function_url and functionid are overwritten in initView by Intent extras, and
     * getStringExtra returns null for a missing extra, so the empty defaults do not survive. title
     * is the favourites key and webUrl is the POST target of getData.
     */
    private String title = "";
    private String webUrl = "";
    private String function_url = "";
    private String functionid = "";

    private Intent intent;

    private String filePath = "file:///android_asset/";

    /**
     * One instance is registered on both WebViews under the same name, so scripts in either page
     * reach the same Java object and its state.
     */
    private JavaScriptManage js;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because ViewUtils.inject looks up the annotated
        // ids in the content view.
        setContentView(R.layout.stats_web_detail_chart_layout);
        initView();
    }

    /**
     * 初始化参数
     */
    private void initView() {
        // Must run first: every @ViewInject field is null until this call fills it.
        ViewUtils.inject(this);
        intent = getIntent();
        functionid = intent.getStringExtra("function_id");
        title = intent.getStringExtra("function_title");
        webUrl = intent.getStringExtra("function_url");
        function_url = intent.getStringExtra("function_url");

        home_center_tv_title.setText(title);
        js = new JavaScriptManage(this,getApplicationContext());

        // Page scripts reach this object as window.Android once JavaScript is enabled on the next
        // line.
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
        // Zoom is allowed, but with built-in and on-screen controls both off the page itself
        // decides how zoom is applied.
        stats_web_detail_wb_content.getSettings().setSupportZoom(true);
        stats_web_detail_wb_content.getSettings().setBuiltInZoomControls(false);
        stats_web_detail_wb_content.getSettings().setDisplayZoomControls(false);

        stats_common_layout_failure.setOnClickListener(failureClickListener);
        // The overlay stays up until onPageFinished, onReceivedError or a failure branch in
        // getData hides it.
        stats_common_layout_loading.setVisibility(View.VISIBLE);

        // Returning true consumes the long press, so the WebView's own selection or context menu
        // never appears.
        stats_web_detail_wb_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The up arrow only appears while the second WebView is shown; checkView shows it and
        // upClickListener hides it again.
        stats_web_detail_layout_uparrow.setVisibility(View.GONE);
        stats_web_detail_layout_uparrow.setOnClickListener(upClickListener);

        // Both views get their clients before getData starts any load, so every page load goes
        // through the same callbacks.
        initWebView2();
        getData();
        statsFav();
    }

    /**
     * 初始化WebView2
     */
    private void initWebView2() {

        // Starts hidden; checkView is the only place that makes it visible.
        stats_web_detail_wb_content2.setVisibility(View.GONE);
        stats_web_detail_wb_content2.addJavascriptInterface(js, "Android");
        stats_web_detail_wb_content2.getSettings().setJavaScriptEnabled(true);
        stats_web_detail_wb_content2.getSettings().setDefaultTextEncodingName("UTF-8");
        stats_web_detail_wb_content2.setWebViewClient(webViewClient);
        stats_web_detail_wb_content2.setWebChromeClient(webChromeClient);
        stats_web_detail_wb_content2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        stats_web_detail_wb_content2.setHorizontalScrollBarEnabled(false);
        stats_web_detail_wb_content2.setVerticalScrollBarEnabled(false);
        stats_web_detail_wb_content2.getSettings().setUseWideViewPort(false);
        stats_web_detail_wb_content2.getSettings().setLoadWithOverviewMode(false);
        stats_web_detail_wb_content2.getSettings().setSupportZoom(true);
        stats_web_detail_wb_content2.getSettings().setBuiltInZoomControls(false);
        stats_web_detail_wb_content2.getSettings().setDisplayZoomControls(false);

        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_loading.setVisibility(View.VISIBLE);

        stats_web_detail_wb_content2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * 控件隐藏click
     */
    private View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Undoes checkView: the second view is hidden, the main view returns, and all three
            // icons go back to their unselected drawables.
            stats_web_detail_wb_content2.setVisibility(View.GONE);
            stats_web_detail_wb_content.setVisibility(View.VISIBLE);
            stats_web_detail_layout_uparrow.setVisibility(View.GONE);
            stats_web_detail_function_img_1.setImageResource(R.drawable.stats_web_detail_ufunction_1);
            stats_web_detail_function_img_2.setImageResource(R.drawable.stats_web_detail_ufunction_2);
            stats_web_detail_function_img_3.setImageResource(R.drawable.stats_web_detail_ufunction_3);
        }
    };


    /**
     * 初始化绑定数据
     */
    private void bindData() {
        LogUtil.e("url", webUrl);
        // Reached only from onSuccess after entity is parsed; the overlay is shown again because a
        // retry from the failure layout does not show it.
        stats_common_layout_loading.setVisibility(View.VISIBLE);
        // Called before loadUrl so the text zoom is already set when the page renders.
        setFont();
        stats_detail_layout_fav.setOnClickListener(favClickListener);
        // The SID is read from shared preferences and appended with "?", so the entity URL is
        // expected to carry no query string of its own. The POST in getData sends SystemConfig.SID
        // instead.
        stats_web_detail_wb_content.loadUrl(entity.getUrl() + "?SID=" + SystemUtils.getSharedPreferences(WebDetailChartActivity.this, "SID"));
        //设置Button
        stats_web_detail_function_1.setTag(0);
        stats_web_detail_function_2.setTag(1);
        stats_web_detail_function_3.setTag(2);
        stats_web_detail_function_1.setOnClickListener(functionClickListener);
        stats_web_detail_function_2.setOnClickListener(functionClickListener);
        stats_web_detail_function_3.setOnClickListener(functionClickListener);
        stats_web_detail_function_img_1.setImageResource(R.drawable.stats_web_detail_ufunction_1);
        stats_web_detail_function_img_2.setImageResource(R.drawable.stats_web_detail_ufunction_2);
        stats_web_detail_function_img_3.setImageResource(R.drawable.stats_web_detail_ufunction_3);
    }

    /**
     * 显示隐藏的布局
     */
    private void checkView(int index) {
        stats_web_detail_wb_content2.setVisibility(View.VISIBLE);
        stats_web_detail_wb_content.setVisibility(View.GONE);
        stats_web_detail_layout_uparrow.setVisibility(View.VISIBLE);
        switch (index) {
            case 0:
                stats_web_detail_function_img_1.setImageResource(R.drawable.stats_web_detail_function_1);
                stats_web_detail_function_img_2.setImageResource(R.drawable.stats_web_detail_ufunction_2);
                stats_web_detail_function_img_3.setImageResource(R.drawable.stats_web_detail_ufunction_3);
                LogUtil.e("url", entity.getUrl1());
                stats_web_detail_wb_content2.loadUrl(entity.getUrl1() + "?SID=" + SystemUtils.getSharedPreferences(WebDetailChartActivity.this, "SID"));
                break;
            case 1:
                stats_web_detail_function_img_1.setImageResource(R.drawable.stats_web_detail_ufunction_1);
                stats_web_detail_function_img_2.setImageResource(R.drawable.stats_web_detail_function_2);
                stats_web_detail_function_img_3.setImageResource(R.drawable.stats_web_detail_ufunction_3);
                LogUtil.e("url", entity.getUrl2());
                stats_web_detail_wb_content2.loadUrl(entity.getUrl2() + "?SID=" + SystemUtils.getSharedPreferences(WebDetailChartActivity.this, "SID"));
                break;
            case 2:
                stats_web_detail_function_img_1.setImageResource(R.drawable.stats_web_detail_ufunction_1);
                stats_web_detail_function_img_2.setImageResource(R.drawable.stats_web_detail_ufunction_2);
                stats_web_detail_function_img_3.setImageResource(R.drawable.stats_web_detail_function_3);
                LogUtil.e("url", entity.getUrl3());
                stats_web_detail_wb_content2.loadUrl(entity.getUrl3() + "?SID=" + SystemUtils.getSharedPreferences(WebDetailChartActivity.this, "SID"));
                break;
        }
    }


    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the three views tagged in bindData use this listener, so getTag is always set
            // here; the Integer tag is turned back into an int through its string form.
            int index = Integer.parseInt(v.getTag().toString());
            checkView(index);
        }
    };

    /**
     * 收藏按钮click
     */
    private View.OnClickListener favClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addFav();
        }
    };


    /**
     * 加载失败
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the content and failure layouts before retrying; the loading overlay is only
            // shown again when a successful response reaches bindData.
            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            getData();
        }
    };


    /**
     * Maps the stored "sizeindex" of "0", "1" or "2" to a text zoom of 80, 100 or 120 percent,
     * with any other value giving 100. When the preference is null nothing changes. Only the main
     * WebView is adjusted; the second keeps its default zoom.
     */
    private void setFont() {
        String fontSize = SystemUtils.getSharedPreferences(WebDetailChartActivity.this, "sizeindex");
        if (fontSize != null) {
            if (fontSize.equals("0")) {
                stats_web_detail_wb_content.getSettings().setTextZoom(80);
            } else if (fontSize.equals("1")) {
                stats_web_detail_wb_content.getSettings().setTextZoom(100);
            } else if (fontSize.equals("2")) {
                stats_web_detail_wb_content.getSettings().setTextZoom(120);
            } else {
                stats_web_detail_wb_content.getSettings().setTextZoom(100);
            }
        }
    }


    private void statsFav() {
        try {
            // Finds a favourite by exact title match; the first row found decides the icon.
            FavDao favDao = CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (favDao == null) {
                img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav));
            } else {
                img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_active));
            }
        } catch (DbException e) {
            // On a database error the icon keeps whatever drawable the layout gave it.
            e.printStackTrace();
        }
    }

    /**
     * Toggles the favourite. With no row for this title it inserts one holding the title, function
     * id, the Intent's URL and the type "chart"; otherwise it deletes the found row. Because the
     * title is the key, two charts with the same title share one favourite.
     */
    private void addFav() {
        try {
            FavDao favDao = CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (favDao == null) {
                FavDao dao = new FavDao();
                dao.setTitle(title);
                dao.setFavid(functionid);
                // Stores the Intent's request URL, which getData POSTs to, not the chart page URL
                // from entity.
                dao.setUrl(intent.getStringExtra("function_url"));
                dao.setType("chart");
                CustomApplication.db.save(dao);
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_active));
            } else {
                CustomApplication.db.delete(favDao);
                img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav));
                Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only what == 1 by calling getData; other codes are ignored. Created as a field, it
     * is bound to the thread that constructs the activity.
     */
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(android.os.Message msg) {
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
     * Waits about 100 ms, then sends a what = 1 message, so getData runs through handlerRefresh
     * rather than directly inside the refresh callback.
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
     * WebViewClient
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // Both views share this client, so every navigation from either page is handed to
        // SystemUtils.openLink together with webUrl. Returning true stops the WebView from loading
        // the link itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SystemUtils.openLink(WebDetailChartActivity.this, view, url, webUrl);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error in either view swaps to the failure layout, whose click listener retries
            // getData.
            stats_common_layout_loading.setVisibility(View.GONE);
            stats_web_detail_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stats_common_layout_loading.setVisibility(View.GONE);
            // The failure check keeps the content hidden when onPageFinished follows
            // onReceivedError for the same load.
            if (stats_common_layout_failure.getVisibility() != View.VISIBLE) {
                stats_web_detail_layout_content.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    /**
     * WebChromeClient
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Replaces the browser alert with a native dialog; the page's script waits until
            // result.confirm is called.
            AlertDialog.Builder alert = new AlertDialog.Builder(WebDetailChartActivity.this).setTitle("系统提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Not cancelable, so the only way out is the button, which always confirms the result
            // and lets the page continue.
            alert.setCancelable(false);
            alert.create();
            alert.show();
            // Returning true tells the WebView the alert was handled, so it shows no dialog of its
            // own.
            return true;
        }
    };


    /**
     * Collects the attr values of every element tag in source. The attribute must follow
     * whitespace, and the value must be followed by whitespace. Example: for <img src="a.png"
     * alt="x"> with img and src, group 1 is a.png; for <img src="a.png"> there is no whitespace
     * before '>' so nothing matches.
     */
    private List<String> matchHtml(String source, String element, String attr) {
        List<String> result = new ArrayList<String>();
        String reg = "<" + element + "[^<>]*?\\s" + attr + "=['\"]?(.*?)['\"]?\\s.*?>";
        Matcher m = Pattern.compile(reg).matcher(source);
        while (m.find()) {
            String r = m.group(1);
            result.add(r);
        }
        return result;
    }

    /**
     * 根据功能URL取得数据
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The session id goes in the POST body from SystemConfig.SID, while the page URLs built in
        // bindData and checkView take it from shared preferences.
        params.addBodyParameter("SID", SystemConfig.SID);
        String url = webUrl;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                // If getEntity throws, entity is left as this empty object and bindData is not
                // reached.
                entity = new WebChartEntity();
                try {
                    entity = entity.getEntity(responseInfo.result.toString());
                    // The content layout is shown before bindData starts the page load; the
                    // loading overlay covers it until onPageFinished.
                    stats_web_detail_layout_content.setVisibility(View.VISIBLE);
                    bindData();
                } catch (Exception e) {
                    e.printStackTrace();
                    stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    stats_common_layout_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Same end state as a parse failure in onSuccess: content hidden, failure shown so
                // a tap can retry, and loading hidden.
                stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_layout_loading.setVisibility(View.GONE);
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
