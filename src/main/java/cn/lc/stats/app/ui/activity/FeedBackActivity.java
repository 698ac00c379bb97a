/*
 * Collects free-text feedback and posts it with the session id to the suggestion endpoint, showing
 * a spinner dialog while the request runs. The click handler blocks empty input with a toast;
 * otherwise feedBackConfirm sends the POST. The callback's onStart builds and shows
 * progressDialog, and onSuccess or onFailure later cancels it. A reply whose status field is "1"
 * closes the screen; any other status shows the server's message and leaves the form open for
 * another try.
 */
package cn.lc.stats.app.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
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

public class FeedBackActivity extends CustomActivity
{

    /**
     * Filled by ViewUtils.inject in initView and null until that call.
     */
    @ViewInject(R.id.stats_feedback_btn_confirmpwd)
    private Button stats_feedback_btn_confirm;

    @ViewInject(R.id.stats_feedback_et)
    private EditText stats_feedback_et_content;

    /**
     * Built fresh in each request's onStart by setProgressDialog, then cancelled by that same
     * request's success or failure callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_feedback_layout);
        this.initView();
    }

    private void initView()
    {
        // Must run before the listener is set, because it fills the @ViewInject fields that are
        // used right below.
        ViewUtils.inject(this);
        stats_feedback_btn_confirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only an exactly empty string is rejected; whitespace-only text such as "  " has
                // length 2 and is sent.
                if(stats_feedback_et_content.getText().toString().length()!=0)
                {
                    feedBackConfirm();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "请输入意见反馈信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void feedBackConfirm()
    {
        HttpUtils httputils = new HttpUtils();
        RequestParams data = new RequestParams();

        data.addBodyParameter("SID", SystemConfig.SID);

        data.addBodyParameter("content", stats_feedback_et_content.getText().toString());

        // Called with no arguments, so the configured URL text serves as its own format string.
        String url = String.format(SystemConfig.URL.suggest);
        httputils.send(HttpRequest.HttpMethod.POST, url, data, new RequestCallBack<Object>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                progressDialog.cancel();
                Toast.makeText(FeedBackActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart()
            {
                setProgressDialog();
                progressDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo)
            {
                JSONObject obj;
                try
                {
                    // A body that is not JSON throws here, so the catch below only logs it and no
                    // toast appears.
                    obj = new JSONObject(responseInfo.result.toString());
                    // optString gives an empty string for a missing key, so a reply without status
                    // falls to the else branch.
                    if(obj.optString("status").equals("1"))
                    {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        FeedBackActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(FeedBackActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                    Log.e("json", responseInfo.result.toString());
                }
                catch (Exception e)
                {
                    Log.e("ERROR", e.toString());
                }
                // Sits after the try/catch so the spinner closes whether parsing succeeded or
                // threw.
                progressDialog.cancel();
            }

        });
    }

    /**
     * Replaces any earlier dialog instance; it is called from onStart so that a new dialog exists
     * before show.
     */
    private void setProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("意见反馈");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交意见反馈，请稍候..");
    }
}
