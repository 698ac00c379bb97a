/*
 * Shows a paged list fetched by POST from a URL passed in the launching intent, with optional year
 * and month choosers at the top and up to two footer tabs that switch that URL. initView injects
 * the views and schedules a first load; updateListData fetches page one, rebuilds the adapter from
 * the parsed entity and calls bindView, which sets the title, the footer, the load-more flag and
 * either a combined time dialog or side popups built from the parsed year and month entities.
 * Pulling up goes through onLoadMore and handlerLoadMore to addListData, which appends the next
 * page. The URL, the chosen year and month, and the page counter are shared fields read by every
 * request, so choosers and tabs change what the next request sends.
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
import cn.lc.stats.app.common.entity.CommonListTwoEntity;
import cn.lc.stats.app.common.entity.NewCommonListEntity;
import cn.lc.stats.app.common.entity.NewMonthEntity;
import cn.lc.stats.app.common.entity.NewYearEntity;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.CommonListTwoAdapter;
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

/**
 * Owns one list screen; every piece of list state lives in fields here and is rewritten on each
 * successful first-page load.
 */
public class CommonListTwoActivity extends CustomActivity {

    /**
     * Wraps the list area; the failure handlers keep it visible and only toggle the failure
     * overlay.
     */
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;

    /**
     * Failure or no-data overlay; tapping it runs failureClickListener, which reloads page one.
     */
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;

    /**
     * Message inside the overlay, set to the no-data string when parsing a first-page response
     * throws.
     */
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;

    /**
     * Reload hint in the overlay, shown after a network failure and hidden after a parse failure.
     */
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;

    //标题
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;

    //填充头部选择器
    @ViewInject(R.id.stats_select_layout_head)
    private FrameLayout stats_select_layout_head;

    //左侧选择器布局
    @ViewInject(R.id.stats_select_left_layout_choose)
    private RelativeLayout stats_select_left_layout_choose;

    //左侧选择器TextView
    @ViewInject(R.id.stats_select_left_tv_choose)
    private TextView stats_select_left_tv_choose;

    //右侧选择器布局
    @ViewInject(R.id.stats_select_right_layout_choose)
    private RelativeLayout stats_select_right_layout_choose;

    //右侧选择器TextView
    @ViewInject(R.id.stats_select_right_tv_choose)
    private TextView stats_select_right_tv_choose;

    //列表
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;

    //上拉下拉刷新
    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;

    //填充脚部选择器
    @ViewInject(R.id.stats_common_layout_foot)
    private LinearLayout stats_common_layout_foot;

    /**
     * First footer tab, tagged 0 in bindView; its tag is the index into getListFunction().
     */
    @ViewInject(R.id.stats_common_layout_foot_1)
    private LinearLayout stats_common_layout_foot_1;

    /**
     * Label of the first tab, recoloured by setCheckView.
     */
    @ViewInject(R.id.tv_foot_1)
    private TextView tv_foot_1;

    /**
     * Second footer tab, tagged 1 in bindView.
     */
    @ViewInject(R.id.stats_common_layout_foot_2)
    private LinearLayout stats_common_layout_foot_2;

    /**
     * Label of the second tab, recoloured by setCheckView.
     */
    @ViewInject(R.id.tv_foot_2)
    private TextView tv_foot_2;

    //实体
    private CommonListTwoEntity commonEntity;

    //year实体
    private NewYearEntity newYearEntity;

    //month实体
    private NewMonthEntity newMonthEntity;

    //左侧选择器弹框
    private PopupWindow leftPopWin;

    //存放左侧下拉框数据的LinearLayout
    private LinearLayout stats_popup_left_common_layout;

    //右侧选择器弹框
    private PopupWindow rightPopWin;

    //存放右侧下拉框数据的LinearLayout
    private LinearLayout stats_popup_right_common_layout;

    /**
     * Launching intent, read once in initView for the starting URL.
     */
    private Intent intent;
    /**
     * Built anew on each first-page load that has rows; addListData only notifies it, so a
     * load-more needs an earlier load that produced rows.
     */
    private CommonListTwoAdapter listAdapter;
    //获取主页过来的功能url
    private String functin_url = "";
    //当前选择的年份的id
    private String yearid = "";
    //当前选择的月份的id
    private String monthid = "";

    //分页页码
    private int pageindex = 1;

    //底部选择器的点击事件
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        // Tag 0 or 1 picks the tab; the highlight changes, the request URL is swapped to that
        // function's URL and page one is reloaded, while the chosen year and month carry over.
        @Override
        public void onClick(View v) {

            // Tags are set as Integer, so toString then parseInt gives back 0 or 1.
            int idx = Integer.parseInt(v.getTag().toString());

            setCheckView(idx);

            //把每个点击的底部选择器的字符串赋值
            functin_url = commonEntity.getListFunction().get(idx).getUrl();
            // The new URL is read by the next request, so refreshing here makes the list follow
            // the tab.
            setOnRefresh();
        }
    };

    //刷新事件
    private Handler handlerRefresh = new Handler() {
        // Created as a field while the activity is built, so its messages run on the UI thread;
        // what 1 starts a first-page load.
        @Override
        public void handleMessage(Message msg) {
            // setOnRefresh is the only sender shown, and it always sends what 1.
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
                default:
                    break;
            }
        }

    };

    //列表点击事件
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the detail screen for a tapped row, choosing the target from the entry's type and
        // passing its URL and name.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView stats_common_news_list_item_tv_title = (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            // The tag on the row's title view, not the click position, is parsed as the index into
            // getListData().
            int idx = Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());
            // IntentCommon chooses the target screen from the entry type, such as doc or chart.
            Intent intent = IntentCommon.jumpIntent(CommonListTwoActivity.this, commonEntity.getListData().get(idx).getType());
            intent.putExtra("function_url", commonEntity.getListData().get(idx).getUrl());
            // Each of the three branches passes the entry name as the title.
            if (commonEntity.getListData().get(idx).getType().equals("doc")) {
                intent.putExtra("function_title", commonEntity.getListData().get(idx).getName());
            } else if (commonEntity.getListData().get(idx).getType().equals("chart")) {
                intent.putExtra("function_title", commonEntity.getListData().get(idx).getName());
            } else {
                intent.putExtra("function_title", commonEntity.getListData().get(idx).getName());
            }
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because view injection looks the fields up in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_common_list_new_2_layout);
        initView();
    }

    /**
     * 初始化界面布局
     */
    private void initView() {
        // Fills every @ViewInject field; any field access before this line would meet null.
        ViewUtils.inject(this);
        // Empty entity whose getEntity is called on the first successful response and whose result
        // replaces it.
        commonEntity = new CommonListTwoEntity();
        intent = this.getIntent();
        // Starting request URL; a footer tab may replace it later.
        functin_url = intent.getStringExtra("function_url");
        // Title stays blank until bindView sets it from the response.
        home_center_tv_title.setText("");

        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);

        // Listeners go in before the first load so a failure overlay or pull gesture is handled
        // right away.
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);

        //执行刷新操作
        setOnRefresh();
    }

    /**
     * 绑定数据
     * 此方法中绑定头、底部选择器以及上拉下拉刷新属性
     */
    private void bindView() {

        // Runs after every successful first-page load that has rows, so title, footer and choosers
        // follow the latest response.
        home_center_tv_title.setText(commonEntity.getTitle());

        // Header and both choosers start hidden; the branches below show only the parts this
        // response configures.
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);

        // The footer has exactly two tabs, tagged 0 and 1. Tapping the second one reads
        // getListFunction().get(1), so it is shown only with at least two entries.
        if (commonEntity.getListFunction().size() > 1) {

            // Both tabs get the same listener; the tag tells them apart.
            stats_common_layout_foot.setVisibility(View.VISIBLE);
            //给底部控制按钮添加标签
            stats_common_layout_foot_1.setTag(0);
            stats_common_layout_foot_2.setTag(1);
            //给底部控制按钮添加监听事件
            stats_common_layout_foot_1.setOnClickListener(functionClickListener);
            stats_common_layout_foot_2.setOnClickListener(functionClickListener);
        } else {
            stats_common_layout_foot.setVisibility(View.GONE);
        }

        // The paging flag is compared as the string "true"; any other value turns pull-up loading
        // off.
        if (commonEntity.getPaging().equals("true")) {
            stats_common_layout_pull.setLoadMore(true);
        } else {
            stats_common_layout_pull.setLoadMore(false);
        }

        // Any exception while configuring choosers, such as missing year or month data, is printed
        // and the rest of the screen stays as already set.
        try{
            //判断头部选择器类型
            if (newYearEntity.getType().equals("both")) {

                if (newYearEntity.getLoc().equals("left")) {
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    // The chooser only shows the dialog; showAlertWindow below builds it, so it
                    // exists before any tap.
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                } else {
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }

                //绑定时间选择器在值
                showAlertWindow();


                stats_select_layout_head.setVisibility(View.VISIBLE);

            } else {
                //年份选择器
                if (newYearEntity.getLoc().equals("left")) {
                    //类型，左侧年
                    String[] leftyear = new String[newYearEntity.getList().size()];
                    // Names fill both the label array and the value array, so a pick stores the
                    // name as yearid.
                    String[] leftyearid = new String[newYearEntity.getList().size()];
                    // Example: a year list of three entries gives three popup rows, each storing
                    // its own name as value.
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        leftyear[i] = newYearEntity.getList().get(i).getName();
                        leftyearid[i] = newYearEntity.getList().get(i).getName();
                    }

                    //选择器点击事件
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    //执行弹框显示
                    showLeftPopWindow(newYearEntity.getTitle(), leftyear, leftyearid, "year");
                } else {

                    String[] rightyear = new String[newYearEntity.getList().size()];
                    String[] rightyearid = new String[newYearEntity.getList().size()];
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        rightyear[i] = newYearEntity.getList().get(i).getName();
                        rightyearid[i] = newYearEntity.getList().get(i).getName();
                    }

                    //选择器点击事件
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    //执行弹框显示
                    showRightPopWindow(newYearEntity.getTitle(), rightyear, rightyearid, "year");
                }

                //月份选择器
                if (newMonthEntity.getLoc().equals("left")) {
                    //类型，左侧月
                    String[] leftMonth = new String[newMonthEntity.getList().size()];
                    // As with the year, the month name is both the label and the stored value.
                    String[] leftMonthid = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        leftMonth[i] = newMonthEntity.getList().get(i).getName();
                        leftMonthid[i] = newMonthEntity.getList().get(i).getName();
                    }

                    //选择器点击事件
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    //执行弹框显示
                    showLeftPopWindow(newMonthEntity.getTitle(), leftMonth, leftMonthid, "month");
                } else {

                    // If year and month share a side, this month call runs second and replaces
                    // that side's popup and title, so only the month popup remains there.
                    String[] rightMonth = new String[newMonthEntity.getList().size()];
                    String[] rightMonthid = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        rightMonth[i] = newMonthEntity.getList().get(i).getName();
                        rightMonthid[i] = newMonthEntity.getList().get(i).getName();
                    }

                    //选择器点击事件
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    //执行弹框显示
                    showRightPopWindow(newMonthEntity.getTitle(), rightMonth, rightMonthid, "month");
                }
                // Shown after both choosers are set, so a throw in the block above leaves the
                // header hidden.
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //设置底部选择器选中状态样式
    private void setCheckView(int index) {
        // Index 0 highlights the first tab and greys the second, index 1 the reverse; other values
        // change nothing.
        switch (index) {
            case 0:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.royalblue));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_foot_1.setTextColor(getResources().getColor(R.color.white));
                tv_foot_2.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.transparent));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.royalblue));
                tv_foot_1.setTextColor(getResources().getColor(R.color.gray));
                tv_foot_2.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }

    }

    /*************************************************************************
     * ***********************************************************************
     * 左右侧选择器------>时间选择器，平时选择器弹框事件
     ***********************************************************************
     *************************************************************************/
    //时间选择器dioalog
    private AlertDialog timeDialog = null;

    //时间选择器实例
    /**
     * 创建年选择框
     */
    private WheelView stats_common_wv_year;
    /**
     * 创建月选择框
     */
    private WheelView stats_common_wv_month;


    //显示时间Dialog的事件
    private View.OnClickListener showTimePopClickListener = new View.OnClickListener() {
        // timeDialog is assigned in showAlertWindow, which bindView runs before attaching this
        // listener.
        @Override
        public void onClick(View v) {
            timeDialog.show();
        }
    };

    //显示弹框
    private void showAlertWindow() {
        // A new dialog and new wheels are built on each bindView in "both" mode, replacing the
        // ones from the previous load.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(initTimeView());
        // Only created here; the chooser tap shows it.
        timeDialog = builder.create();
    }

    //时间事件
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        // Cancel falls to the default branch, which closes the dialog and leaves yearid and
        // monthid as they were.
        @Override
        public void onClick(View v) {
            // Cancel and OK both route here; OK also takes the picked names as year and month, as
            // the popups do, and reloads.
            switch (v.getId()) {
                case R.id.stats_common_then_btn_ok:
                    // The wheel items were built in list order in initTimeView, so the selected
                    // index maps straight back to the same entity entry.
                    yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getName();
                    monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getName();
                    timeDialog.dismiss();
                    // Unlike the popups, the dialog's OK reloads page one at once with the new
                    // year and month.
                    setOnRefresh();
                    break;
                default:
                    timeDialog.dismiss();
                    break;

            }
        }
    };

    //初始化ALertDialog的布局
    private View initTimeView() {
        // Wheel items are the entry names in list order; OK relies on this order to map an index
        // back to its entry.
        String[] stryear = new String[newYearEntity.getList().size()];
        String[] strmonth = new String[newMonthEntity.getList().size()];
        for (int i = 0; i < newYearEntity.getList().size(); i++) {
            stryear[i] = newYearEntity.getList().get(i).getName();
        }

        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
            strmonth[i] = newMonthEntity.getList().get(i).getName();

        }

        // Inflated without a parent; AlertDialog.Builder.setView attaches it to the dialog.
        View v = getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout, null);

        //存放时间选择器
        stats_common_wv_year = (WheelView) v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month = (WheelView) v.findViewById(R.id.stats_common_then_month);
        //存放取消事件的
        Button stats_common_btn_cancel = (Button) v.findViewById(R.id.stats_common_then_btn_cancel);
        //存放确定事件的
        Button stats_common_btn_ok = (Button) v.findViewById(R.id.stats_common_then_btn_ok);

        // Year and month wheels get the same offset and are filled from their own lists.
        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));

        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));

        // Both buttons share one listener that tells them apart by view id.
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }


    /*************************************************************************
     * ***********************************************************************
     * *********************左侧选择器弹框
     ***********************************************************************
     *************************************************************************/

    //左侧下拉框点击显示事件
    private View.OnClickListener showLeftPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup drops below the tapped chooser, shifted left by dip2px(60) pixels.
            leftPopWin.showAsDropDown(v, -SystemUtils.dip2px(CommonListTwoActivity.this, 60), 0);
        }
    };

    /**
     * 左侧布局弹框点击事件函数
     */
    private View.OnClickListener leftCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Closed before reading the row, so the popup goes away even if the lookup below
            // throws.
            leftPopWin.dismiss();

            // Each row holds a title view; its tag says "year" or "month", and the row's own tag
            // holds the value, both set in createLeftCommonView.
            TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);

            //设置左侧选择器标题
            stats_select_left_tv_choose.setText(tv.getText());

            //根据代表当前年份、月份的标签把对应id赋值
            if (tv.getTag().toString().equals("year")) {
                // Only stored here; the next request sends it.
                yearid = v.getTag().toString();
            } else {
                monthid = v.getTag().toString();
            }

        }
    };

    //创建左侧选择器弹框
    private void showLeftPopWindow(String title, String[] data, String[] values, String type) {
        // The chooser is shown and titled when its popup is built, before any row is picked.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);

        // values must be at least as long as data, since each row takes values[i] for its index i.
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        // Kept in a field and replaced on every call, so it always points at the latest left
        // popup's row container.
        stats_popup_left_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < data.length; i++) {
            stats_popup_left_common_layout.addView(createLeftCommonView(data[i], values[i], type));
        }
        // Width dip2px(100) and wrapped height; it is built unfocusable and made focusable just
        // below.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);
        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // Focusable lets the popup take touch and back-key events while open.
        leftPopWin.setFocusable(true);

    }

    //创建左侧布局样式文件
    private View createLeftCommonView(String title, String value, String type) {
        // Inflated without a parent; the LinearLayout params are set by hand since the row is
        // added with addView.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        // The type string on the title view tells leftCommonClickListener whether to set yearid or
        // monthid.
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Rows are dip2px(45) high and as wide as their text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);

        return v;
    }

    /*************************************************************************
     * ***********************************************************************
     * *********************右侧选择器弹框
     ***********************************************************************
     *************************************************************************/

    //右侧下拉框点击显示事件
    private View.OnClickListener showRightPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same placement as the left popup: under the chooser, shifted left by dip2px(60).
            rightPopWin.showAsDropDown(v, -SystemUtils.dip2px(CommonListTwoActivity.this, 60), 0);
        }
    };

    /**
     * 右侧布局弹框点击事件函数
     */
    private View.OnClickListener rightCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes first, as the left handler does, then reads the row.
            rightPopWin.dismiss();

            // Mirrors the left handler: the title view's tag gives the type and the row's tag
            // gives the value.
            TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);

            //设置右侧选择器标题
            stats_select_right_tv_choose.setText(tv.getText());

            //根据代表当前年份、月份的标签把对应id赋值
            if (tv.getTag().toString().equals("year")) {
                // Stored for the next request only; no reload is started here.
                yearid = v.getTag().toString();
            } else {
                monthid = v.getTag().toString();
            }

        }
    };

    //创建右侧选择器弹框
    private void showRightPopWindow(String title, String[] data, String[] values, String type) {
        // Mirrors showLeftPopWindow for the right chooser; each call replaces rightPopWin and its
        // row container.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);

        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        // As on the left, values must cover every index of data.
        for (int i = 0; i < data.length; i++) {
            stats_popup_right_common_layout.addView(createRightCommonView(data[i], values[i], type));
        }
        // Same size and dismiss setup as the left popup.
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT, false);
        rightPopWin.setBackgroundDrawable(new BitmapDrawable());
        rightPopWin.setOutsideTouchable(true);
        rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        rightPopWin.setFocusable(true);

    }

    //创建右侧布局样式文件
    private View createRightCommonView(String title, String value, String type) {
        // Mirrors createLeftCommonView, but clicks go to rightCommonClickListener.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        // The type tag decides whether a pick sets yearid or monthid.
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);

        return v;
    }


    /*************************************************************************
     * ***********************************************************************
     * *************************下拉刷新上拉加载布局效果
     ***********************************************************************
     *************************************************************************/

    /**
     * 刷新网络数据
     */
    public void setOnRefresh() {
        // Waits 100 ms, starts the pull layout's refresh animation, then posts what 1 so
        // handlerRefresh runs updateListData on the UI thread.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                stats_common_layout_pull.autoRefresh();
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);
    }

    // 上拉加载事件
    public void onLoadMore() {
        // Same 100 ms delay as setOnRefresh; the what 1 message makes handlerLoadMore call
        // addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerLoadMore.sendMessage(msg);
            }
        }, 100);
    }

    //下拉刷新事件
    private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
        // A pull-down calls updateListData directly, without going through the handler.
        @Override
        public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {

            updateListData();
            // finishRefresh is posted 100 ms after the request is sent, not after the response
            // comes back.
            stats_common_layout_pull.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stats_common_layout_pull.finishRefresh();
                }
            }, 100);

        }

        @Override
        public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {

            // Pull-up goes through onLoadMore, and so through handlerLoadMore, to addListData.
            CommonListTwoActivity.this.onLoadMore();

        }

        @Override
        public void onfinish() {
        }
    };

    /**
     * Only what 1, sent by onLoadMore, starts addListData.
     */
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取新的列表数据
     */
    private void updateListData() {
        // Every first-page load resets paging, so a later load-more asks for page 2.
        pageindex = 1;
        // Body fields are SID, pageIndex, year and month; the URL is whatever functin_url holds
        // when the call starts.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex", "" + pageindex);
        // yearid and monthid start as "", so the first request sends empty year and month; popup
        // choices only take effect on the next refresh or load-more, the time dialog's at once.
        params.addBodyParameter("year", "" + yearid);
        params.addBodyParameter("month", "" + monthid);

        String url = functin_url;

        // Each call builds its own HttpUtils, so requests share no client state.
        Log.i("FFF","CommonListTwoActivity中updateListData链接的地址为："+url);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {


                        // On network failure the content area stays visible, the overlay and its
                        // reload hint are shown, and a toast appears.
                        stats_common_layout_pull.finishRefresh();

                        stats_common_layout_content.setVisibility(View.VISIBLE);
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CommonListTwoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();

                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {

                        // Callbacks from this library run on the UI thread, which is why views are
                        // changed here directly.
                        LogUtil.e("json", responseInfo.result.toString());

                        // Fresh year and month entities are made before parsing; their
                        // getListEntity results then replace them.
                        newYearEntity = new NewYearEntity();
                        newMonthEntity = new NewMonthEntity();

                        try {

                            // commonEntity is replaced by the parsed result, so rows added by
                            // earlier load-mores are dropped.
                            commonEntity = commonEntity.getEntity(responseInfo.result.toString());

                            // 校验返回内容是否为合法JSON
                            new JSONObject(responseInfo.result.toString());

                            // Year and month settings come from the same response body as the
                            // list.
                            newYearEntity = newYearEntity.getListEntity(responseInfo.result.toString());
                            newMonthEntity = newMonthEntity.getListEntity(responseInfo.result.toString());

                            // With no rows, bindView is skipped, so title, footer and choosers
                            // keep whatever the previous load set.
                            if (commonEntity.getListData().size() > 0) {

                                // A new adapter over the freshly parsed rows;
                                // commonEntity.getArrow() is passed along with them.
                                listAdapter = new CommonListTwoAdapter(CommonListTwoActivity.this, CommonListTwoActivity.this, commonEntity.getListData(), commonEntity.getArrow());
                                stats_common_list.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();


                                stats_common_layout_content.setVisibility(View.VISIBLE);
                                stats_common_layout_failure.setVisibility(View.GONE);

                                // Bound only once the entities are parsed, since bindView reads
                                // all three.
                                bindView();
                            } else {
                                //显示无数据状态
                                stats_common_layout_failure.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            // A parse error shows the overlay with the no-data text and hides the
                            // reload hint, unlike a network failure.
                            e.printStackTrace();
                            LogUtil.e("error", e.toString());
                            stats_common_layout_content.setVisibility(View.VISIBLE);
                            stats_common_layout_failure.setVisibility(View.VISIBLE);
                            stats_common_failure_tv_reload.setVisibility(View.GONE);
                            stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
                        }
                        // Runs after both the success and the caught-error paths, ending the
                        // pull-down spinner 100 ms later.
                        stats_common_layout_pull.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stats_common_layout_pull.finishRefresh();
                            }
                        }, 100);
                    }

                    @Override
                    public void onStart() {
                        // Runs when the request starts, hiding any overlay left from an earlier
                        // failure.
                        stats_common_layout_failure.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 增加列表数据
     */
    private void addListData() {
        // Moves to the next page before sending; for example, after a first-page load this sends
        // pageIndex 2.
        pageindex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        // Year, month and URL are read as they stand now, so a popup pick made since the last load
        // takes effect here.
        params.addBodyParameter("pageIndex", "" + pageindex);
        params.addBodyParameter("year", "" + yearid);
        params.addBodyParameter("month", "" + monthid);

        String url = functin_url;
        LogUtil.e("URL",url);
        Log.i("FFF","CommonListTwoActivity中链接的地址为："+url);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Steps back after a network failure, so the next pull asks for the same
                        // page again; for example 2 goes back to 1, and the retry sends 2.
                        pageindex--;
                        LogUtil.e("HTTPERROR", msg.toString());
                        Toast.makeText(CommonListTwoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                        // Ends the load-more spinner on failure as well as on success.
                        stats_common_layout_pull.finishRefreshLoadMore();

                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());

                        // The response is parsed only for its rows; title, paging and choosers are
                        // not touched by load-more.
                        NewCommonListEntity commonListEntity = new NewCommonListEntity();
                        try {
                            List<NewCommonListEntity> listModel = commonListEntity.getListEntity(responseInfo.result.toString());
                            // An empty page only shows a toast and keeps the counter where it is,
                            // so a further pull asks for the page after it.
                            if (listModel.size() > 0) {
                                for (int i = 0; i < listModel.size(); i++) {
                                    // New rows are appended through getListData(), the same
                                    // accessor the adapter was built from, before the adapter is
                                    // notified below.
                                    commonEntity.getListData().add(listModel.get(i));
                                }
                            } else {
                                Toast.makeText(CommonListTwoActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LogUtil.e("HTTPERROR", e.toString());
                            Toast.makeText(CommonListTwoActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                            // A parse error steps the counter back as a network failure does.
                            pageindex--;
                        }
                        // Called whether or not rows were added, so the list redraws in every
                        // success case.
                        listAdapter.notifyDataSetChanged();
                        stats_common_layout_pull.finishRefreshLoadMore();
                    }
                });
    }

    /**
     * 重新加载按钮监听
     */

    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        // Starts the pull animation, hides the overlay and reloads page one with the current URL,
        // year and month.
        @Override
        public void onClick(View v) {
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };
}
