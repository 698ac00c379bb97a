/*
 * Handles the system-key step that comes before user login. On start it loads the saved SID, key
 * and the remember and auto-login flags from shared preferences, then lets the user toggle the two
 * flags and posts SID and key to the system login URL. When the server answers with success "1",
 * the returned SID replaces the global SystemConfig.SID, the flags and the key are written back,
 * and UserLoginActivity is started with the forwarded function_push extra. This activity then
 * finishes. Auto-login runs only when both saved flags were true, and only after a 500 ms delay
 * during which it can still be turned off.
 */
package cn.lc.stats.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;

import com.gc.materialdesign.views.ButtonRectangle;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 系统登录：输入系统公匙，取得SID后进入用户登录
 */
public class SystemLoginActivity extends CustomActivity {

    @ViewInject(R.id.stats_syslogin_edt_key)
    private EditText stats_syslogin_edt_key;
    @ViewInject(R.id.stats_syslogin_img_remember)
    private ImageView stats_syslogin_img_remember;
    @ViewInject(R.id.stats_syslogin_img_auto)
    private ImageView stats_syslogin_img_auto;
    @ViewInject(R.id.stats_syslogin_btn_login)
    private ButtonRectangle stats_syslogin_btn_login;
    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;
    /**
     * A new dialog is created in each request's onStart and cancelled in onFailure or onSuccess,
     * so this field always holds the dialog of the latest request.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent and passed unchanged to UserLoginActivity. getStringExtra
     * gives null when the extra is absent, and null is forwarded as is.
     */
    private String function_push = "";
    /**
     * Both flags are always 0 or 1. They are mapped to the check or uncheck drawable on screen and
     * to "true" or "false" in preferences.
     */
    private int rememberFlag = 0;
    private int autoFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_syslogin_layout);
        // The toolbar's own title is switched off, and the app name is shown in the tv_toolbar
        // text view instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        title.setText(getString(R.string.app_name));
        initView();
    }

    private void initView() {
        // Injection has to run before any @ViewInject field is used below, or those fields are
        // still null.
        ViewUtils.inject(this);
        function_push = getIntent().getStringExtra("function_push");
        // The saved SID is loaded into the global before any request, so checkLogin sends the last
        // SID the server issued.
        SystemConfig.SID = SystemUtils.getSharedPreferences(SystemLoginActivity.this, "SID");
        // The flags are stored as strings, and only an exact "true" sets a flag to 1. The key
        // field is prefilled only when remember is on.
        if (SystemUtils.getSharedPreferences(SystemLoginActivity.this, "rememberkey").equals("true")) {
            stats_syslogin_edt_key.setText(SystemUtils.getSharedPreferences(SystemLoginActivity.this, "loginkey"));
            rememberFlag = 1;
        }
        if (SystemUtils.getSharedPreferences(SystemLoginActivity.this, "autosyslogin").equals("true")) {
            autoFlag = 1;
        }
        stats_syslogin_img_remember.setImageResource(rememberFlag == 1 ? R.drawable.stats_syslogin_check : R.drawable.stats_syslogin_uncheck);
        stats_syslogin_img_auto.setImageResource(autoFlag == 1 ? R.drawable.stats_syslogin_check : R.drawable.stats_syslogin_uncheck);
        stats_syslogin_btn_login.setRippleSpeed(35);
        stats_syslogin_img_remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two values: 1 - 0 = 1 and 1 - 1 = 0. Nothing is saved until a
                // login succeeds.
                rememberFlag = 1 - rememberFlag;
                stats_syslogin_img_remember.setImageResource(rememberFlag == 1 ? R.drawable.stats_syslogin_check : R.drawable.stats_syslogin_uncheck);
            }
        });
        // 自动登录等待期间点击可取消
        stats_syslogin_img_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFlag = 1 - autoFlag;
                stats_syslogin_img_auto.setImageResource(autoFlag == 1 ? R.drawable.stats_syslogin_check : R.drawable.stats_syslogin_uncheck);
            }
        });
        stats_syslogin_btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });
        // Both flags are required because the key field is filled only when remember is on, and
        // otherwise the automatic attempt would stop at the empty-key toast.
        if (autoFlag == 1 && rememberFlag == 1) {
            stats_commond_layout_loading_pb.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The loading wheel is hidden whether or not the delayed login goes ahead.
                    stats_commond_layout_loading_pb.setVisibility(View.GONE);
                    if (autoFlag == 1) {
                        checkLogin();
                    }
                }
            }, 500);
        }
    }

    private void checkLogin() {
        final String key = stats_syslogin_edt_key.getText().toString();
        // An empty key ends here with a toast, and no request is sent.
        if (key.length() == 0) {
            Toast.makeText(SystemLoginActivity.this, SystemConfig.Tip.TP_SYS_PWD_NULL, Toast.LENGTH_SHORT).show();
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The SID currently held in SystemConfig is sent together with the key as typed, with no
        // trimming.
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("key", key);
        httpUtils.send(HttpRequest.HttpMethod.POST, SystemConfig.URL.systemLogin, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(SystemLoginActivity.this);
                progressDialog.setTitle("系统提示");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("正在登录，请稍候");
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.cancel();
                Toast.makeText(SystemLoginActivity.this, SystemConfig.Tip.TP2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                progressDialog.cancel();
                try {
                    LogUtil.e("json", responseInfo.result.toString());
                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                    // success is compared as the string "1". When the field is missing, optString
                    // gives an empty string, which falls through to the message toast.
                    if (obj.optString("success").equals("1")) {
                        SystemConfig.SID = obj.optString("SID");
                        SystemUtils.setSharedPreferences(SystemLoginActivity.this, "SID", SystemConfig.SID);
                        // Preferences are written only after a successful login, so toggling the
                        // checkboxes changes nothing that is stored until then. When remember is
                        // off, the stored key is overwritten with an empty string.
                        SystemUtils.setSharedPreferences(SystemLoginActivity.this, "rememberkey", rememberFlag == 1 ? "true" : "false");
                        SystemUtils.setSharedPreferences(SystemLoginActivity.this, "loginkey", rememberFlag == 1 ? key : "");
                        SystemUtils.setSharedPreferences(SystemLoginActivity.this, "autosyslogin", autoFlag == 1 ? "true" : "false");
                        Intent i = new Intent(SystemLoginActivity.this, UserLoginActivity.class);
                        i.putExtra("function_push", function_push);
                        startActivity(i);
                        // Swaps the two screens with the fade animations instead of the default
                        // transition.
                        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                        // Finishing removes this screen, so going back from user login does not
                        // return to it.
                        finish();
                    } else {
                        Toast.makeText(SystemLoginActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON is only logged. The dialog is already closed,
                    // and no toast is shown.
                    LogUtil.e("ERROR", e.toString());
                }
            }
        });
    }
}
