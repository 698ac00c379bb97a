/*
 * Splash screen that makes sure the runtime permissions are granted, saves device details and then
 * sends the user to the home screen or to login. onResume requests any missing permissions;
 * onRequestPermissionsResult records the outcome in isRequireCheck. The next onResume either goes
 * on or shows a dialog pointing to the app settings. Once the permissions are granted, checkSystem
 * stores device info and init loads SID and UID from preferences into SystemConfig. It then
 * creates the storage directories and starts a 1.5-second worker thread that attempts auto-login.
 * Every route ends by starting another activity and finishing this one.
 */
package cn.lc.stats.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
import cn.lc.stats.app.ui.base.CustomActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * 系统欢迎
 *
 */
public class WelcomeActivity extends CustomActivity {

	private ImageView bg;

	private Intent intent;

	private String imgpath = "";
	
	/**
	 * Push payload taken from the launching intent and passed on unchanged to whichever activity
	 * comes next.
	 */
	private String function_push = "";

	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,//定位
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,//储存卡
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE//读取手机信息
	};
	private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * Set by onRequestPermissionsResult; when false, onResume shows the settings dialog instead of
	 * requesting permissions again.
	 */
	private boolean isRequireCheck = true;
	/**
	 * Guards runForwardTo, so repeated onResume calls start only one login thread.
	 */
	private boolean isForwarding = false;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		context=this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRequireCheck) {
			if (lacksPermissions(PERMISSIONS)) {
				ActivityCompat.requestPermissions(this,PERMISSIONS,PERMISSION_REQUEST_CODE);
			} else {
				checkSystem();
			}
		} else {
			showMissingPermissionDialog();
		}
	}

	private void checkSystem() {
		try {
			// A failure while collecting device info is only printed, so init still runs and the
			// app still proceeds.
			saveUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		intent = getIntent();
		function_push = intent.getStringExtra("function_push");
		SystemConfig.SID = SystemUtils.getSharedPreferences(WelcomeActivity.this, "SID");
		SystemConfig.UID = SystemUtils.getSharedPreferences(WelcomeActivity.this, "UID");
		createFiles();
		initView();
		runForwardTo();
	}

	/**
	 * Replaces the stored intent so that init reads function_push from the newest launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.setIntent(intent);
	}

	private void initView() {
		bg = (ImageView) findViewById(R.id.welcome_bg);
		bg.setImageResource(R.drawable.welcome);
	}

	private void runForwardTo() {
		if (isForwarding) {
			return;
		}
		isForwarding = true;
		// Runs off the main thread. If the sleep is interrupted, the catch still calls autoLogin,
		// skipping the isFinishing check.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// 加载需要等待1.5秒
					Thread.sleep(1500);
					if (!isFinishing()) {
						autoLogin();
					}
				} catch (Exception e) {
					Log.w("error", e.toString());
					autoLogin();
				}
			}
		};
		// 启动线程
		new Thread(r).start();
	}

	private void intentActivity() {
		Intent i = new Intent(WelcomeActivity.this, HomeNewActivity.class);
		i.putExtra("function_push", function_push);
		startActivity(i);
		finish();
	}

	/**
	 * Writes "false" to the "autosyslogin" preference and then opens the login screen.
	 */
	public void reLoginTo() {
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "autosyslogin", "false");
		intoLogin();
	}

	public void autoLogin() {
		String userName = SystemUtils.getSharedPreferences(WelcomeActivity.this, "loginname");
		String userPwd = SystemUtils.getSharedPreferences(WelcomeActivity.this, "loginpwd");
		String userID = SystemUtils.getSharedPreferences(WelcomeActivity.this, "UID");
		// Auto-login needs "autouserlogin" to be the string "true" and a stored name, password and
		// UID that are all non-empty. If any check fails, the user goes to login.
		if ("true".equals(SystemUtils.getSharedPreferences(WelcomeActivity.this, "autouserlogin"))
				&& !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd) && !TextUtils.isEmpty(userID)) {
			checkLogin(userName, userPwd);
		} else {
			reLoginTo();
		}
	}

	private void checkLogin(String name, String pwd) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("username", name);
		params.addBodyParameter("password", pwd);
		String url = String.format(SystemConfig.URL.userLogin);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result.toString());
					Log.e("json", responseInfo.result.toString());
					// Only "success" equal to "1" counts as logged in, and the UID returned by the
					// server then replaces the one from preferences. Any other value, bad JSON or
					// a network failure leads to reLoginTo.
					if (obj.optString("success").equals("1")) {
						SystemConfig.UID = obj.optString("userID");
						Intent i = new Intent(WelcomeActivity.this, HomeNewActivity.class);
						i.putExtra("function_push", function_push);
						startActivity(i);
						overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
						finish();
					} else {
						reLoginTo();
					}
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					reLoginTo();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				reLoginTo();
			}
		});
	}

	private void intoLogin() {
		Intent i = new Intent(this, SystemLoginActivity.class);
		i.putExtra("function_push", function_push);
		startActivity(i);
		overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
		finish();
	}

	/**
	 * 创建文件夹
	 */
	private void createFiles() {
		// mkdirs also creates missing parent folders and leaves existing ones as they are; its
		// return value is ignored.
		String[] dirs = { "/mnt/sdcard/数据临沧/resources/",
				"/mnt/sdcard/数据临沧/config/",
				"/mnt/sdcard/数据临沧/图片下载/",
				"/mnt/sdcard/数据临沧/headimg/",
				"/mnt/sdcard/数据临沧/plugin/" };
		for (int i = 0; i < dirs.length; i++) {
			File file = new File(dirs[i]);
			file.mkdirs();
		}
	}

	/**
	 * 保存userinfo
	 */
	@SuppressWarnings("deprecation")
	private void saveUserInfo() {
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "macaddress", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.MAC, WelcomeActivity.this));
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceid", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.DeviceId, WelcomeActivity.this));
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "appname", "临沧数据");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicetype", "Android");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "appversion", getVersionName(WelcomeActivity.this));
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicewidth", getWidth() + "");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceheight", getHeight() + "");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceheight", getHeight() + "");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "density", getDensity() + "");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicename", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.BuildName, WelcomeActivity.this));
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceversion", SystemUtils.getMoblieSDK());
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "network", "");
		SystemUtils.setSharedPreferences(WelcomeActivity.this, "tags", "android");
	}

	//*********** 检查权限***********************************************************************************************

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		// isRequireCheck stays true only for this request code with no denied entry; anything else
		// leads to the settings dialog.
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			isRequireCheck = true;
		} else {
			isRequireCheck = false;
		}
	}

	/**
	 * 没有任何权限被拒绝时返回true
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		boolean granted = false;
		for (int grant:grantResults) {
			if (grant == PackageManager.PERMISSION_DENIED) {
				return granted;
			}
		}
		granted = true;
		return granted;
	}

	/**
	 * Depends on the context field set in onCreate, and stops at the first permission that is
	 * still denied.
	 */
	public boolean lacksPermissions(String... permissions) {
		boolean lacks=false;
		for (String permission:permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) ==
					PackageManager.PERMISSION_DENIED) {
				lacks = true;
				break;
			}
		}
		return lacks;
	}
	/**
	 * 展示提示权限错误对话框
	 */
	private void showMissingPermissionDialog() {

		new MaterialDialog.Builder(context).
				title(R.string.item_tip).//标题
				content(R.string.tip_permission).//内容
				positiveText(R.string.item_ok).//确定
				onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
										@NonNull DialogAction which) {
						// Opens this app's settings page and closes the splash screen, so the
						// permission check runs again on the next launch.
						startAppSetting(context);
						finish();
					}
				}).show();
	}


	//*********** 启动应用的设置***********************************************************************************************
	public void startAppSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's own details page.
		Uri uri = Uri.parse("package:" + context.getPackageName());
		intent.setData(uri);
		context.startActivity(intent);
	}
}
