/*
 * Backs the "more" settings screen: it inflates its layout once in onCreate, wires listeners to
 * the function rows, a drawer toggle and a search button, then hands that same view to
 * onCreateView. Settings are kept as strings through SystemUtils shared preferences: "isPush"
 * drives the push switch, "sizeindex" and "textsize" hold the chosen text size, and "appversion"
 * labels and feeds the update check. Row clicks start other activities, clear cache files and
 * databases, or log out by blanking SystemConfig.SID and UID before opening the login screen.
 */
package cn.lc.stats.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.util.UpdataApk;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.custom.switchbtn.SwitchButton;

import java.io.File;

@SuppressLint("ValidFragment")
public class MoreFragmentActivity extends Fragment {

	/**
	 * The drawer and its left panel belong to the host activity's layout, not this fragment's
	 * view, so the host must contain both ids.
	 */
	private DrawerLayout stats_home_drawerLayout;
	private FrameLayout stats_more_function_1;
	private FrameLayout stats_more_function_2;
	private FrameLayout stats_more_function_3;
	private FrameLayout stats_more_function_4;
	private FrameLayout stats_more_function_5;
	private FrameLayout stats_more_function_6;
	private FrameLayout stats_more_function_7;//检查更新
	private TextView stats_more_function_tv_7;// 检查更新
	private FrameLayout stats_more_function_8;
	private FrameLayout stats_home_left_layout;
	private SwitchButton stats_more_function_check_4;
	/**
	 * Stays -1 until showSize first runs; after that it holds 0, 1 or 2, matching the position in
	 * sizeItems.
	 */
	private int sizeIndex = -1;
	private LinearLayout  stats_index_layout_left;
    private  RelativeLayout stats_select_layout_right;//搜索按钮
	/**
	 * Must run after view is assigned, since every lookup here except the drawer and left panel
	 * goes through view; onCreate keeps that order.
	 */
	private void initView() {
		stats_index_layout_left=(LinearLayout) view.findViewById(R.id.stats_index_layout_left);
		stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.stats_home_drawerLayout);
		stats_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.stats_home_left_layout);
		stats_more_function_1 = (FrameLayout) view.findViewById(R.id.stats_more_function_1);
		stats_more_function_2 = (FrameLayout) view.findViewById(R.id.stats_more_function_2);
		stats_more_function_3 = (FrameLayout) view.findViewById(R.id.stats_more_function_3);
		stats_more_function_4 = (FrameLayout) view.findViewById(R.id.stats_more_function_4);
		stats_more_function_5 = (FrameLayout) view.findViewById(R.id.stats_more_function_5);
		stats_more_function_6 = (FrameLayout) view.findViewById(R.id.stats_more_function_6);
		stats_more_function_7 = (FrameLayout) view.findViewById(R.id.stats_more_function_7);
		stats_more_function_8 = (FrameLayout) view.findViewById(R.id.stats_more_function_8);

		stats_more_function_tv_7 = (TextView)view.findViewById(R.id.stats_more_function_tv_7);

		stats_more_function_check_4 = (SwitchButton)view.findViewById(R.id.stats_more_function_check_4);
		stats_more_function_1.setOnClickListener(functionOnClickListener);
		stats_more_function_2.setOnClickListener(functionOnClickListener);
		stats_more_function_3.setOnClickListener(functionOnClickListener);
		stats_more_function_4.setOnClickListener(functionOnClickListener);
		stats_more_function_5.setOnClickListener(functionOnClickListener);
		stats_more_function_6.setOnClickListener(functionOnClickListener);
		stats_more_function_7.setOnClickListener(functionOnClickListener);
		stats_more_function_8.setOnClickListener(functionOnClickListener);
		stats_index_layout_left.setOnClickListener(showLeftClickListener);

		stats_select_layout_right= (RelativeLayout) view.findViewById(R.id.stats_select_layout_right);
		stats_select_layout_right.setOnClickListener(searchClickListener);

		// Shows the stored "appversion" string in brackets on the update row, the same value
		// checkApk later passes to UpdataApk.
		stats_more_function_tv_7.setText("检测更新("
				+ SystemUtils.getSharedPreferences(getActivity(),
				"appversion") + ")");

		  // Any stored value other than exactly "false" turns the switch on, so "true" or any
		  // other string counts as enabled.
		  String isPush = SystemUtils.getSharedPreferences(this.getActivity(),
	                "isPush");
	        if (!isPush.equals("false")) {
	        	stats_more_function_check_4.setChecked(true);
	        }else{
	        	stats_more_function_check_4.setChecked(false);
	        }
	        
	        // The listener is attached only after setChecked above, so restoring the saved state
	        // shows no toast and makes no JPush call.
	        stats_more_function_check_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						Toast.makeText(MoreFragmentActivity.this.getActivity(), "消息推送已开启", Toast.LENGTH_SHORT).show();
						// The preference is written before the JPush call, so the saved choice
						// holds even if that call throws.
						SystemUtils.setSharedPreferences(getActivity(), "isPush",
								"true");
						JPushInterface.init(getActivity()); 
					}else{
						Toast.makeText(MoreFragmentActivity.this.getActivity(), "消息推送已关闭", Toast.LENGTH_SHORT).show();
						SystemUtils.setSharedPreferences(getActivity(), "isPush",
								"false");
						JPushInterface.stopPush(getActivity());
					}
				}
			});
	}
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		Intent  intent = new Intent(getActivity() ,SearchActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Dispatches on the clicked view's id; row 5 is registered but has no case, so its click has
	 * no effect here.
	 */
	private View.OnClickListener functionOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stats_more_function_1:// 修改密码
				goUpdatePwdActivity();
				break;

			case R.id.stats_more_function_2:// 注销
				goLogoutActivity();
				break;
			case R.id.stats_more_function_3:// 意见反馈
				goFeedBackActivity();
				break;
			case R.id.stats_more_function_4:// 文字大小
				showSize();
				break;
			case R.id.stats_more_function_6:// 清除缓存
				clear();
				break;
			case R.id.stats_more_function_7:// 检查更新
				checkApk();
				break;
				case R.id.stats_more_function_8:
					goSoftWare();
					break;
			}
		}
	};
	/**
	 * Toggles the host drawer: an open left panel is closed, otherwise it is opened.
	 */
	private View.OnClickListener showLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)){
				stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
			}else{

				stats_home_drawerLayout.openDrawer(stats_home_left_layout);
			}

		}
	};
	private void goUpdatePwdActivity() {
		Intent intent = new Intent(getActivity(), UpdatePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears the in-memory session ids and turns off both auto-login flags before opening the
	 * login screen. It then finishes the host activity so the logged-out screens are left behind.
	 */
	private void goLogoutActivity() {
		SystemConfig.SID = "";
		SystemConfig.UID = "";
		SystemUtils.setSharedPreferences(getActivity(), "autouserlogin",
				"false");
		SystemUtils.setSharedPreferences(getActivity(), "autosyslogin", "false");
		Intent intent = new Intent(getActivity(), SystemLoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	private void goFeedBackActivity() {
		Intent intent = new Intent(getActivity(), FeedBackActivity.class);
		startActivity(intent);
	}
	private void goSoftWare(){
		Intent intent = new Intent(getActivity(), SoftwareActivity.class);
		startActivity(intent);
	}

	/**
	 * Empties the internal cache directory, then the external one, then drops four named
	 * databases. A missing database is not an error, since deleteDatabase then just returns false.
	 */
	private void clear() {
		File file = getActivity().getCacheDir();
		if (file != null && file.exists() && file.isDirectory()) {
			// The children are deleted, folders with their contents, then the cache directory.
			for (File item : file.listFiles()) {
				SystemUtils.delete(item);
			}
			file.delete();
		}

		// The external cache is touched only when storage is mounted; getExternalCacheDir may
		// still return null, which the check below covers.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filecach = getActivity().getApplicationContext().getExternalCacheDir();
			if (filecach != null && filecach.exists()
					&& filecach.isDirectory()) {
				for (File item : filecach.listFiles()) {
					SystemUtils.delete(item);
				}
				filecach.delete();
			}
		}
		getActivity().deleteDatabase("filedownlog");
		getActivity().deleteDatabase("filedown");
		getActivity().deleteDatabase("webview.db");
		getActivity().deleteDatabase("webviewCache.db");
		Toast.makeText(getActivity(), "缓存已清理", Toast.LENGTH_LONG).show();
	}

	/**
	 * Passes the stored version string and a fixed 0 to UpdataApk, which does the actual version
	 * check in update().
	 */
	private void checkApk() {
		UpdataApk apk = new UpdataApk(getActivity(), SystemUtils
				.getSharedPreferences(getActivity(), "appversion"), 0);
		apk.update();
	}

	/**
	 * Preselects the saved size: an empty "sizeindex" falls back to 0 (小号), while a stored "2"
	 * preselects 大号.
	 */
	private void showSize() {
		if (!SystemUtils.getSharedPreferences(getActivity(), "sizeindex")
				.equals("")) {
			sizeIndex = Integer.parseInt(SystemUtils.getSharedPreferences(
					getActivity(), "sizeindex"));
		} else {
			sizeIndex = 0;
		}
		String[] sizeItems = { "小号", "中号", "大号" };

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setSingleChoiceItems(sizeItems, sizeIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Writes both the label and its index in the same order as sizeItems, e.g.
						// which = 1 stores "中号" and "1". The next call to showSize reads
						// "sizeindex" back.
						sizeIndex = which;
						if (sizeIndex == 0) {
							SystemUtils.setSharedPreferences(getActivity(),
									"textsize", "小号");
							SystemUtils.setSharedPreferences(getActivity(),
									"sizeindex", "0");
						}
						if (sizeIndex == 1) {
							SystemUtils.setSharedPreferences(getActivity(),
									"textsize", "中号");
							SystemUtils.setSharedPreferences(getActivity(),
									"sizeindex", "1");
						}
						if (sizeIndex == 2) {
							SystemUtils.setSharedPreferences(getActivity(),
									"textsize", "大号");
							SystemUtils.setSharedPreferences(getActivity(),
									"sizeindex", "2");
						}
						// Closes the dialog right after a pick, so one tap both saves and
						// dismisses.
						dialog.cancel();
					}
				});
		dialog.show();
	}
	/**
	 * Built once in onCreate and returned unchanged by onCreateView, so the view and its listeners
	 * are kept for the whole life of the fragment.
	 */
	private View view;
	/**
	 * This and the lifecycle overrides below only delegate to the superclass and add no behaviour.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent because no container exists yet in onCreate.
		view = getActivity().getLayoutInflater().inflate(R.layout.stats_home_more_layout, null);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Ignores the supplied inflater and container and returns the view prepared in onCreate.
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
