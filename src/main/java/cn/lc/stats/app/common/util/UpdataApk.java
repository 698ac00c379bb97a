/*
 * Checks a server for a newer app version, asks the user, downloads the APK and starts the system
 * installer. update posts the SID to the update URL. A larger version number leads to isUpdate's
 * dialog, and its OK button calls downFilew, which saves to FilePath + "temp.apk" and calls
 * installAPK on success. model is set by the check and read by the later steps, so they run only
 * after a successful response. fromAction 0 shows the progress toasts.
 */
package cn.lc.stats.app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.UpdateAPKEntity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdataApk extends Application {
	Context context;
	String version;
	// The download goes where installAPK looks: the external storage, which /mnt/sdcard only is on some devices.
	String FilePath = Environment.getExternalStorageDirectory() + "/lcstatus/";
	/**
	 * Relative folder under external storage that the 7.0+ branch of installAPK uses to find the
	 * same file as FilePath.
	 */
	String FileLoad = "lcstatus/";
	Activity ac;
	UpdateAPKEntity model;
	ProgressDialog progressDialog;
	/**
	 * 0 shows the "checking" and "already latest" toasts; any other value keeps those silent.
	 */
	private int fromAction = 0;

	public UpdataApk(Activity a, String v, int action) {
		ac = a;
		version = v;
		fromAction = action;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context=getApplicationContext();
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(ac);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在检测是否有新版本.");
		progressDialog.setCancelable(false);
	}

	public void update() {

		checkVersion();

	}

	private Map<String, String> updateLeave() {
		// Maps the server's level codes "0", "1" and "2" to labels. Any other code gives null,
		// which the update message prints as "null".
		Map<String, String> map = new HashMap<String, String>();
		map.put("0", "普通");
		map.put("1", "中等");
		map.put("2", "重要");
		return map;
	}

	private void checkVersion() {
		HttpUtils fh = new HttpUtils();

		String url = SystemConfig.URL.UpdateAPK;
		RequestParams ap = new RequestParams();

		ap.addBodyParameter("SID", SystemConfig.SID);

		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ac.getApplicationContext(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onStart() {
				if (fromAction == 0) {
					Toast.makeText(ac.getApplicationContext(), "正在检测更新中",
							Toast.LENGTH_SHORT).show();
				}
				setProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtil.e("update", responseInfo.result.toString());
				model = new UpdateAPKEntity();
				try {

					model = model.getModel(responseInfo.result.toString());
					String getVersion = model.getVersion();
					// Compares versions as decimals, e.g. server "2.1" against local "2.0" gives
					// 2.1 > 2.0 and shows the update dialog. A version that is not a number throws
					// NumberFormatException, which the catch below reports with the
					// network-failure toast.
					if (Double.parseDouble(getVersion) > Double
							.parseDouble(version)) {
						isUpdate();
					} else {
						if (fromAction == 0) {
							Toast.makeText(ac.getApplicationContext(),
									"程序已经是最新版本了", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ac.getApplicationContext(), "网络不给力啊",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void isUpdate() {

		String leave = updateLeave().get(model.getLeave());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac);
		alertDialog.setTitle("系统提示");
		alertDialog.setMessage("检测到新版本，是否下载更新?\n更新等级:" + leave + "\n新版本更新描述:\n"
				+ this.model.getMsg());
		alertDialog.setPositiveButton("确定", okOnClickListener);
		// The cancel button is added unless the level label equals "紧急"; without it, confirming is
		// the only choice the dialog offers.
		if (!"紧急".equals(leave)) {
			alertDialog.setNegativeButton("取消", canelOnClickListener);
		}
		alertDialog.show();
	}

	private android.content.DialogInterface.OnClickListener okOnClickListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			downFilew();
		}
	};

	private android.content.DialogInterface.OnClickListener canelOnClickListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Date d=new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Stores the time the user declined, formatted to the minute, e.g. "2024-05-01 14:30",
			// under the "update_apk_time" preference.
			SystemUtils.setSharedPreferences(ac, "update_apk_time", sdf
					.format(d));
			ac.closeOptionsMenu();
		}
	};

	private void downFilew() {
		progressDialog = null;
		progressDialog = new ProgressDialog(ac);
		// A horizontal style is needed so that setProgress in onLoading shows a bar.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在下载请稍候.....");
		HttpUtils fh = new HttpUtils();
		// The third argument false passes no resume flag, so each download starts a new temp.apk.
		fh.download(model.getFilepath(), FilePath + "temp.apk", false,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						progressDialog
								.setProgress((int) (current * 100 / total));
					}

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ac.getApplicationContext(), "文件下载失败",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						Toast.makeText(ac.getApplicationContext(), "文件下载成功",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
						installAPK();
					}
				});
	}

	private void installAPK() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
			Log.i("FFF","等于或大于7.0");
			File apkFile = new File(Environment.getExternalStorageDirectory(), FileLoad);
			File file = new File(apkFile, "temp.apk");
			Intent intentN = new Intent();
			intentN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentN.setAction(Intent.ACTION_VIEW); // 设置Action
			//参数 1 上下文, 2 xml中配置的authorities,3 共享的文件
			Uri uriForFile = FileProvider.getUriForFile(ac, "cn.lc.stats.app.ui.fileprovider", file);
			intentN.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加读权限
			// Asks the provider for the MIME type rather than setting the package-archive type by
			// hand as the other branch does.
			intentN.setDataAndType(uriForFile, ac.getContentResolver().getType(uriForFile)); // 设置Data和MIME
			ac.startActivity(intentN);
		}else {
			Log.i("FFF","小于7.0");
			File file = new File(FilePath, "temp.apk");
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			ac.startActivity(intent1);
		}


	}

}
