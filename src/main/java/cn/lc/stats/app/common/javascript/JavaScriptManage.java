/*
 * Exposes device and app facts and simple native dialogs to JavaScript running in a WebView. Only
 * the methods marked @JavascriptInterface can be called from page script once an instance is
 * registered on a WebView; the id getter and setter are for Java callers. Every value crosses the
 * bridge as a String. The Activity is needed for window metrics and dialogs, and the Context for
 * package info, preferences and toasts, so both must be non-null at construction.
 */
package cn.lc.stats.app.common.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemUtils;

public class JavaScriptManage   {

	private  Activity ac;
	public	 JavaScriptManage(Activity activity,Context context){
		this.ac = activity;
		this.context = context;
		// Captures the Intent that started the activity once, at construction time.
		intent = ac.getIntent();
	}

    private String id = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	private Context context;
	private Intent intent;
    @JavascriptInterface
	public String getSysVerSion(){
        // Stays "" when the package lookup fails, so script gets an empty string instead of an
        // exception.
        String version = "";
        try {
            PackageInfo info = context
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
	}
    @JavascriptInterface
	public String getDeviceID() {
        return SystemUtils.getSharedPreferences(context, "deviceid");
	}
    @JavascriptInterface
	public void getToast(String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}
    @JavascriptInterface
	public  String getScreenHeight() {
		// Reads the default display's size in pixels and turns it into a decimal string, e.g. a
		// height of 1920 becomes "1920".
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (dm.heightPixels + "");
	}
    @JavascriptInterface
	public String getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (dm.widthPixels + "");
	}

    @JavascriptInterface
	public void showAlert(String title,String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(ac);

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);

		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ac.closeOptionsMenu();
			}
		});

		// Overrides the earlier setCancelable(true), so the back key cannot close the dialog and
		// only its button does.
		alert.setCancelable(false);
		alert.create();
		alert.show();
	}

    @JavascriptInterface
	public void showAlert(final String title,final String message,String text_alert_left, String text_alert_right, int tag) {

		AlertDialog.Builder alert = new AlertDialog.Builder(ac);

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(true);

		alert.setPositiveButton(text_alert_left,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.setNegativeButton(text_alert_right,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					    ac.closeOptionsMenu();
					}
				});

		alert.setCancelable(false);
		alert.create();
		alert.show();
	}


}
