/*
 * Shows a paged list fetched by POST from the URL passed in the launching intent, with optional
 * year and month filters whose choices come back in the same response. initView injects the views,
 * reads the extras and calls setOnRefresh, which hops through handlerRefresh to updateListData; a
 * successful first page replaces commonEntity, installs a new adapter and calls bindView to
 * rebuild the filter choosers. Picking a filter stores yearid or monthid and reloads page 1, while
 * pulling up runs onLoadMore, handlerLoadMore and addListData to append the next page. pageindex,
 * yearid, monthid and commonEntity are shared by every request and callback, so each reload and
 * load-more reads the latest filter choice.
 */
package cn.lc.stats.app.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

// 通用LIST接口调用
public class SearchListOneActivity extends CustomActivity {
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_common_tv_title)
    private TextView stats_common_tv_title;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;

    /**
     * The failure panel is shown on a network error, on an empty first page and on a parse error;
     * only the network error shows the reload text.
     */
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;

    /**
     * Head bar with a left and a right chooser; bindView hides all three, then shows those that
     * the response's year and month config asks for.
     */
    @ViewInject(R.id.stats_select_left_tv_choose)
    private TextView stats_select_left_tv_choose;
    @ViewInject(R.id.stats_select_layout_head)
    private FrameLayout stats_select_layout_head;

    @ViewInject(R.id.stats_select_left_layout_choose)
    private RelativeLayout stats_select_left_layout_choose;
    @ViewInject(R.id.stats_select_right_layout_choose)
    private RelativeLayout stats_select_right_layout_choose;
    @ViewInject(R.id.stats_select_right_tv_choose)
    private TextView stats_select_right_tv_choose;

    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;
    /**
     * Wheels are recreated by initTimeView on each "both" refresh; the OK button reads their
     * selected indexes.
     */
    private WheelView stats_common_wv_year, stats_common_wv_month;
    // popwindow
    private LinearLayout stats_popup_left_common_layout, stats_popup_right_common_layout;

    /**
     * Both popups stay null until bindView builds them after a successful refresh, and each such
     * refresh replaces them.
     */
    private PopupWindow leftPopWin;
    private PopupWindow rightPopWin;

    /**
     * functin_url is the POST target and key is sent as the "key" parameter; both come from the
     * launching intent's extras.
     */
    private Intent intent;
    private String functin_url = "", key = "";
    /**
     * Filter values are sent on every request; they stay empty strings until the user picks one.
     */
    private String yearid = "", monthid = "";
    /**
     * Starts as an empty placeholder so onSuccess can call getEntity on it; each refresh replaces
     * it, and addListData appends to its list.
     */
    private CommonListOneEntity commonEntity;
    private CommonListOneAdapter listAdapter;
    private AlertDialog timeDialog;

    private NewYearEntity newYearEntity;
    private NewMonthEntity newMonthEntity;

    /**
     * One-based page number: a refresh resets it to 1, load-more advances it and rolls it back
     * when the request fails.
     */
    private int pageindex = 1;
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's position in commonEntity's list is read from the tag on its title
            // TextView, so the tag must hold a plain integer or parseInt throws.
            TextView stats_common_news_list_item_tv_title = (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            int index = Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());
            // The item's type picks the target screen; the item's url and name go along as the
            // same two extras this screen reads.
            Intent intent = IntentCommon.jumpIntent(SearchListOneActivity.this, commonEntity.getListData().get(index).getType());
            intent.putExtra("function_url", commonEntity.getListData().get(index).getUrl());
            intent.putExtra("function_title", commonEntity.getListData().get(index).getName());
            // 设置当前模块名称
            SystemUtils.setSharedPreferences(SearchListOneActivity.this, "function_title", commonEntity.getListData().get(index).getName());
            startActivity(intent);
        }
    };

    /**
     * Only bindView's "both" branch attaches this listener, and that branch calls showAlertWindow
     * first, so timeDialog exists whenever this runs.
     */
    private View.OnClickListener showTimePopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            timeDialog.show();
        }
    };
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // OK takes the picked names as year and month, as the popups do, and reloads.
            switch (view.getId()) {
                case R.id.stats_common_then_btn_ok:
                    // The wheels were filled from the same two lists in the same order, so a
                    // selected index maps back to the entry it shows.
                    yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getName();
                    monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getName();
                    timeDialog.dismiss();
                    setOnRefresh();
                    break;
                // Any other button, which here is cancel, closes the dialog and keeps the current
                // year and month.
                default:
                    timeDialog.dismiss();
                    break;
            }
        }
    };
    private View.OnClickListener showLeftPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Popups are 100dp wide and shifted 60dp left of the anchor, so they open under the
            // chooser and extend to its left.
            leftPopWin.showAsDropDown(view, -SystemUtils.dip2px(SearchListOneActivity.this, 60), 0);
        }
    };
    private View.OnClickListener showRightPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightPopWin.showAsDropDown(view, -SystemUtils.dip2px(SearchListOneActivity.this, 60), 0);
        }
    };
    /**
     * setOnRefresh sends what = 1 to run updateListData; any other value is ignored.
     */
    private Handler handlerRefresh = new Handler() {//刷新列表
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };

    private View.OnClickListener leftCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row's view tag holds the value to send, and its title TextView's tag says
            // whether that value is a "year" or a "month".
            leftPopWin.dismiss();
            TextView tv = (TextView) view.findViewById(R.id.stats_selector_tv_title);
            // The chooser label changes from the config title to the picked text; the next
            // bindView after the reload sets it back to the title.
            stats_select_left_tv_choose.setText(tv.getText());
            if (tv.getTag().toString().equals("year")) {
                yearid = view.getTag().toString();
            } else {
                monthid = view.getTag().toString();
            }
            setOnRefresh();
        }
    };
    /**
     * Same as the left listener but for the right chooser; which side a filter sits on comes from
     * the response's loc field.
     */
    private View.OnClickListener rightCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightPopWin.dismiss();
            TextView tv = (TextView) view.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            if (tv.getTag().toString().equals("year")) {
                yearid = view.getTag().toString();
            } else {
                monthid = view.getTag().toString();
            }
            setOnRefresh();
        }
    };
    /**
     * onLoadMore sends what = 1 to fetch and append the next page; any other value is ignored.
     */
    private Handler handlerLoadMore = new Handler() {//加载更多
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };
    //刷新事件
    private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // A pull reloads page 1, and the spinner is stopped 100ms later whether or not the
            // request has finished; updateListData's callbacks stop it again on completion.
            updateListData();
            stats_common_layout_pull.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stats_common_layout_pull.finishRefresh();
                }
            }, 100);
        }

        @Override
        public void onfinish() {

        }

        @Override
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            // Pull-up loading is only possible once bindView has turned it on from the response's
            // paging flag.
            onLoadMore();
        }
    };

    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the failure panel shows the refresh indicator, hides the panel and reloads
            // page 1 straight away, without the 100ms handler hop.
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because view injection looks the views up in it.
        setContentView(R.layout.stats_common_list_new_1_layout);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    private void initView() {
        // Injection must come first: every later line here touches injected views.
        ViewUtils.inject(this);
        // Placeholder entity: updateListData's onSuccess calls getEntity on this instance, which
        // would throw if the field were null.
        commonEntity = new CommonListOneEntity();
        intent = getIntent();
        functin_url = intent.getStringExtra("function_url");
        key = intent.getStringExtra("function_title");
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        // The first load goes through the same delayed path as a filter change.
        setOnRefresh();//初始数据
    }

    private void bindView() {
        // Everything is hidden first so that a response whose filter config fails to parse leaves
        // no stale choosers visible.
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);
        //分页加载无限判断
        if (commonEntity.getPaging().equals("true")) {
            stats_common_layout_pull.setLoadMore(true);
        } else {
            stats_common_layout_pull.setLoadMore(false);
        }
        // Any exception here, such as a missing type or loc, is only printed; the head bar then
        // stays hidden.
        try {

            // With type "both", one chooser, on the side the year config names, opens a single
            // wheel dialog that sets year and month together.
            if (newYearEntity.getType().equals("both")) {
                if (newYearEntity.getLoc().equals("left")) {
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                } else {
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }
                showAlertWindow();
                stats_select_layout_head.setVisibility(View.VISIBLE);
            } else {
                // Otherwise year and month each get their own popup on their own side; if both
                // name the same side, the month call runs second and replaces that side's popup
                // and title.
                String[] array;
                String[] values;
                int i;

                if (newYearEntity.getLoc().equals("left")) {
                    array = new String[newYearEntity.getList().size()];
                    values = new String[newYearEntity.getList().size()];
                    for (i = 0; i < newYearEntity.getList().size(); i++) {
                        // Label and value are both the entry's name, so the text shown in a row is
                        // also the value sent as year or month.
                        array[i] = newYearEntity.getList().get(i).getName();
                        values[i] = newYearEntity.getList().get(i).getName();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newYearEntity.getTitle(), array, values, "year");
                } else {
                    array = new String[newYearEntity.getList().size()];
                    values = new String[newYearEntity.getList().size()];
                    for (i = 0; i < newYearEntity.getList().size(); i++) {
                        array[i] = newYearEntity.getList().get(i).getName();
                        values[i] = newYearEntity.getList().get(i).getName();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newYearEntity.getTitle(), array, values, "year");
                }
                if (newMonthEntity.getLoc().equals("left")) {
                    array = new String[newMonthEntity.getList().size()];
                    values = new String[newMonthEntity.getList().size()];
                    for (i = 0; i < newMonthEntity.getList().size(); i++) {
                        array[i] = newMonthEntity.getList().get(i).getName();
                        values[i] = newMonthEntity.getList().get(i).getName();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newMonthEntity.getTitle(), array, values, "month");
                } else {
                    array = new String[newMonthEntity.getList().size()];
                    values = new String[newMonthEntity.getList().size()];
                    for (i = 0; i < newMonthEntity.getList().size(); i++) {
                        array[i] = newMonthEntity.getList().get(i).getName();
                        values[i] = newMonthEntity.getList().get(i).getName();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newMonthEntity.getTitle(), array, values, "month");
                }
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 时间选择对话框
    private void showAlertWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Building the view also recreates both wheels, so the OK listener always reads the ones
        // in this dialog.
        builder.setView(initTimeView());
        // A new dialog is built on every refresh that succeeds with the "both" type; the chooser
        // tap shows it.
        timeDialog = builder.create();
    }

    private View initTimeView() {
        // Arrays sized to the lists so each wheel shows one entry per name, in list order; an
        // empty list gives an empty wheel.
        String[] stryear = new String[newYearEntity.getList().size()];
        String[] strmonth = new String[newMonthEntity.getList().size()];
        int i;
        for (i = 0; i < newYearEntity.getList().size(); i++) {
            stryear[i] = newYearEntity.getList().get(i).getName();
        }
        for (i = 0; i < newMonthEntity.getList().size(); i++) {
            strmonth[i] = newMonthEntity.getList().get(i).getName();
        }

        View v = getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout, null);
        stats_common_wv_year = (WheelView) v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month = (WheelView) v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel = (Button) v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok = (Button) v.findViewById(R.id.stats_common_then_btn_ok);

        // 绑定数据
        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));
        // Both buttons share one listener, which tells OK from cancel by view id.
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }

    // 左边popwindow
    private void showLeftPopWindow(String title, String[] array, String[] values, String type) {
        // Showing the chooser and its title here means a side appears only when one of the filters
        // is set to it.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);
        // 一个自定义的布局，作为显示的内容
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        // One row per option is added in array order; array and values must be the same length,
        // since values[i] is read for each array[i].
        stats_popup_left_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_left_common_layout.addView(createLeftCommonView(array[i], values[i], type));
        }
        // Fixed 100dp width and content height; the popup is shown later by
        // showLeftPopClickListener, not here.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, with outside touches enabled, a tap outside the
        // popup can dismiss it.
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);

        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        leftPopWin.setFocusable(true);

    }

    private View createLeftCommonView(String title, String value, String type) {
        // Each row is 45dp high and carries two tags: the value on the row view and the filter
        // kind on its title, which leftCommonClickListener reads back.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }

    // 右边popwindow
    private void showRightPopWindow(String title, String[] array, String[] values, String type) {
        // Mirror of showLeftPopWindow for the right side, storing its popup in rightPopWin.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);
        // 一个自定义的布局，作为显示的内容
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_right_common_layout.addView(createRightCommonView(array[i], values[i], type));
        }
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), LayoutParams.WRAP_CONTENT, false);
        rightPopWin.setBackgroundDrawable(new BitmapDrawable());
        rightPopWin.setOutsideTouchable(true);

        rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        rightPopWin.setFocusable(true);
    }

    private View createRightCommonView(String title, String value, String type) {
        // Mirror of createLeftCommonView, wired to rightCommonClickListener so picks update the
        // right label.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }

    /**
     * @Description 下拉刷新
     */
    public void setOnRefresh() {
        // After 100ms, starts the refresh indicator, then sends what = 1 so handlerRefresh runs
        // updateListData; used for the first load, popup picks and the dialog's OK.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                stats_common_layout_pull.autoRefresh();
                Message message = new Message();
                message.what = 1;
                SearchListOneActivity.this.handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    /**
     * @Description 加载更多
     */
    public void onLoadMore() {
        // After 100ms, sends what = 1 so handlerLoadMore runs addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                SearchListOneActivity.this.handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    /**
     * @Description 更新LIST数据
     */
    private void updateListData() {
        // A refresh always asks for page 1, so a later load-more continues from page 2.
        pageindex = 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("key", key);
        params.addBodyParameter("pageIndex", pageindex + "");
        params.addBodyParameter("year", yearid);
        params.addBodyParameter("month", monthid);
        String url = functin_url;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the content stays visible under the failure panel, and the reload
                // text is shown so a tap can retry.
                stats_common_layout_pull.finishRefresh();
                stats_common_layout_content.setVisibility(View.VISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(SearchListOneActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onStart() {
                stats_common_layout_failure.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Fresh year and month entities are made before parsing, so a parse error never
                // leaves the previous response's filter config in place.
                LogUtil.e("json", responseInfo.result.toString());
                newYearEntity = new NewYearEntity();
                newMonthEntity = new NewMonthEntity();
                try {
                    // If this parse throws, the catch shows the "no data" text with reload hidden,
                    // and bindView is not called.
                    commonEntity = commonEntity.getEntity(responseInfo.result.toString());
                    // 校验返回内容是否为合法JSON
                    new JSONObject(responseInfo.result.toString());
                    newYearEntity = newYearEntity.getListEntity(responseInfo.result.toString());
                    newMonthEntity = newMonthEntity.getListEntity(responseInfo.result.toString());
                    // A non-empty first page gets a new adapter and rebuilt choosers; an empty one
                    // only shows the failure panel, leaving the old info text and an already
                    // hidden or stale head bar.
                    if (commonEntity.getListData().size()>0) {
                        listAdapter = new CommonListOneAdapter(SearchListOneActivity.this, SearchListOneActivity.this, commonEntity.getListData(),commonEntity.getArrow());
                        stats_common_list.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        stats_common_layout_content.setVisibility(View.VISIBLE);
                        stats_common_layout_failure.setVisibility(View.GONE);
                        bindView();
                    } else {
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    stats_common_failure_tv_reload.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
                }
                // The indicator is stopped 100ms after success or a parse error.
                stats_common_layout_pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stats_common_layout_pull.finishRefresh();
                    }
                }, 100);
            }
        });
    }

    /**
     * @Description 加载下一页LIST数据
     */
    private void addListData() {
        // The counter is advanced before the request so it asks for the next page; for example,
        // after a refresh it sends 2.
        pageindex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex", pageindex + "");
        params.addBodyParameter("key", key);
        params.addBodyParameter("year", yearid);
        params.addBodyParameter("month", monthid);
        String url = functin_url;
        LogUtil.e("URL", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure rolls the counter back, so the next attempt asks for the same page
                // again: 2 becomes 1, and the retry sends 2.
                pageindex--;
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(SearchListOneActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                stats_common_layout_pull.finishRefreshLoadMore();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                NewCommonListEntity entity = new NewCommonListEntity();
                try {
                    // Only the new rows are parsed, then appended to commonEntity's list so the
                    // current filters and config stay as they are.
                    List<NewCommonListEntity> list = entity.getListEntity(responseInfo.result.toString());
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            commonEntity.getListData().add(list.get(i));
                        }
                    } else {
                        // An empty page keeps the advanced counter: if page 3 comes back empty,
                        // the next load-more asks for page 4.
                        Toast.makeText(SearchListOneActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    Toast.makeText(SearchListOneActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    // A parse error rolls the counter back, so the same page is requested next
                    // time.
                    pageindex--;
                }
                // The adapter is refreshed after every load-more response, with or without new
                // rows, and the loading indicator is then stopped.
                listAdapter.notifyDataSetChanged();
                stats_common_layout_pull.finishRefreshLoadMore();
            }
        });
    }
}
