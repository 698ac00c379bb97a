/*
 * Shows the software description page in a WebView, loading the softs address with the SID
 * appended as a query parameter. One WebViewClient switches three layers: the loading layer when a
 * page starts, the content layer when it finishes, and the failure layer on an error.
 */
package cn.lc.stats.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 软件说明
 */
public class SoftwareActivity extends CustomActivity {

	@ViewInject(R.id.home_center_tv_title)
	private TextView home_center_tv_title;// 顶部标题
	@ViewInject(R.id.stats_common_layout_loading)
	private FrameLayout stats_common_layout_loading;
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;
	@ViewInject(R.id.stats_web_detail_layout_content)
	private FrameLayout stats_web_detail_layout_content;
	@ViewInject(R.id.stats_web_detail_wb_content)
	private WebView stats_web_detail_wb_content;// 内容
	@ViewInject(R.id.stats_detail_layout_fav)
	private LinearLayout stats_detail_layout_fav;

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in the same WebView and the method returns true, so navigation
			// never leaves the app for a browser.
			view.loadUrl(url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Both the loading and content layers are hidden, so only the failure layer shows.
			stats_common_layout_loading.setVisibility(View.GONE);
			stats_web_detail_layout_content.setVisibility(View.GONE);
			stats_common_layout_failure.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The content layer becomes visible only here, once a page has finished loading.
			stats_common_layout_loading.setVisibility(View.GONE);
			stats_web_detail_layout_content.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			stats_common_layout_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_web_detail_layout);
		ViewUtils.inject(this);
		home_center_tv_title.setText(getString(R.string.item_software));
		stats_web_detail_wb_content.getSettings().setJavaScriptEnabled(true);
		// setDefaultTextEncodingName sets the charset used only when a page declares none.
		stats_web_detail_wb_content.getSettings().setDefaultTextEncodingName("UTF-8");
		stats_web_detail_wb_content.setWebViewClient(webViewClient);
		stats_web_detail_wb_content.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch goes to mgd first. When it returns true the WebView does not get the
				// event, so scrolling depends on what mgd leaves unconsumed.
				return mgd.onTouchEvent(event);
			}
		});
		// The loading layer is shown straight away, before onPageStarted fires, and the favourite
		// bar in the shared layout is hidden on this screen.
		stats_common_layout_loading.setVisibility(View.VISIBLE);
		stats_detail_layout_fav.setVisibility(View.GONE);
		// The SID is appended with "?", so this works only if SystemConfig.URL.softs has no query
		// string of its own; otherwise the request would contain two "?".
		stats_web_detail_wb_content.loadUrl(SystemConfig.URL.softs + "?SID=" + SystemConfig.SID);
	}

}
