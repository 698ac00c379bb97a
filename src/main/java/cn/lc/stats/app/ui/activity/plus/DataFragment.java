/*
 * Shows a pull-to-refresh list loaded by POST from functin_url, sending the SID, a page index and
 * the chosen year and month. Every refresh goes through setOnRefresh and handlerRefresh to
 * updateListData: the first load, a pull, a function-tab tap and an OK in the year/month dialog.
 * updateListData parses the response into the list entity and the year and month entities, builds
 * a new adapter, and calls bindView to show the optional selectors and function tabs. When paging
 * is on, reaching the bottom goes through onLoadMore and handlerLoadMore to addListData, which
 * appends the next page to the same list data. Tapping a row opens a screen picked by the row's
 * type and passes it the row's URL and name.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.adapter.CommonListTwoAdapter;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;
import cn.lc.stats.app.ui.custom.wheelview.WheelView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Fragment showing a pull-to-refresh list loaded from functin_url. It can add a year/month
 * selector and two function tabs, depending on the response.
 */
@SuppressLint("ValidFragment")
public class DataFragment extends Fragment {

    /**
     * Inflated once in onCreate, and this same instance is returned by every onCreateView call.
     */
    private View view;
    /**
     * These come from the host activity, not from this fragment's layout, and are used only to
     * open and close the drawer.
     */
    private DrawerLayout stats_home_drawerLayout;
    private FrameLayout stats_home_left_layout;

    private LinearLayout stats_common_layout_content;
    private FrameLayout stats_common_layout_failure;
    private ListView stats_common_list;
    private PullRefreshLayout stats_common_layout_pull;
    private TextView stats_common_failure_tv_info;
    private TextView stats_common_failure_tv_reload;
    /**
     * The URL used by both refresh and load-more. It changes only when a function tab is tapped.
     */
    private String functin_url = "";
    /**
     * Replaced by each successful refresh. Load-more appends its rows to this entity's list data
     * and then notifies the adapter.
     */
    private CommonListTwoEntity commonEntity;
    private CommonListTwoAdapter listAdapter;
    /**
     * Reset to empty instances before every refresh parse. bindView reads their type, loc, title
     * and list.
     */
    private NewYearEntity newYearEntity;
    private NewMonthEntity newMonthEntity;
    /**
     * Built by showAlertWindow only in the "both" selector mode, and shown by
     * showTimePopClickListener.
     */
    private AlertDialog timeDialog;
    /**
     * Replaced every time the dialog is built. The OK handler reads their selected indices.
     */
    private WheelView stats_common_wv_year;
    private WheelView stats_common_wv_month;

    private FrameLayout stats_select_layout_head;

    private RelativeLayout stats_select_layout_right;
    private LinearLayout stats_common_layout_foot;
    private LinearLayout stats_common_layout_foot_1;
    private LinearLayout stats_common_layout_foot_2;

    private LinearLayout stats_index_layout_left;

    private RelativeLayout stats_select_right_layout_choose;
    private TextView stats_select_right_tv_choose;
    private LinearLayout stats_popup_right_common_layout;
    /**
     * A new popup is built on each bind that puts a selector on this side. The same holds for
     * leftPopWin.
     */
    private PopupWindow rightPopWin;

    private RelativeLayout stats_select_left_layout_choose;
    private TextView stats_select_left_tv_choose;
    private LinearLayout stats_popup_left_common_layout;
    private PopupWindow leftPopWin;

    /**
     * Both stay empty until a pick is made. They are sent as the year and month parameters on
     * every request and are kept across refreshes.
     */
    private String yearid = "";
    private String monthid = "";

    /**
     * The page of the last request. A refresh sets it to 0, and load-more raises it by one each
     * time.
     */
    private int pageindex = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole layout is inflated and wired here, not in onCreateView, and onCreateView
        // returns this same view. initView also looks up the drawer in the host activity, so the
        // activity's content view must already hold stats_home_drawerLayout by the time this
        // fragment is created.
        view = getActivity().getLayoutInflater().inflate(R.layout.stats_home_data_layout, null);
        initView();
    }

    /**
     * Nothing is inflated here. The view built in onCreate is handed back, and container is not
     * used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    /**
     * Toggles the host activity's left drawer: it closes the drawer when open and opens it when
     * closed.
     */
    private View.OnClickListener showLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)) {
                stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
            } else {
                stats_home_drawerLayout.openDrawer(stats_home_left_layout);
            }
        }
    };
    /**
     * Opens the search screen with no extras.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent(getActivity(),SearchActivity.class);
            startActivity(i);
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView stats_common_news_list_item_tv_title = (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            // The row index comes from the title view's tag, not from position. The tag must be an
            // integer string that indexes commonEntity.getListData(), or parseInt throws.
            int index = Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());

            // IntentCommon.jumpIntent picks the target activity from the item's type. The item's
            // URL and name go along as function_url and function_title.
            Intent intent = IntentCommon.jumpIntent(getActivity(), commonEntity.getListData().get(index).getType());

            intent.putExtra("function_url", commonEntity.getListData().get(index).getUrl());
            intent.putExtra("function_title", commonEntity.getListData().get(index).getName());
            startActivity(intent);
        }
    };

    /**
     * Attached only in the "both" selector mode, after showAlertWindow has built timeDialog.
     */
    private View.OnClickListener showTimePopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            timeDialog.show();
        }
    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel button reaches only the default case, so it leaves yearid and monthid
            // unchanged and does not reload.
            switch (v.getId()) {
                case R.id.stats_common_then_btn_ok:
                    // The picks are sent with the reload, and the dialog closes as on cancel.
                    yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getName();
                    // For both wheels, the selected index is used as an index into the entity's
                    // list, and that entry's name is stored.
                    monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getName();
                    setOnRefresh();
                default:
                    timeDialog.dismiss();
                    break;
            }
        }
    };


    private View.OnClickListener showLeftPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup opens 60 dp to the left of the chooser's lower edge.
            leftPopWin.showAsDropDown(v, -SystemUtils.dip2px(getActivity(), 60), 0);
        }
    };

    /**
     * Shared by every row of the left popup. The chooser label changes to the picked row's text,
     * so the title set in bindView is replaced.
     */
    private View.OnClickListener leftCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leftPopWin.dismiss();
            TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);
            stats_select_left_tv_choose.setText(tv.getText());
            // Each row carries two tags. The title's tag ("year" or "month") picks which id to
            // set, and the row's own tag is the value. Any title tag other than "year" writes
            // monthid.
            if (tv.getTag().toString().equals("year")) {
                // Picking an entry only stores the id and does not reload. The new year/month is
                // sent with the next refresh or load-more request.
                yearid = v.getTag().toString();
            } else {
                monthid = v.getTag().toString();
            }
        }
    };


    private View.OnClickListener showRightPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup opens 60 dp to the left of the chooser's lower edge.
            rightPopWin.showAsDropDown(v, -SystemUtils.dip2px(getActivity(), 60), 0);
        }
    };

    /**
     * The right-popup counterpart of leftCommonClickListener, with the same rule for the year and
     * month tags.
     */
    private View.OnClickListener rightCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rightPopWin.dismiss();
            TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            if (tv.getTag().toString().equals("year")) {
                yearid = v.getTag().toString();
            } else {
                monthid = v.getTag().toString();
            }
        }
    };


    /**
     * Handler() binds to the looper of the thread that creates the fragment, so updateListData
     * runs on that thread.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what=1 triggers a reload; any other message is ignored.
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }

        }

    };

    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in bindView selects both the highlight and the function URL. The URL
            // becomes the target of every later request.
            int index = Integer.parseInt(v.getTag().toString());
            setCheckView(index);
            functin_url = commonEntity.getListFunction().get(index).getUrl();
            setOnRefresh();
        }
    };

    /**
     * A pull reuses the delayed refresh path, so the current URL, year and month are sent again
     * and the page index goes back to 0.
     */
    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };
    /**
     * Same thread binding as handlerRefresh, and used only for load-more.
     */
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what=1 triggers a page load; any other message is ignored.
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }

        }

    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // This fires on any scroll state change while the last row is visible, not from
            // onScroll. So one gesture that ends at the bottom can call onLoadMore more than once.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                onLoadMore();
            }
        }

        // Left empty, because the bottom check is done in onScrollStateChanged.
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retrying calls updateListData directly, without the 100 ms delay used by
            // setOnRefresh. The failure layout is the click target, so a retry is also possible
            // when the reload text is hidden.
            stats_common_layout_pull.setRefreshing(false);
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };

    /**
     * Only calls the superclass. This fragment starts no activity for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initView() {

        // An empty entity is needed from the start, because updateListData parses each response by
        // calling getEntity on the current instance.
        commonEntity = new CommonListTwoEntity();
        // This URL is the default request target until a function tab replaces it.
        functin_url = String.format(SystemConfig.URL.getYNSJ);

        stats_index_layout_left = (LinearLayout) view.findViewById(R.id.stats_index_layout_left);
        stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.stats_home_drawerLayout);
        stats_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.stats_home_left_layout);

        stats_common_layout_content = (LinearLayout) view.findViewById(R.id.stats_common_layout_content);
        stats_common_layout_failure = (FrameLayout) view.findViewById(R.id.stats_common_layout_failure);
        stats_common_list = (ListView) view.findViewById(R.id.stats_common_list);
        stats_common_layout_pull = (PullRefreshLayout) view.findViewById(R.id.stats_common_layout_pull);
        stats_common_failure_tv_info = (TextView) view.findViewById(R.id.stats_common_failure_tv_info);
        stats_common_failure_tv_reload = (TextView) view.findViewById(R.id.stats_common_failure_tv_reload);


        stats_select_right_tv_choose = (TextView) view.findViewById(R.id.stats_select_right_tv_choose);
        stats_select_left_tv_choose = (TextView) view.findViewById(R.id.stats_select_left_tv_choose);
        stats_select_right_layout_choose = (RelativeLayout) view.findViewById(R.id.stats_select_right_layout_choose);
        stats_select_left_layout_choose = (RelativeLayout) view.findViewById(R.id.stats_select_left_layout_choose);


        stats_select_layout_head = (FrameLayout) view.findViewById(R.id.stats_select_layout_head);
        stats_common_layout_foot_1 = (LinearLayout) view.findViewById(R.id.stats_common_layout_foot_1);
        stats_common_layout_foot_2 = (LinearLayout) view.findViewById(R.id.stats_common_layout_foot_2);
        stats_common_layout_foot = (LinearLayout) view.findViewById(R.id.stats_common_layout_foot);


        // The spinner is started before the first load; each response callback turns it off.
        stats_common_layout_pull.setRefreshing(true);
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);

        // The whole failure layout, not just the reload text, triggers a retry.
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);

        stats_select_layout_right = (RelativeLayout) view.findViewById(R.id.stats_select_layout_right);
        // The right header area opens search, and the left area toggles the drawer.
        stats_select_layout_right.setOnClickListener(searchClickListener);

        stats_index_layout_left.setOnClickListener(showLeftClickListener);
        // The first load. The request starts about 100 ms later, through handlerRefresh.
        setOnRefresh();

    }

    /**
     * Called after every successful parse. It shows or hides the function tabs, turns paging on or
     * off, and builds the year/month controls from the new entities.
     */
    private void bindView() {

        // The header and both choosers are hidden first, so a response without selector data
        // leaves none of the previous response's controls showing.
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);

        // Only the two foot layouts are wired, with tags 0 and 1, whatever the number of functions
        // in the list.
        if (commonEntity.getListFunction().size() > 0) {
            stats_common_layout_foot.setVisibility(View.VISIBLE);
            // The tags 0 and 1 are indices into getListFunction() and the cases handled by
            // setCheckView.
            stats_common_layout_foot_1.setTag(0);
            stats_common_layout_foot_2.setTag(1);
            stats_common_layout_foot_1.setOnClickListener(functionClickListener);
            stats_common_layout_foot_2.setOnClickListener(functionClickListener);
        } else {
            stats_common_layout_foot.setVisibility(View.GONE);
        }


        // The scroll listener is attached only when the response sets paging to the exact string
        // "true", and removed otherwise.
        if (commonEntity.getPaging().equals("true")) {
            stats_common_list.setOnScrollListener(onScrollListener);
        } else {
            stats_common_list.setOnScrollListener(null);
        }


        // Any missing selector data makes this block throw. The exception is printed, and the
        // header stays hidden as set above.
        try {

            // Type "both" gives one chooser that opens a dialog with year and month wheels. Any
            // other type builds a separate drop-down for year and one for month.
            if (newYearEntity.getType().equals("both")) {

                // loc "left" puts the single chooser on the left. Any other value puts it on the
                // right.
                if (newYearEntity.getLoc().equals("left")) {
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                } else {
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }

                // The dialog is built when data is bound; the chooser tap shows it.
                showAlertWindow();
                // The header is shown only after the chooser and dialog are ready. If an entity
                // throws before this point, the header stays hidden.
                stats_select_layout_head.setVisibility(View.VISIBLE);
            } else {

                if (newYearEntity.getLoc().equals("left")) {
                    // Label and value arrays are both filled from getName, so the stored id equals
                    // the displayed text.
                    String[] array_k = new String[newYearEntity.getList().size()];
                    String[] array_v = new String[newYearEntity.getList().size()];
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        array_k[i] = newYearEntity.getList().get(i).getName();
                        array_v[i] = newYearEntity.getList().get(i).getName();
                    }
                    // The click listener is set before the popup exists. showLeftPopWindow creates
                    // leftPopWin on the next line.
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newYearEntity.getTitle(), array_k, array_v, "year");
                } else {
                    String[] array_k = new String[newYearEntity.getList().size()];
                    String[] array_v = new String[newYearEntity.getList().size()];
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        array_k[i] = newYearEntity.getList().get(i).getName();
                        array_v[i] = newYearEntity.getList().get(i).getName();
                    }
                    // As on the left, the listener is attached before showRightPopWindow creates
                    // rightPopWin.
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newYearEntity.getTitle(), array_k, array_v, "year");
                }

                // If year and month share a side, this call replaces that side's popup and title.
                // Only the month entries stay reachable there.
                if (newMonthEntity.getLoc().equals("left")) {
                    String[] array_k = new String[newMonthEntity.getList().size()];
                    String[] array_v = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        array_k[i] = newMonthEntity.getList().get(i).getName();
                        array_v[i] = newMonthEntity.getList().get(i).getName();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newMonthEntity.getTitle(), array_k, array_v, "month");
                } else {
                    String[] array_k = new String[newMonthEntity.getList().size()];
                    String[] array_v = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        array_k[i] = newMonthEntity.getList().get(i).getName();
                        array_v[i] = newMonthEntity.getList().get(i).getName();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newMonthEntity.getTitle(), array_k, array_v, "month");
                }

                // Reached only when both the year and the month blocks built without an exception.
                stats_select_layout_head.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Index 0 gives foot_1 the bg_1 color and foot_2 bg_2, and index 1 swaps them. Any other index
     * leaves both colors unchanged.
     */
    private void setCheckView(int index) {
        switch (index) {

            case 0:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_1));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_2));
                break;
            case 1:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_2));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_1));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces timeDialog each time it runs. showTimePopClickListener reads the field at tap time,
     * so it always shows the dialog from the latest response.
     */
    private void showAlertWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(initTimeView());
        timeDialog = builder.create();
    }

    /**
     * Builds the dialog with year and month wheels from the names in the two entities. Both
     * buttons share timeClickListener.
     */
    private View initTimeView() {
        // Names are copied in list order, so a wheel index maps back to the same entity-list index
        // that the OK handler uses.
        String[] stryear = new String[newYearEntity.getList().size()];

        String[] strmonth = new String[newMonthEntity.getList().size()];
        for (int i = 0; i < newYearEntity.getList().size(); i++) {
            stryear[i] = newYearEntity.getList().get(i).getName();
        }
        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
            strmonth[i] = newMonthEntity.getList().get(i).getName();
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout, null);
        stats_common_wv_year = (WheelView) v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month = (WheelView) v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel = (Button) v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok = (Button) v.findViewById(R.id.stats_common_then_btn_ok);

        // Both wheels use offset 1, and the item lists are set after the offset.
        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));

        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }

    /**
     * Shows the left chooser with the given title and fills a new popup with one row per entry.
     * array and values must be the same length.
     */
    private void showLeftPopWindow(String title, String[] array, String[] values, String type) {
        // Makes this side visible again after bindView hid it, so only sides that actually receive
        // a selector are shown.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);
        // This local view shadows the fragment's view field. The rows go into this popup's own
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_left_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_left_common_layout.addView(createLeftCommonView(array[i], values[i], type));
        }

        // The popup is 100 dp wide and as tall as its rows. A new one is created on every bind.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(getActivity(), 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that the outside-touchable setting can dismiss the popup
        // on older platform versions.
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);
        // The dismiss listener does nothing, so closing the popup changes no state.
        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Focusable lets the popup take focus, so the back key closes it before it reaches the
        // activity.
        leftPopWin.setFocusable(true);
    }

    /**
     * Builds one popup row. The row's tag holds the value, the title's tag holds the type, and
     * clicks go to leftCommonClickListener.
     */
    private View createLeftCommonView(String title, String value, String type) {
        // Inflated without a parent, so the 45 dp height is set through explicit LayoutParams
        // below.
        View v = getActivity().getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Each row is 45 dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(getActivity(), 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }


    /**
     * Right-side counterpart of showLeftPopWindow. array and values must be the same length.
     */
    private void showRightPopWindow(String title, String[] array, String[] values, String type) {
        // Makes the right chooser visible again after bindView hid it, then sets its title.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_right_common_layout.addView(createRightCommonView(array[i], values[i], type));
        }

        // Same 100 dp width and outside-touch dismissal as the left popup.
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(getActivity(), 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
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
     * Builds one popup row like createLeftCommonView, but clicks go to rightCommonClickListener.
     */
    private View createRightCommonView(String title, String value, String type) {
        // Same row layout and tags as the left rows. Only the click listener differs.
        View v = getActivity().getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Each row is 45 dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(getActivity(), 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }

    /**
     * 进行下拉刷新的操作
     */
    public void setOnRefresh() {
        // updateListData runs about 100 ms later on this handler's thread, by way of a Runnable
        // that sends what=1. When called from initView, the request therefore starts after
        // onCreate has returned.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The message carries no data. handlerRefresh acts on what alone.
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }


    /**
     * 进行加载更多的操作
     */
    public void onLoadMore() {
        // Same delayed what=1 pattern as setOnRefresh, routed to addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                // As in setOnRefresh, only what=1 matters to the receiving handler.
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    /**
     * The refresh request. It reloads page 0 from functin_url and rebuilds the list, the tabs and
     * the selectors from the response.
     */
    private void updateListData() {
        // A refresh always restarts at page 0 and replaces the list. Load-more continues from this
        // index.
        pageindex = 0;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        // This is always "0" here, because the line above resets the index.
        params.addBodyParameter("pageIndex", pageindex + "");
        // The "" + concatenation sends an empty value when no year or month has been chosen yet.
        params.addBodyParameter("year", yearid + "");
        params.addBodyParameter("month", monthid + "");
        // The URL is read when the request is built, so a tab tap during a request affects only
        // later requests.
        String url = functin_url;

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The fragment may have left its activity while the request was out.
                if (getActivity() == null) {
                    return;
                }
                // The content stays visible under the failure layout, and the reload text is shown
                // so the user can tap to retry.
                stats_common_layout_pull.setRefreshing(false);
                stats_common_layout_content.setVisibility(View.VISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                if (getActivity() == null) {
                    return;
                }
                LogUtil.e("json", objectResponseInfo.result.toString());

                // Fresh entities are made before parsing. If a parse throws, they stay as these
                // empty instances rather than keeping the previous response's selectors.
                newYearEntity = new NewYearEntity();
                newMonthEntity = new NewMonthEntity();

                try {

                    // All three entities are parsed from the same response body. If any of them
                    // throws, the catch shows the no-data message instead of the list.
                    commonEntity = commonEntity.getEntity(objectResponseInfo.result.toString());
                    newYearEntity = newYearEntity.getListEntity(objectResponseInfo.result.toString());
                    newMonthEntity = newMonthEntity.getListEntity(objectResponseInfo.result.toString());
                    // A new adapter is built on every refresh, so load-more appends to the list of
                    // the latest response.
                    listAdapter = new CommonListTwoAdapter(getActivity(), getActivity(), commonEntity.getListData(), commonEntity.getArrow());
                    // Setting a new adapter moves the list back to its first row.
                    stats_common_list.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.GONE);
                    // bindView runs only after all three parses and the adapter setup have
                    // succeeded.
                    bindView();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    // A parse failure hides the reload text and shows the no-data string. A
                    // network failure, by contrast, shows the reload text.
                    stats_common_failure_tv_reload.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText(getActivity().getResources().getString(R.string.stats_common_nodata));
                }
                // Reached on both parse success and parse failure, so the spinner always stops
                // after a response.
                stats_common_layout_pull.setRefreshing(false);
            }

            @Override
            public void onStart() {
                // Clears any earlier failure state as soon as a new request begins.
                stats_common_layout_failure.setVisibility(View.GONE);
            }


        });
    }

    /**
     * The load-more request. It asks for the next page with the same URL, year and month, and
     * appends any rows it gets to the current list.
     */
    private void addListData() {
        // The index is advanced before sending. Failure and parse errors step it back so the same
        // page is asked for again. An empty page keeps the advance.
        pageindex += 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        // For example, after a refresh the first load-more sends "1", and a second one sends "2".
        params.addBodyParameter("pageIndex", pageindex + "");
        params.addBodyParameter("year", yearid + "");
        params.addBodyParameter("month", monthid + "");
        String url = functin_url;

        // The URL is logged only here. The refresh path does not log it.
        LogUtil.e("URL", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() == null) {
                    return;
                }
                // Undo the advance made before the request, so the next scroll retries this page.
                pageindex -= 1;
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                if (getActivity() == null) {
                    return;
                }
                LogUtil.e("json", objectResponseInfo.result.toString());
                // Load-more responses are parsed only as a list of rows. The selectors, tabs and
                // paging flag are not rebound.
                NewCommonListEntity entity = new NewCommonListEntity();
                try {
                    List<NewCommonListEntity> list = entity.getListEntity(objectResponseInfo.result.toString());
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Rows are added in response order to the end of commonEntity's list
                            // data.
                            commonEntity.getListData().add(list.get(i));
                        }
                    } else {
                        Toast.makeText(getActivity(), "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    Toast.makeText(getActivity(), "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    pageindex -= 1;
                }

                // Runs after appending, after an empty page and after a parse error alike.
                listAdapter.notifyDataSetChanged();
            }


        });
    }

    /**
     * The lifecycle overrides from here down only call through to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * No state is saved. yearid, monthid, pageindex and functin_url live only in fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
