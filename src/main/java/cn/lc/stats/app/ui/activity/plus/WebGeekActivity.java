/*
 * Hosts a WebView that loads the SystemConfig.URL.addUser page with the session SID appended,
 * framed by loading, failure and content layouts. onCreate sets the layout and calls initView,
 * which injects the annotated views, registers the "Android" and "IMGCLICK" script bridges,
 * installs both clients and then calls bindData to start the load. The WebViewClient switches
 * between the three frames as the page starts, fails or finishes, and hands every link the page
 * follows to SystemUtils.openLink. The WebChromeClient turns page alert() calls into native
 * dialogs.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.javascript.JavaScriptManage;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.jsimp.JSImgClick;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户添加界面
 */
public class WebGeekActivity extends CustomActivity {

	@ViewInject(R.id.home_center_tv_title)
	private TextView home_center_tv_title;// 顶部标题

	// 公共控制内容
	@ViewInject(R.id.stats_common_layout_loading)
	private FrameLayout stats_common_layout_loading;
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;

	// 内容部分
	@ViewInject(R.id.stats_web_detail_layout_content)
	private FrameLayout stats_web_detail_layout_content;

	@ViewInject(R.id.stats_web_detail_wb_content)
	private WebView stats_web_detail_wb_content;// 内容

	// 收藏按钮
	@ViewInject(R.id.stats_detail_layout_fav)
	private LinearLayout stats_detail_layout_fav;

	private JavaScriptManage js;// js管理类

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation the page starts goes to SystemUtils.openLink together with the view
			// and the base page URL; returning true stops the WebView from loading the URL itself.
			SystemUtils.openLink(WebGeekActivity.this, view, url, SystemConfig.URL.addUser);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Error path: the failure frame shown here is what onPageFinished checks, and nothing
			// in this class hides it again.
			stats_common_layout_loading.setVisibility(View.GONE);
			stats_web_detail_layout_content.setVisibility(View.GONE);
			stats_common_layout_failure.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stats_common_layout_loading.setVisibility(View.GONE);
			// onPageFinished also runs after a failed load, so content is revealed only when no
			// error has raised the failure frame.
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

	// 处理网页中的alert弹窗
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(WebGeekActivity.this)
					.setTitle("系统提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// confirm() settles the JsResult, which lets the page script
									// continue past its alert() call.
									result.confirm();
								}
							});

			// Not cancelable, so the button is the only way to close the dialog and confirm() is
			// always reached.
			alert.setCancelable(false);
			alert.create();
			alert.show();
			return true;

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_web_detail_layout);
		initView();

	}

	private void initView() {

		// Fills the @ViewInject fields from the layout set in onCreate; every line below uses
		// them, so this call must stay first.
		ViewUtils.inject(this);

		// 设置标题
		home_center_tv_title.setText(getString(R.string.item_add_user));

		// 设置js管理类
		js = new JavaScriptManage(this, getApplicationContext());

		// 绑定js通信接口
		stats_web_detail_wb_content.addJavascriptInterface(js, "Android");

		// 设置支持js
		stats_web_detail_wb_content.getSettings().setJavaScriptEnabled(true);

		// 设置UTF-8
		stats_web_detail_wb_content.getSettings().setDefaultTextEncodingName(
				"UTF-8");// 设置默认为utf-8

		// 设置监听事件
		stats_web_detail_wb_content.setWebViewClient(webViewClient);

		// 设置js事件监听
		stats_web_detail_wb_content.setWebChromeClient(webChromeClient);

		stats_web_detail_wb_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		stats_web_detail_wb_content.setHorizontalScrollBarEnabled(false);
		stats_web_detail_wb_content.setVerticalScrollBarEnabled(false);
		// Zoom support is on, but the built-in zoom controls and their on-screen display are off;
		// wide viewport and overview mode are off.
		WebSettings ws = stats_web_detail_wb_content.getSettings();
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(false);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(false);
		ws.setDisplayZoomControls(false);

		stats_web_detail_wb_content.addJavascriptInterface(new JSImgClick(this),
				"IMGCLICK");

		stats_web_detail_wb_content
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Every touch on the WebView goes to mgd first; when it returns true the
						// event is consumed and the WebView's own handling is skipped.
						return mgd.onTouchEvent(event);
					}
				});

		//加载详情
		bindData();

	}

	/**
	 * 加载详情
	 */
	private void bindData() {

		// The loading frame is shown before the request and the fav button is hidden. The URL is
		// built as addUser + "?SID=" + SID, so addUser must not already carry a query string.
		stats_common_layout_loading.setVisibility(View.VISIBLE);
		stats_detail_layout_fav.setVisibility(View.GONE);
		stats_web_detail_wb_content.loadUrl(SystemConfig.URL.addUser + "?SID="
				+ SystemConfig.SID);

	}

}
