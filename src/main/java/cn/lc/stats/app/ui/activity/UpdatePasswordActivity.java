/*
 * Lets a logged-in user change their password. The confirm button checks that the old and new
 * fields are both non-empty, then posts SID, user id, old password and new password to the update
 * URL. The server's message is always shown as a toast. When status is "1", a stored login
 * password is replaced with the new one and the screen closes.
 */
package cn.lc.stats.app.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;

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
 * 修改密码
 */
public class UpdatePasswordActivity extends CustomActivity {

    @ViewInject(R.id.stats_updatepwd_edt_old)
    private EditText stats_updatepwd_edt_old;
    @ViewInject(R.id.stats_updatepwd_edt_new)
    private EditText stats_updatepwd_edt_new;
    @ViewInject(R.id.stats_updatepwd_btn_confirm)
    private Button stats_updatepwd_btn_confirm;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_updatepwd_layout);
        // Injection runs before the listener is attached, because the button field is filled by
        // it.
        ViewUtils.inject(this);
        stats_updatepwd_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old-password field is checked first, so when both fields are empty only the
                // old-password hint is shown.
                if (stats_updatepwd_edt_old.getText().toString().length() == 0) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.updatepwd_old), Toast.LENGTH_SHORT).show();
                } else if (stats_updatepwd_edt_new.getText().toString().length() == 0) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.updatepwd_new), Toast.LENGTH_SHORT).show();
                } else {
                    updatePassword();
                }
            }
        });
    }

    private void updatePassword() {
        // Declared final so onSuccess can still read it after the request returns.
        final String newpwd = stats_updatepwd_edt_new.getText().toString();
        // The in-memory UID is used when it is non-empty. Otherwise the UID saved in preferences
        // is sent.
        String userid = SystemConfig.UID.length() > 0 ? SystemConfig.UID : SystemUtils.getSharedPreferences(UpdatePasswordActivity.this, "UID");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("oldpwd", stats_updatepwd_edt_old.getText().toString());
        params.addBodyParameter("newpwd", newpwd);
        httpUtils.send(HttpRequest.HttpMethod.POST, SystemConfig.URL.updatePassword, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                // A new dialog is created for every request and closed in whichever callback ends
                // it.
                progressDialog = new ProgressDialog(UpdatePasswordActivity.this);
                progressDialog.setTitle("修改密码");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("正在提交，请稍候..");
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure keeps the screen and its fields as they are, so the user can
                // send again.
                progressDialog.cancel();
                Toast.makeText(UpdatePasswordActivity.this, SystemConfig.Tip.TP2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                progressDialog.cancel();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                    // The toast is shown before the status check, so the server's text appears
                    // both when the change is accepted and when it is rejected.
                    Toast.makeText(UpdatePasswordActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    // This reply is judged by status, not by success.
                    if (obj.optString("status").equals("1")) {
                        // 记住了密码时同步保存的密码
                        if (SystemUtils.getSharedPreferences(UpdatePasswordActivity.this, "loginpwd").length() > 0) {
                            SystemUtils.setSharedPreferences(UpdatePasswordActivity.this, "loginpwd", newpwd);
                        }
                        // Only an accepted change closes the screen. A rejected one leaves the
                        // fields in place for correction.
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged. The dialog has already been
                    // closed.
                    LogUtil.e("ERROR", e.toString());
                }
            }
        });
    }
}
