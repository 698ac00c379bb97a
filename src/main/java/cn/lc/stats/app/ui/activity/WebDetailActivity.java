/*
 * Shows one web document in a WebView and lets the user mark it as a favourite. onCreate calls
 * initView, which reads the id, title and URL from the launching Intent, sets up the WebView and
 * its two JavaScript bridges, then calls bindData to load the page and statsFav to set the
 * favourite icon. The WebViewClient switches between the loading, content and failure layers as
 * the page loads. Tapping the failure layer calls getData, which posts to the item-list service
 * and, on success, calls bindData again to reload the page. Favourites are stored in
 * CustomApplication.db and matched by title.
 */
package cn.lc.stats.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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
import cn.lc.stats.app.common.entity.WebListEntity;
import cn.lc.stats.app.common.javascript.JavaScriptManage;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.base.CustomApplication;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;
import cn.lc.stats.app.ui.jsimp.JSImgClick;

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

public class WebDetailActivity extends CustomActivity {

	/**
	 * Bridge exposed to page scripts as the global "Android"; it is created with both this
	 * activity and the application context.
	 */
	private JavaScriptManage js;
	@ViewInject(R.id.stats_web_detail_wb_content)
	private WebView stats_web_detail_wb_content;
	@ViewInject(R.id.stats_common_layout_loading)
	private FrameLayout stats_common_layout_loading;
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;
	@ViewInject(R.id.stats_commond_layout_loading_pb)
	private ProgressWheel stats_commond_layout_loading_pb;
	@ViewInject(R.id.stats_web_detail_layout_content)
	private FrameLayout stats_web_detail_layout_content;
	@ViewInject(R.id.home_center_tv_title)
	private TextView home_center_tv_title;
	@ViewInject(R.id.stats_detail_layout_fav)
	private LinearLayout stats_detail_layout_fav;
	@ViewInject(R.id.img_fav)
	private ImageView img_fav;
	/**
	 * Filled from the launching Intent in initView and used as the lookup key for the favourite
	 * record, so two documents with the same title share one record.
	 */
	private String title = "";
	private String webUrl = "";
	private Intent intent;
	private String functionid = "";
	private String filePath = "file:///android_asset/";
	/**
	 * Set from the item-list response in getData.
	 */
	private List<WebListEntity> listEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_web_detail_layout);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		intent = getIntent();
		// The three extras "function_id", "function_title" and "function_url" are read once here;
		// a missing extra leaves the field null.
		functionid = intent.getStringExtra("function_id");
		title = intent.getStringExtra("function_title");
		webUrl = intent.getStringExtra("function_url");
		home_center_tv_title.setText(title);
		js = new JavaScriptManage(this, getApplicationContext());
		// JavaScript is enabled after the bridge is added but before any page loads, so the page
		// sees "Android" from its first script.
		stats_web_detail_wb_content.addJavascriptInterface(js, "Android");
		stats_web_detail_wb_content.getSettings().setJavaScriptEnabled(true);
		stats_web_detail_wb_content.getSettings().setDefaultTextEncodingName(
				"UTF-8");
		stats_web_detail_wb_content.setWebViewClient(webViewClient);
		stats_web_detail_wb_content.setWebChromeClient(webChromeClient);
		stats_web_detail_wb_content
				.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		stats_web_detail_wb_content.setHorizontalScrollBarEnabled(false);
		stats_web_detail_wb_content.setVerticalScrollBarEnabled(false);
		stats_web_detail_wb_content.getSettings().setUseWideViewPort(false);
		stats_web_detail_wb_content.getSettings().setLoadWithOverviewMode(false);
		stats_web_detail_wb_content.getSettings().setSupportZoom(true);
		stats_web_detail_wb_content.getSettings().setBuiltInZoomControls(false);
		stats_web_detail_wb_content.getSettings().setDisplayZoomControls(false);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
		// 增加点击图片之后的监听 js注入
		stats_web_detail_wb_content.addJavascriptInterface(new JSImgClick(this),
				"IMGCLICK");

		// 触摸事件交给手势检测处理
		stats_web_detail_wb_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector's result decides whether the WebView still gets the event
				// itself: returning true consumes the touch.
				return mgd.onTouchEvent(event);
			}
		});
		// bindData must run after the WebView is configured so that the text zoom and clients
		// apply to the first load.
		bindData();
		statsFav();

	}

	private void bindData() {
		// The loading layer is shown before loadUrl; onPageFinished or onReceivedError hides it
		// again.
		stats_common_layout_loading.setVisibility(View.VISIBLE);
		setFont();
		stats_detail_layout_fav.setOnClickListener(favClickListener);
		LogUtil.e("web-SID", webUrl);
		// The session id comes from shared preferences under "SID" and is appended as the query
		// string, so webUrl is expected to carry no query of its own.
		stats_web_detail_wb_content.loadUrl(webUrl+"?SID="+SystemUtils.getSharedPreferences(this, "SID"));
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
            // Content is hidden and the failure layer removed before the retry, so onPageFinished
            // can show content again once the reload succeeds.
            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            getData();
        }
    };

	/**
	 * Maps the stored size index to a text zoom percentage: "0" gives 80, "1" gives 100, "2" gives
	 * 120, and any other value gives 100. When nothing is stored (null), the WebView keeps its
	 * current zoom.
	 */
	private void setFont() {
		String fontSize = SystemUtils.getSharedPreferences(this, "sizeindex");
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

	/**
	 * Sets the icon only; a DbException is printed and leaves the icon as laid out.
	 */
	private void statsFav() {
		try {
			FavDao favDao = CustomApplication.db.findFirst(Selector
					.from(FavDao.class).where("title", "=", title));
			if (favDao == null) {

				img_fav.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_fav));
			} else {
				img_fav.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_fav_active));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the favourite. If no record has this title, it saves one with type "doc" and the
	 * original Intent URL, without the SID query. Otherwise it deletes the found record. The icon
	 * and toast follow each branch.
	 */
	private void addFav() {
		try {
			FavDao favDao = CustomApplication.db.findFirst(Selector
					.from(FavDao.class).where("title", "=", title));
			if (favDao == null) {
				FavDao dao = new FavDao();
				dao.setTitle(title);
				dao.setFavid(functionid);
				dao.setUrl(intent.getStringExtra("function_url"));
				dao.setType("doc");
				CustomApplication.db.save(dao);
				Toast.makeText(WebDetailActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
				img_fav.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_fav_active));
			} else {
				CustomApplication.db.delete(favDao);
				img_fav.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_fav));
				Toast.makeText(WebDetailActivity.this, "取消收藏",
						Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the page follows goes through SystemUtils.openLink along with the
			// original webUrl. Returning true stops the WebView from loading the URL itself.
			SystemUtils.openLink(WebDetailActivity.this, view, url, webUrl);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Showing the failure layer here also stops onPageFinished, which still fires
			// afterwards, from revealing the content.
			stats_common_layout_loading.setVisibility(View.GONE);
			stats_web_detail_layout_content.setVisibility(View.GONE);
			stats_common_layout_failure.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stats_common_layout_loading.setVisibility(View.GONE);
			// Content is shown only when no error was reported; the failure layer stays visible
			// until the user taps it.
			if (stats_common_layout_failure.getVisibility() != View.VISIBLE) {
				stats_web_detail_layout_content.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			stats_common_layout_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		// 覆写web alert事件，用自定义对话框显示
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The dialog cannot be cancelled, so its button is the only way out, and it always
			// confirms the JsResult. Returning true tells the WebView the alert was handled, so it
			// shows no default dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(
					WebDetailActivity.this)
					.setTitle("系统提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			alert.setCancelable(false);
			alert.create();
			alert.show();
			return true;
		}
	};

	/**
	 * Waits 100 ms, then sends message 1 to handlerRefresh, which runs getData on the handler's
	 * thread.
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
	 * The Handler is built with no Looper argument, so it binds to the thread that creates the
	 * activity.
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
	/**
	 * A pull-to-refresh gesture leads through setOnRefresh to the same getData reload.
	 */
	private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			setOnRefresh();
		}
	};

	/**
	 * 
	 * @param html
	 *            html源码
	 * @param element
	 *            要解析的标签名
	 * @param attr
	 *            要解析标签的属性
	 * 
	 * @return 属性attr列表
	 */
	private List<String> matchHtml(String html, String element, String attr) {
		List<String> matchStrList = new ArrayList<String>(); // 所有匹配到的属性值列表
		// 匹配指定标签属性的正则表达式
		String regexImgAttr = "<" + element + "[^<>]*?\\s" + attr
				+ "=['\"]?(.*?)['\"]?\\s.*?>";

		Matcher matcherImgTag = Pattern.compile(regexImgAttr).matcher(html);
		while (matcherImgTag.find()) {
			String str = matcherImgTag.group(1);
			matchStrList.add(str);
		}

		return matchStrList;
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the session id from SystemConfig.SID, not the "SID" shared preference that
		// bindData appends to the page URL.
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("id", functionid);

		String url = String.format(SystemConfig.URL.itemList);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtil.e("json", responseInfo.result.toString());
						WebListEntity entity = new WebListEntity();
						try {
							// A parse error is caught below, so a malformed response shows the
							// failure layer the same way a network error does.
							listEntity = entity.getListEntity(responseInfo.result.toString());
							stats_web_detail_layout_content
									.setVisibility(View.VISIBLE);
							// On success the page is loaded again through bindData, which also
							// shows the loading layer and reapplies the font size.
							bindData();
						} catch (Exception e) {
							e.printStackTrace();
							stats_web_detail_layout_content
									.setVisibility(View.INVISIBLE);
							stats_common_layout_failure
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Content is hidden and the failure layer shown again, so the user can tap
						// it to retry.
						stats_web_detail_layout_content
								.setVisibility(View.INVISIBLE);
						stats_common_layout_failure
								.setVisibility(View.VISIBLE);
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(
								getApplicationContext(),
								"网络不给力",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
