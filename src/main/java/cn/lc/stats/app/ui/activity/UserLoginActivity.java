/*
 * Login screen that restores saved credentials and checkbox states from shared preferences, can
 * start an automatic login after a short delay, and posts the user name, password and SID to the
 * login URL. On a successful reply it saves the checkbox choices, the login name, the password
 * (only when "remember" is ticked) and the returned user ID, then opens HomeNewActivity and
 * finishes. The click listeners, the two Handlers and the HTTP callback all coordinate through the
 * fields rememberFlag, autoFlag and autoClick. initView must run after setContentView, because
 * view injection and every listener depend on the inflated layout.
 */
package cn.lc.stats.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.plus.HomeNewActivity;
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

public class UserLoginActivity extends CustomActivity {

    /**
     * Kept from getIntent only to read the function_push extra, which is forwarded to the home
     * screen after login.
     */
    private Intent intent;
    private ScrollView mScroll;

    @ViewInject(R.id.stats_userlogin_edt_user)
    private EditText stats_userlogin_edt_user;
    @ViewInject(R.id.stats_userlogin_edt_pwd)
    private EditText stats_userlogin_edt_pwd;

    @ViewInject(R.id.stats_userlogin_img_auto)
    private ImageView stats_userlogin_img_auto;
    @ViewInject(R.id.stats_userlogin_img_remember)
    private ImageView stats_userlogin_img_remember;
    /**
     * Not annotated for injection, so onCreate looks it up by hand before initView attaches its
     * click listener.
     */
    private ButtonRectangle stats_userlogin_btn_login;
    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;
    /**
     * Created again by setProgressDialog at the start of every request, so each attempt shows a
     * new dialog.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_userlogin_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        title.setText(getString(R.string.app_name));
        stats_userlogin_btn_login=(ButtonRectangle)findViewById(R.id.stats_userlogin_btn_login);
        stats_userlogin_btn_login.setRippleSpeed(35);
        mScroll=(ScrollView)findViewById(R.id.userlogin_scroll);
        // Must come last: it injects the annotated fields and reads preferences into views that
        // exist only after setContentView.
        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow returns to SystemLoginActivity and finishes this screen
                // instead of going back through the stack.
                Intent i=new Intent(this, SystemLoginActivity.class);
                startActivity(i);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initView() {
        // Fills every @ViewInject field; any use of those fields before this line would hit null.
        ViewUtils.inject(this);
        intent=getIntent();
        function_push=intent.getStringExtra("function_push");
        // Loads the stored SID into the global SystemConfig.SID, which checkLogin later sends as a
        // body parameter.
        SystemConfig.SID= SystemUtils.getSharedPreferences(UserLoginActivity.this,"SID");
        stats_userlogin_edt_user.setOnTouchListener(inputTouchListener);
        stats_userlogin_edt_pwd.setOnTouchListener(inputTouchListener);
        // Only the exact stored value "true" restores the name and password and ticks the box; an
        // empty or any other value clears both fields and leaves rememberFlag at 0.
        if (SystemUtils.getSharedPreferences(UserLoginActivity.this, "rememberpwd").length() > 0) {
            if (SystemUtils.getSharedPreferences(UserLoginActivity.this, "rememberpwd").equals("true")) {
                stats_userlogin_edt_user.setText(SystemUtils.getSharedPreferences(UserLoginActivity.this, "loginname"));
                stats_userlogin_edt_pwd.setText(SystemUtils.getSharedPreferences(UserLoginActivity.this, "loginpwd"));
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
                rememberFlag = 1;
            } else {
                stats_userlogin_edt_user.setText("");
                stats_userlogin_edt_pwd.setText("");
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
                rememberFlag = 0;
            }

        } else {

            stats_userlogin_edt_user.setText("");
            stats_userlogin_edt_pwd.setText("");
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
            rememberFlag = 0;
        }
        // Same rule for automatic login: only "true" ticks the box and sets autoFlag to 1, which
        // autoLogin checks next.
        if (SystemUtils.getSharedPreferences(UserLoginActivity.this, "autouserlogin").length() > 0) {
            if (SystemUtils.getSharedPreferences(UserLoginActivity.this, "autouserlogin").equals("true")) {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
                autoFlag = 1;
            } else {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                autoFlag = 0;

            }
        } else {
            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
            autoFlag = 0;


        }
        // Must follow the restore above, because autoLogin decides from autoFlag whether to
        // schedule a login.
        autoLogin();
        stats_userlogin_img_remember.setOnClickListener(rememberClickListener);
        stats_userlogin_btn_login.setOnClickListener(loginClickListener);
        stats_userlogin_img_auto.setOnClickListener(autoClickListener);
    }

    private void changeScrolltoBottom()
    {
        Handler mHandler = new Handler();
        // The 100 ms delay lets the scroll run after the current touch has been handled rather
        // than during it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ScrollView clamps scrollTo to its content, so passing the view's own height
                // scrolls as far toward the bottom as the content allows.
                mScroll.scrollTo(0, mScroll.getHeight());
            }
        }, 100L);
    }

    /**
     * Shows the spinner at once and schedules checkLogin 500 ms later, leaving a window in which a
     * manual login, unticking the auto box or pressing back sets autoClick and cancels the pending
     * attempt.
     */
    private void autoLogin() {

        if (autoFlag == 1) {
            timeHandler.sendEmptyMessage(0);
            loginHandler.sendEmptyMessageDelayed(0,500);

        }
    }

    /**
     * Ignores the message contents; its only job is to show the loading spinner.
     */
    Handler timeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stats_commond_layout_loading_pb.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Both flags use 1 for ticked and 0 for unticked; autoFlag also becomes 2 after a network
     * failure, which every check treats the same as unticked because they only test for 1.
     */
    private int rememberFlag=0;
    private int autoFlag=0;
    /**
     * Set to 1 by a manual login, by unticking auto login or by the back key; loginHandler reads
     * it to decide whether the delayed auto login still runs.
     */
    private int autoClick=0;
    private String function_push="";
    /**
     * Runs 500 ms after autoLogin. For example, if auto login was restored as ticked and the user
     * unticks it within that time, autoClick is 1, so no request is sent and the spinner is
     * hidden.
     */
    Handler loginHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(autoClick==0) {
                checkLogin();
            }
            else
            {
                autoFlag=0;
                stats_commond_layout_loading_pb.setVisibility(View.GONE);
            }

        }
    };


    private View.OnClickListener autoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Unticking sets autoClick to 1 to cancel a pending auto login; ticking resets it to
            // 0, so a still-pending message would go ahead. A value of 2 takes the else branch and
            // ticks the box.
            if(autoFlag==1) {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                autoFlag=0;
                autoClick=1;
                return;
            }
            else
            {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
                autoFlag=1;
                autoClick=0;
                return;
            }
        }
    };

    private View.OnClickListener rememberClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only changes the in-memory flag; the preference is written only after a successful
            // login.
            if(rememberFlag==1) {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
                rememberFlag=0;
                return;
            }
            else
            {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
                rememberFlag=1;
                return;
            }
        }
    };

    private View.OnClickListener loginClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Marks the attempt as manual so a still-pending auto login message does not send a
            // second request.
            autoClick=1;
            checkLogin();

        }
    };


    private View.OnTouchListener inputTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Shows the cursor in both fields, then returns false so the EditText still handles
            // the touch itself (focus, keyboard).
            stats_userlogin_edt_user.setCursorVisible(true);
            stats_userlogin_edt_pwd.setCursorVisible(true);
            changeScrolltoBottom();
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back also cancels any pending auto login before returning to SystemLoginActivity
                // and finishing this screen.
                autoClick=1;
                Intent i=new Intent(UserLoginActivity.this, SystemLoginActivity.class);
                startActivity(i);
                finish();

                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Only builds the dialog; the request's onStart shows it.
     */
    private void setProgressDialog() {

        progressDialog=new ProgressDialog(UserLoginActivity.this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setMessage("正在登录，请稍候");

    }

    private void checkLogin() {

        // Only an empty string is rejected, so spaces pass. A failed check hides the spinner and
        // unticks auto login, so a restored auto login with no saved name stops here instead of
        // keeping the box ticked.
        if(stats_userlogin_edt_user.getText().toString().length()==0)
        {
            stats_commond_layout_loading_pb.setVisibility(View.GONE);
            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
            autoFlag=0;
            Toast.makeText(UserLoginActivity.this,"请输入用户名",Toast.LENGTH_SHORT).show();
            return;
        }
        if(stats_userlogin_edt_pwd.getText().toString().length()==0)
        {

            stats_commond_layout_loading_pb.setVisibility(View.GONE);
            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
            autoFlag=0;
            Toast.makeText(UserLoginActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // A new HttpUtils is created for each attempt; nothing is shared between requests.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("username", stats_userlogin_edt_user.getText().toString());
        params.addBodyParameter("password", stats_userlogin_edt_pwd.getText().toString());
        String url = String.format(SystemConfig.URL.userLogin);
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<Object>()
                {
                    @Override
                    public void onFailure(HttpException exception, String message) {

                        // Closes the dialog shown in onStart and unticks auto login, leaving
                        // autoFlag at 2 so the next success saves "false" for autouserlogin unless
                        // the user ticks the box again.
                        progressDialog.cancel();
                        stats_commond_layout_loading_pb.setVisibility(View.GONE);
                        stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                        autoFlag=2;
                        Toast.makeText(UserLoginActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT)
                                .show();



                    }

                    @Override
                    public void onStart() {

                        setProgressDialog();
                        progressDialog.show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {

                        try
                        {
                            progressDialog.cancel();

                            JSONObject obj = new JSONObject(
                                    responseInfo.result.toString());
                            Log.e("json",responseInfo.result.toString());

                            // The success field is compared as a string; org.json's optString
                            // returns an empty string for a missing key, so a reply without it
                            // counts as failure.
                            if(obj.optString("success").equals("1"))
                            {


                                // The checkbox states are saved only at this point, so changes
                                // made before a failed login are not remembered.
                                if(rememberFlag==1)
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this,"rememberpwd","true");
                                else
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this, "rememberpwd","false");

                                if(autoFlag==1)
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this,"autouserlogin","true");
                                else
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this,"autouserlogin","false");


                                // The login name is always saved, but the password is kept only
                                // when remember is ticked; otherwise the stored password is
                                // overwritten with an empty string.
                                SystemUtils.setSharedPreferences(UserLoginActivity.this, "loginname", stats_userlogin_edt_user.getText().toString());
                                if(rememberFlag==1)
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this, "loginpwd", stats_userlogin_edt_pwd.getText().toString());
                                else
                                    SystemUtils.setSharedPreferences(UserLoginActivity.this, "loginpwd", "");
                                // userID is stored both in preferences and in the global
                                // SystemConfig.UID, so later screens can read it either way; geek
                                // is only stored.
                                SystemUtils.setSharedPreferences(UserLoginActivity.this, "UID", obj.optString("userID"));
                                SystemUtils.setSharedPreferences(UserLoginActivity.this, "geek", obj.optString("geek"));

                                SystemConfig.UID=obj.optString("userID");
                                Intent i=new Intent(UserLoginActivity.this,HomeNewActivity.class);
                                // Passes on the function_push extra from the launching intent
                                // unchanged.
                                i.putExtra("function_push",function_push);
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                                finish();

                            }
                            else
                            {

                                // The server rejected the login: the spinner is hidden, auto login
                                // is unticked and the server's own message is shown.
                                stats_commond_layout_loading_pb.setVisibility(View.GONE);
                                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                                autoFlag=0;
                                Toast.makeText(UserLoginActivity.this,obj.optString("message"),Toast.LENGTH_SHORT).show();


                            }
                        }
                        catch (Exception e)
                        {
                            // Reached when the reply is not valid JSON or any step above throws.
                            // It shows the same network toast as onFailure but, unlike onFailure,
                            // leaves autoFlag and the auto checkbox image as they were.
                            Log.e("ERROR",e.toString());
                            stats_commond_layout_loading_pb.setVisibility(View.GONE);
                            Toast.makeText(UserLoginActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();

                        }
                    }
                });


    }

}
