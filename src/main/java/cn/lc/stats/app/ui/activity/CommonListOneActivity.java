/*
 * Shows a paged list loaded by POST from the URL passed in the launching intent as "function_url",
 * sending SID, pageIndex, year and month. Loading goes through a Handler: updateListData fetches
 * page 1 and, if rows come back, parses into commonEntity, newYearEntity and newMonthEntity, then
 * calls bindView. bindView builds the year and month choosers from those entities, either as one
 * dialog with two wheels or as left and right popups. Picking a value sets yearid or monthid and
 * schedules a new refresh. Pull-up load-more fetches the next page and appends its rows, and
 * tapping a row starts the screen that IntentCommon chooses for the row's type.
 */
package cn.lc.stats.app.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.CommonListOneEntity;
import cn.lc.stats.app.common.entity.NewCommonListEntity;
import cn.lc.stats.app.common.entity.NewMonthEntity;
import cn.lc.stats.app.common.entity.NewYearEntity;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.CommonListOneAdapter;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshListener;
import cn.lc.stats.app.ui.custom.wheelview.WheelView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CommonListOneActivity extends CustomActivity {
    /**
     * The launching intent, kept from initView, where its "function_url" extra is read.
     */
    private Intent intent;

    /**
     * Endpoint for every request; updateListData and addListData both post to it.
     */
    private String functin_url = "";
    @ViewInject(R.id.stats_select_left_tv_choose)
    private TextView stats_select_left_tv_choose;
    @ViewInject(R.id.stats_select_right_tv_choose)
    private TextView stats_select_right_tv_choose;
    @ViewInject(R.id.stats_select_left_layout_choose)
    private RelativeLayout stats_select_left_layout_choose;
    @ViewInject(R.id.stats_select_right_layout_choose)
    private RelativeLayout stats_select_right_layout_choose;
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;
    @ViewInject(R.id.stats_select_layout_head)
    private FrameLayout stats_select_layout_head;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_common_tv_title)
    private TextView stats_common_tv_title;
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    /**
     * Created in initTimeView each time the dialog is rebuilt; the OK button reads their selected
     * indexes.
     */
    private WheelView stats_common_wv_year,stats_common_wv_month;
    /**
     * Replaced on each successful refresh that returns rows; addListData appends to
     * commonEntity.getListData() and then calls notifyDataSetChanged on this adapter.
     */
    private CommonListOneAdapter listAdapter;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;//List内容容器(综合查询)
    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;//列表下拉刷新控件(综合查询)


    private PopupWindow leftPopWin; //得到最左边选择区域下拉框内容
    private PopupWindow rightPopWin;  //得到最右边选择区域下拉框内容
    /**
     * Built only by showAlertWindow, which bindView calls in the "both" selector mode.
     */
    private AlertDialog timeDialog;
    /**
     * Page number sent as pageIndex: reset to 1 by updateListData, raised by addListData, and
     * lowered again when a load-more fails. Example: after two load-mores it is 3; if the next one
     * fails it goes to 4 and back to 3, so the retry asks for page 4 again.
     */
    private int pageindex = 1;
    private LinearLayout stats_popup_left_common_layout;
    private LinearLayout stats_popup_right_common_layout;
    /**
     * Request values of the chosen year and month, taken from the tag of the tapped popup row or
     * from the time dialog's wheels.
     */
    private String yearid = "";
    private String monthid = "";
    /**
     * Title, paging flag, arrow flag and rows of the last successful refresh; starts as an empty
     * entity and is replaced by the parsed one.
     */
    private CommonListOneEntity commonEntity;
    /**
     * Selector descriptions (type, loc, title and a list of name/value pairs) parsed from each
     * successful response; recreated at the start of every refresh callback.
     */
    private NewYearEntity newYearEntity;
    private NewMonthEntity newMonthEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because ViewUtils.inject resolves the
        // @ViewInject ids against this content view.
        setContentView(R.layout.stats_common_list_new_1_layout);
        initView();
    }

    /**
     * Results from screens started here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    /**
     * 初始化View
     */
    private void initView() {
        // Fills every @ViewInject field; nothing below may touch those views before this runs.
        ViewUtils.inject(this);
        commonEntity=new CommonListOneEntity();
        intent = getIntent();
        functin_url=intent.getStringExtra("function_url");
        stats_common_tv_title.setText("");
        home_center_tv_title.setText("");
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        // The whole failure area is a retry button.
        stats_common_layout_failure.setOnClickListener(failureClickListener);

        stats_common_layout_pull
                .setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        // The first load is scheduled rather than run here; setOnRefresh starts it 100 ms later.
        setOnRefresh();
    }
    /**
     * 绑定头部内容、左右两侧选择条件控件
     */
    private void bindView (){
        /**
         * 绑定ListView Head数据
         */
        home_center_tv_title.setText(commonEntity.getTitle());
        // Head and both choosers are hidden first so that only the ones the current response
        // describes become visible again; this runs after every refresh that returns rows.
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);
        // The flag is compared as the string "true"; any other value turns load-more off.
        if (commonEntity.getPaging().equals("true")){
            stats_common_layout_pull.setLoadMore(true);
        }else{
            stats_common_layout_pull.setLoadMore(false);
        }

        // Any exception during selector setup is printed and the rest of the setup skipped, while
        // the list itself stays shown.
        try {
            // In "both" mode year and month are picked together in one dialog, opened from the
            // side named by the year entity's loc; the month entity's loc is not read here.
            if (newYearEntity.getType().equals("both")){
                // Any loc other than "left" puts the chooser on the right.
                if(newYearEntity.getLoc().equals("left")){
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    Log.i("FFF","newYearEntity.getTitle()的值为："+newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                }else{
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    Log.i("FFF","newYearEntity.getTitle()的值为："+newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }

                // The dialog is rebuilt on every refresh, so its wheels always show the latest
                // year and month lists.
                showAlertWindow();
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
            else{

                // Otherwise year and month each get their own popup, in separate try blocks so a
                // failure on one still lets the other be built. If both name the same side, the
                // month popup is built second and replaces the year popup and label there.
                try {
                    if(newYearEntity.getLoc().equals("left")){
                        // Display names and request values are filled index by index, so values[i]
                        // is the value for array[i].
                        String[] array = new String[newYearEntity.getList().size()];
                        String[] values = new String[newYearEntity.getList().size()];
                        for (int i = 0; i < newYearEntity.getList().size(); i++) {
                            array[i] = newYearEntity.getList().get(i).getName();
                            Log.i("FFF","newYearEntity.getList().get(i).getName()即array的值为："+newYearEntity.getList().get(i).getName());
                            values[i] = newYearEntity.getList().get(i).getValue();
                            Log.i("FFF","newYearEntity.getList().get(i).getValue()的值为："+newYearEntity.getList().get(i).getValue());
                        }

                        stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                        showLeftPopWindow(newYearEntity.getTitle(), array, values,"year");
                    }else{
                        String[] array = new String[newYearEntity.getList().size()];
                        String[] values = new String[newYearEntity.getList().size()];
                        for (int i = 0; i < newYearEntity.getList().size(); i++) {
                            array[i] = newYearEntity.getList().get(i).getName();
                            values[i] = newYearEntity.getList().get(i).getValue();
                            Log.i("FFF","newYearEntity.getList().get(i).getValue()的值为："+newYearEntity.getList().get(i).getValue());
                        }

                        stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                        showRightPopWindow(newYearEntity.getTitle(), array, values,"year");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Same as the year branch, for the month list.
                    if(newMonthEntity.getLoc().equals("left")){
                        String[] array = new String[newMonthEntity.getList().size()];
                        String[] values = new String[newMonthEntity.getList().size()];
                        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                            array[i] = newMonthEntity.getList().get(i).getName();
                            values[i] = newMonthEntity.getList().get(i).getValue();
                        }

                        stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                        showLeftPopWindow(newMonthEntity.getTitle(), array, values,"month");
                    }
                    else{
                        String[] array = new String[newMonthEntity.getList().size()];
                        String[] values = new String[newMonthEntity.getList().size()];
                        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                            array[i] = newMonthEntity.getList().get(i).getName();
                            values[i] = newMonthEntity.getList().get(i).getValue();
                            Log.i("FFF","newMonthEntity.getList().get(i).getName()即array的值为："+newMonthEntity.getList().get(i).getName());
                        }

                        stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                        showRightPopWindow(newMonthEntity.getTitle(), array, values,"month");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The head is shown even if one or both popup blocks failed.
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * 对话框 显示年月份
     */
    private void showAlertWindow(){
        // The dialog's content is the two-wheel view from initTimeView.
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonListOneActivity.this);
        // Only created here; the chooser tap shows it.
        builder.setView(initTimeView());
        timeDialog = builder.create();
    }
    /**
     * 年月时间选择框
     * @return 时间选择视图
     */
    private View initTimeView() {
        // The wheels receive only the names; OK reads the values of the picked rows.
        String [] stryear,strmonth;
        // Arrays sized from the entity lists, so wheel index i is entity list index i.
        stryear=new String[newYearEntity.getList().size()];
        strmonth=new String[newMonthEntity.getList().size()];
        for (int i=0;i<newYearEntity.getList().size();i++){
            stryear[i]=newYearEntity.getList().get(i).getName();
        }
        for (int i=0;i<newMonthEntity.getList().size();i++){
            strmonth[i]=newMonthEntity.getList().get(i).getName();
        }
        View v = getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout,null);
        stats_common_wv_year = (WheelView)v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month = (WheelView)v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel = (Button)v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok = (Button)v.findViewById(R.id.stats_common_then_btn_ok);
        stats_common_wv_year.setOffset(1);
        // Items are the names in list order; the OK handler relies on this to map the selected
        // index back to a value.
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));
        // Both buttons share one listener that tells them apart by view id.
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }
    /**
     * 年月份对话框按键事件
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel and OK share this listener; OK also takes the picked year and month and reloads.
            switch(v.getId()) {
                case R.id.stats_common_then_btn_ok:
                    // The selected index maps straight back into the entity list: picking the
                    // third year name yields getList().get(2).getValue().
                    yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getValue();
                    monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getValue();
                    timeDialog.dismiss();
                    // Reload with the new year and month filters.
                    setOnRefresh();
                    break;
                default:
                    timeDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * 年月份对话框显示逻辑
     */
    private View.OnClickListener showTimePopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only in the "both" branch of bindView, right after
            // showAlertWindow creates the dialog.
            timeDialog.show();
        }
    };
    /**
     * 显示左侧选择条件下拉框
     * 4个参数：1.当前默认显示值; 2.显示集合; 3.值集合; 4.类型(年份:year or 月份:month)
     */
    private void showLeftPopWindow(String title, String[] array, String[] values,String type) {
        // Builds a new popup on every call, replacing the previous leftPopWin; values must be at
        // least as long as array, since it is indexed by array's positions.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_left_common_layout = (LinearLayout) view
                .findViewById(R.id.stats_popup_common_layout);
        for (int i = 0;i<array.length;i++){
            // Each row carries its request value and type so the row click can tell which filter
            // to set.
            stats_popup_left_common_layout.addView(createLeftCommonView(array[i],values[i],type));
        }

        // 100 dp wide and as tall as its rows; focus is switched on further down.
        leftPopWin = new PopupWindow(view,SystemUtils.dip2px(this,100),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // An empty background is set because PopupWindow on older Android versions dismisses on
        // outside touches only when it has a background.
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);

        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Focusable so the popup takes touches and the back key while open.
        leftPopWin.setFocusable(true);
    }
    /**
     * 动态增左侧选择条件项目
     * 3个参数：1.显示值; 2.值; 3.类型(年份:year or 月份:month)
     */
    private View createLeftCommonView(String title,String value, String type) {
        // The row view's tag holds the request value and the title's tag holds "year" or "month";
        // leftCommonClickListener reads both back.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items,null);
        TextView stats_selector_tv_title = (TextView)v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Each row is a fixed 45 dp high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this,45));
        v.setLayoutParams(layoutParams);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }
    /**
     * 左侧选择条件项目点击事件
     */
    private View.OnClickListener leftCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leftPopWin.dismiss();
            // Reads the title view inside the tapped row to copy its text and type.
            TextView tv = (TextView)v.findViewById(R.id.stats_selector_tv_title);
            stats_select_left_tv_choose.setText(tv.getText());
            // Only the type "year" sets yearid; any other type is treated as month.
            if (tv.getTag().toString().equals("year")){
                yearid=v.getTag().toString();
            }
            else{
                monthid=v.getTag().toString();
            }
            // The reload runs bindView again on success, which sets this label back to the title
            // from the new response.
            setOnRefresh();
        }
    };
    /**
     * 显示右侧选择条件下拉框
     * 4个参数：1.当前默认显示值; 2.显示集合; 3.值集合; 4.类型(年份:year or 月份:month)
     */
    private void showRightPopWindow(String title, String[] array, String[] values,String type) {
        // Mirror of showLeftPopWindow for the right chooser, replacing rightPopWin on every call.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view
                .findViewById(R.id.stats_popup_common_layout);
        for (int i = 0;i<array.length;i++){
            stats_popup_right_common_layout.addView(createRightCommonView(array[i],values[i],type));
        }

        // 100 dp wide, sized to its rows, focusable set below.
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(this,100),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Background is needed for outside-touch dismissal on older Android versions, as for the
        // left popup.
        rightPopWin.setBackgroundDrawable(new BitmapDrawable());
        rightPopWin.setOutsideTouchable(true);

        rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        rightPopWin.setFocusable(true);
    }
    /**
     * 动态增右侧选择条件项目
     * 3个参数：1.显示值; 2.值; 3.类型(年份:year or 月份:month)
     */
    private View createRightCommonView(String title,String value, String type) {
        // Same row layout and tags as the left rows, but wired to rightCommonClickListener.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items,null);
        TextView stats_selector_tv_title = (TextView)v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Rows are a fixed 45 dp high, as on the left.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this,45));
        v.setLayoutParams(layoutParams);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }
    /**
     * 右侧选择条件项目点击事件
     */
    private View.OnClickListener rightCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismiss first, then store the choice and reload.
            rightPopWin.dismiss();
            TextView tv = (TextView)v.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            // "year" sets yearid; any other type sets monthid.
            if (tv.getTag().toString().equals("year")){
                yearid=v.getTag().toString();
            }
            else{
                monthid=v.getTag().toString();
            }
            // After the reload, bindView sets this label back to the response's title.
            setOnRefresh();
        }
    };
    /**
     * 显示左侧选择条件下拉框逻辑
     */
    private View.OnClickListener showLeftPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens under the tapped chooser, shifted 60 dp to the left.
            leftPopWin.showAsDropDown(v,-SystemUtils.dip2px(CommonListOneActivity.this,60),0);
        }
    };
    /**
     * 显示右侧选择条件下拉框逻辑
     */
    private View.OnClickListener showRightPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same 60 dp left shift as the left popup.
            rightPopWin.showAsDropDown(v,-SystemUtils.dip2px(CommonListOneActivity.this,60),0);
        }
    };
    /**
     * listview 刷新
     */
    public void setOnRefresh(){
        // After 100 ms, starts the pull layout's refresh animation and sends message 1, whose
        // handler runs updateListData.
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                stats_common_layout_pull.autoRefresh() ;
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }
    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * thread's looper; only message 1 is acted on.
     */
    private Handler handlerRefresh = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1 :	updateListData();
                    break;
            }
        }
    };
    /**
     * listview 加载更多
     */
    public void onLoadMore(){
        // Same 100 ms deferral as setOnRefresh, but without starting the refresh animation;
        // message 1 runs addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }
    /**
     * Main-thread handler; only message 1 is acted on, and it runs addListData.
     */
    private Handler handlerLoadMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1 :	addListData();
                    break;
            }
        }
    };
    /**
     * 初始化数据
     */
    private void updateListData() {
        // A refresh always restarts at page 1 while keeping the current year and month filters.
        pageindex=1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Session id from SystemConfig goes with every request.
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex", ""+pageindex);
        // yearid and monthid are sent as empty strings until the user picks a value from a popup or
        // the wheels.
        params.addBodyParameter("year", ""+yearid);
        params.addBodyParameter("month",""+monthid);
        String url = functin_url;
        Log.i("FFF","CommonListOneActivity中的url为："+url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // On network failure the animation stops and the failure area is shown
                        // with its reload text.
                        stats_common_layout_pull.finishRefresh();
                        stats_common_layout_content.setVisibility(View.VISIBLE);
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CommonListOneActivity.this, "网络不给力",
                                Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onStart() {
                        // Hides any earlier failure area as soon as the request starts.
                        stats_common_layout_failure.setVisibility(View.GONE);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<Object> response) {
                        LogUtil.e("json",response.result.toString());
                        // Fresh entities are created before parsing, so if parsing throws they
                        // stay empty rather than keep the previous response's selectors.
                        newYearEntity=new NewYearEntity();
                        newMonthEntity = new NewMonthEntity();
                        try {
                            JSONObject jsonObject = new JSONObject(response.result.toString());
                            // A "success" of "false" shows the server's "meg" text without the
                            // reload option; returning here skips the delayed finishRefresh at the
                            // end of this callback.
                            if(jsonObject.optString("success").equals("false")){
                                stats_common_layout_content.setVisibility(View.VISIBLE);
                                stats_common_layout_failure.setVisibility(View.VISIBLE);
                                stats_common_failure_tv_reload.setVisibility(View.GONE);
                                stats_common_failure_tv_info.setText(jsonObject.optString("meg"));
                                return;
                            }
                            else{
                                // All three entities are parsed from the same raw response text.
                                commonEntity = commonEntity.getEntity(response.result.toString());
                                newYearEntity = newYearEntity.getListEntity(response.result.toString());
                                newMonthEntity = newMonthEntity.getListEntity(response.result.toString());
                            /* bind View*/
                                if (commonEntity.getListData().size() > 0) {
                                    // A new adapter gets the parsed rows and the arrow flag.
                                    listAdapter = new CommonListOneAdapter(CommonListOneActivity.this,CommonListOneActivity.this, commonEntity.getListData(),commonEntity.getArrow());
                                    stats_common_list.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    stats_common_layout_content.setVisibility(View.VISIBLE);
                                    stats_common_layout_failure.setVisibility(View.GONE);
                                    bindView();
                                }
                                else{
                                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            // A parse error shows the no-data message without the reload option.
                            e.printStackTrace();
                            LogUtil.e("error", e.toString());
                            stats_common_layout_content.setVisibility(View.VISIBLE);
                            stats_common_layout_failure.setVisibility(View.VISIBLE);
                            stats_common_failure_tv_reload.setVisibility(View.GONE);
                            stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
                        }
                        // The refresh animation is stopped 100 ms later for every outcome that did
                        // not return early above.
                        stats_common_layout_pull.postDelayed(new Runnable(){
                            public void run() {
                                stats_common_layout_pull.finishRefresh();
                            }
                        }, 100);
                    }
                });
    }
    /**
     * 添加数据
     */
    private void addListData() {
        // Raised before the request so it names the page being fetched; the failure paths lower it
        // again.
        pageindex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex", "" + pageindex);
        params.addBodyParameter("year",""+yearid);
        params.addBodyParameter("month",""+monthid);
        String url = functin_url;
        LogUtil.e("URL", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // Network failure undoes the increment so the next load-more asks for the
                        // same page.
                        pageindex--;
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CommonListOneActivity.this, "网络不给力",
                                Toast.LENGTH_SHORT).show();
                        stats_common_layout_pull.finishRefreshLoadMore();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> response) {
                        LogUtil.e("json", response.result.toString());
                        List<NewCommonListEntity> entityList = null;
                        NewCommonListEntity listEntity = new NewCommonListEntity();
                        try {
                            // Parses only the rows of the fetched page.
                            entityList = listEntity.getListEntity(response.result.toString());
                            // Rows are appended in order to commonEntity's list. An empty page
                            // shows the no-more toast but keeps the increment: if page 3 is empty,
                            // the next load-more asks for page 4.
                            if (entityList.size() > 0) {
                                for (int i = 0; i < entityList.size() ;i++){
                                    commonEntity.getListData().add(entityList.get(i));
                                }
                            } else {
                                Toast.makeText(CommonListOneActivity.this,"没有更多数据了....",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LogUtil.e("HTTPERROR", e.toString());
                            Toast.makeText(CommonListOneActivity.this, "没有更多数据了....",Toast.LENGTH_SHORT).show();
                            // A parse error undoes the increment, like a network failure.
                            pageindex -- ;
                        }
                        // Runs for every success-callback outcome, then ends the load-more
                        // animation.
                        listAdapter.notifyDataSetChanged();
                        stats_common_layout_pull.finishRefreshLoadMore();
                    }
                });
    }
    /**
     * 刷新页面事件逻辑
     */
    private MaterialRefreshListener pullRefreshListener =new MaterialRefreshListener() {

        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // The pull gesture reloads page 1; finishRefresh is also posted here, 100 ms later.
            updateListData();
            stats_common_layout_pull.postDelayed(new Runnable(){
                public void run() {
                    stats_common_layout_pull.finishRefresh();
                }
            }, 100);
        }

        @Override
        public void onfinish() {
        }

        @Override
        public void onRefreshLoadMore(
                MaterialRefreshLayout materialRefreshLayout) {
            // Pull-up goes through onLoadMore, which runs addListData 100 ms later.
            onLoadMore();
        }
    };
    /**
     * listView item点击事件
     */
    private AdapterView.OnItemClickListener listItemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            // The row's title view carries, as its tag, an index into commonEntity's list, used
            // here instead of the click position.
            TextView stats_common_news_list_item_tv_title = (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            // The tag text is parsed as an integer index.
            int positiontag = Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());
            // The target screen is chosen from the item's type. Its url goes along as
            // function_url, and its name is stored under "dataname" and as the current module's
            // "function_title" before the start.
            Intent intent = IntentCommon.jumpIntent(CommonListOneActivity.this,commonEntity.getListData().get(positiontag).getType());
            intent.putExtra("function_url",commonEntity.getListData().get(positiontag).getUrl());
            SystemUtils.setSharedPreferences(CommonListOneActivity.this,"dataname",commonEntity.getListData().get(positiontag).getName());
            SystemUtils.setSharedPreferences(CommonListOneActivity.this,"function_title",commonEntity.getListData().get(positiontag).getName());
            // Every branch puts the row's name under "function_title", whatever the type.
            if(commonEntity.getListData().get(positiontag).getType().equals("doc")){
                intent.putExtra("function_title", commonEntity.getListData().get(positiontag).getName());
            }
            else if(commonEntity.getListData().get(positiontag).getType().equals("chart")){
                intent.putExtra("function_title", commonEntity.getListData().get(positiontag).getName());
            }
            else{
                intent.putExtra("function_title", commonEntity.getListData().get(positiontag).getName());
            }
            // Starts the screen chosen for the row's type.
            startActivity(intent);
        }
    };
    /**
     * 重新加载失败处理
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry starts the refresh animation, hides the failure area and requests page 1 at
            // once, without setOnRefresh's 100 ms delay.
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };
}
