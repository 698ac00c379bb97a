/*
 * Shows a list of items loaded from the URL passed in the "function_url" extra, with year and
 * month filters, pull-to-refresh, paged loading and tap-through to a detail screen. Each load is a
 * POST carrying SID, pageIndex, year and month. A successful refresh replaces commonEntity,
 * newYearEntity and newMonthEntity from the same JSON, rebuilds the adapter, then calls bindView
 * to set up the header choosers. The choosers are either one dialog with two wheels or separate
 * left and right drop-down popups. Picking a value stores it in yearid or monthid and calls
 * setOnRefresh, which reloads from page 1; load more appends later pages to commonEntity's list.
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
import cn.lc.stats.app.ui.adapter.CommonListThirdAdapter;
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

public class CommonListThirdActivity extends CustomActivity
{
	@ViewInject(R.id.home_center_tv_title)
	private TextView home_center_tv_title;

	@ViewInject(R.id.stats_common_tv_title)
	private TextView stats_common_tv_title;

	/**
	 * The failure and content layouts are switched by each request callback and by
	 * failureClickListener; a tap on the failure layout retries the load.
	 */
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;

	@ViewInject(R.id.stats_common_layout_content)
	private LinearLayout stats_common_layout_content;

	/**
	 * Shown after a network failure and hidden after a parse failure, when the info text shows the
	 * no-data string instead.
	 */
	@ViewInject(R.id.stats_common_failure_tv_reload)
	private TextView stats_common_failure_tv_reload;

	@ViewInject(R.id.stats_common_failure_tv_info)
	private TextView stats_common_failure_tv_info;

	@ViewInject(R.id.stats_common_layout_pull)
	private MaterialRefreshLayout stats_common_layout_pull;

	@ViewInject(R.id.stats_common_list)
	private ListView stats_common_list;

	/**
	 * Holds both choosers; bindView hides it and shows it again only once the selectors are built
	 * without an exception.
	 */
	@ViewInject(R.id.stats_select_layout_head)
	private FrameLayout stats_select_layout_head;

	// 单独的右边选择框
	@ViewInject(R.id.stats_select_right_layout_choose)
	private RelativeLayout stats_select_right_layout_choose;

	@ViewInject(R.id.stats_select_right_tv_choose)
	private TextView stats_select_right_tv_choose;

	// 单独的左边选择框
	@ViewInject(R.id.stats_select_left_layout_choose)
	private RelativeLayout stats_select_left_layout_choose;

	@ViewInject(R.id.stats_select_left_tv_choose)
	private TextView stats_select_left_tv_choose;

	/**
	 * Rebuilt by showLeftPopWindow on every successful refresh; the right-hand field is rebuilt
	 * the same way by showRightPopWindow.
	 */
	private LinearLayout stats_popup_left_common_layout;

	private LinearLayout stats_popup_right_common_layout;

	/**
	 * Created by initTimeView; timeClickListener reads their selected indexes, so they exist only
	 * in "both" mode after a load.
	 */
	private WheelView stats_common_wv_year, stats_common_wv_month;

	/**
	 * Stays null until showAlertWindow runs, which happens only in the "both" branch of bindView,
	 * the same branch that attaches showTimePopClickListener.
	 */
	private AlertDialog timeDialog;

	/**
	 * Replaced on each successful refresh; load more appends the new page's rows to its list in
	 * place.
	 */
	private CommonListOneEntity commonEntity;

	/**
	 * Set together with newMonthEntity in updateListData's onSuccess; bindView and initTimeView
	 * read both.
	 */
	private NewYearEntity newYearEntity;

	private NewMonthEntity newMonthEntity;

	private Intent intent;

	private CommonListThirdAdapter listAdapter;

	private PopupWindow leftPopWin;

	private PopupWindow rightPopWin;

	/**
	 * Read from the intent once in initView and used as the URL for every refresh and every page
	 * request.
	 */
	private String functin_url = "";

	/**
	 * Empty until the user picks a value; every request sends yearid and monthid. They hold item
	 * names, since each caller passes the same names as labels and values.
	 */
	private String yearid = "";

	private String monthid = "";

	/**
	 * Reset to 1 by updateListData and advanced by addListData, which steps it back on failure.
	 */
	private int pageindex = 1;

	/**
	 * Opens the detail screen for a tapped row, using the row's position stored on its title view.
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
			TextView stats_common_news_list_item_tv_title = (TextView) view
					.findViewById(R.id.stats_common_news_list_item_tv_title);
			// The title view's tag holds the item's index into commonEntity's list as text; a tag
			// that is not a number makes parseInt throw.
			int index = Integer.parseInt(stats_common_news_list_item_tv_title
					.getTag().toString());
			// IntentCommon picks the target screen from the item's type string.
			Intent intent = IntentCommon.jumpIntent(
					CommonListThirdActivity.this, commonEntity.getListData()
							.get(index).getType()
			);
			intent.putExtra("function_url", commonEntity.getListData()
					.get(index).getUrl());
			// Stores the item's name in shared preferences under "dataname" before the screen is
			// started.
			SystemUtils.setSharedPreferences(CommonListThirdActivity.this,
					"dataname", commonEntity.getListData().get(index)
							.getName());
			// Each of the three branches puts the item name as function_title, so the extras are
			// the same for every type.
			if (commonEntity.getListData().get(index).getType()
					.equals("doc"))
            {
				intent.putExtra("function_title", commonEntity.getListData()
						.get(index).getName());
			}
            else if (commonEntity.getListData().get(index).getType()
					.equals("chart"))
            {
				intent.putExtra("function_title", commonEntity.getListData()
						.get(index).getName());
			}
            else
            {
				intent.putExtra("function_title", commonEntity.getListData()
						.get(index).getName());
			}

			startActivity(intent);
		}
	};

	/**
	 * Attached only in "both" mode, after showAlertWindow has created timeDialog.
	 */
	private View.OnClickListener showTimePopClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
        {
			timeDialog.show();
		}
	};

	private View.OnClickListener timeClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
        {
			// OK takes the picked names as year and month, as the popups do, and reloads.
			switch (v.getId())
            {
				case R.id.stats_common_then_btn_ok:
					// The wheels were filled from these same lists in the same order, so a
					// selected index maps straight back to the matching entity.
					yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getName();
					monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getName();
					setOnRefresh();
					break;
			}
			// Runs for both OK and Cancel; Cancel changes nothing and only closes the dialog.
			timeDialog.dismiss();
		}
	};

	/**
	 * Drops the left popup below the tapped chooser, moved 60dp to the left; the popup itself is
	 * 100dp wide.
	 */
	private View.OnClickListener showLeftPopClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
        {
			// 相对某个控件的坐标 xoff,yoff： 坐标的偏移量
			leftPopWin.showAsDropDown(v,
					-SystemUtils.dip2px(CommonListThirdActivity.this, 60), 0);
		}
	};

	private View.OnClickListener showRightPopClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
        {
			// 相对某个控件的坐标 xoff,yoff： 坐标的偏移量
			rightPopWin.showAsDropDown(v,
					-SystemUtils.dip2px(CommonListThirdActivity.this, 60), 0);
		}
	};

	/**
	 * A message with what == 1 starts a full reload from page 1; any other code is ignored.
	 */
	private Handler handlerRefresh = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
        {
			switch (msg.what)
            {

				case 1:
					// 更新数据
					updateListData();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Handles a tap on a row of the left popup. The row view's tag holds the value to send, and
	 * the title view's tag says whether it is a year or a month.
	 */
	private View.OnClickListener leftCommonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			//头部弹出关闭
			leftPopWin.dismiss();

			TextView tv = (TextView) v
					.findViewById(R.id.stats_selector_tv_title);
			// The chooser label now shows the picked name in place of the selector title.
			stats_select_left_tv_choose.setText(tv.getText());

			// "year" sets yearid; any other type tag, in practice "month", sets monthid.
			if (tv.getTag().toString().equals("year"))
			{
				yearid = v.getTag().toString();
			}
			else
			{
				monthid = v.getTag().toString();
			}

			setOnRefresh();
		}
	};

	/**
	 * Mirrors leftCommonClickListener for the right popup and updates the right chooser's label.
	 */
	private View.OnClickListener rightCommonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			//头部弹出关闭
			rightPopWin.dismiss();

			TextView tv = (TextView) v
					.findViewById(R.id.stats_selector_tv_title);
			stats_select_right_tv_choose.setText(tv.getText());

			if (tv.getTag().toString().equals("year"))
			{
				yearid = v.getTag().toString();
			}
			else
			{
				monthid = v.getTag().toString();
			}

			setOnRefresh();
		}
	};

	/**
	 * A message with what == 1 fetches the next page; other codes are ignored.
	 */
	private Handler handlerLoadMore = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// 更新数据
					addListData();
					break;
				default:
					break;
			}

		}

	};

	/**
	 * The pull gesture reloads from page 1, and the load-more gesture fetches the next page
	 * through onLoadMore.
	 */
	private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener()
	{

		@Override
		public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
		{
			updateListData();
			// The spinner is stopped 100ms after the request is sent, not when it completes;
			// onSuccess stops it again.
			stats_common_layout_pull.postDelayed(new Runnable()
			{

				@Override
				public void run()
                {
					stats_common_layout_pull.finishRefresh();
				}
			}, 100);

		}

		@Override
		public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
		{
			onLoadMore();
		}

		@Override
		public void onfinish()
		{

		}
	};

	/**
	 * Retries after a failure: it shows the spinner, restores the content layout, hides the
	 * failure layout and reloads page 1.
	 */
	private View.OnClickListener failureClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			stats_common_layout_pull.autoRefresh();

			stats_common_layout_content.setVisibility(View.VISIBLE);
			stats_common_layout_failure.setVisibility(View.GONE);

			updateListData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView must run after setContentView, because view injection looks up ids in this
		// layout.
		setContentView(R.layout.stats_common_list_new_1_layout);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	private void initView()
	{
		//注入view和事件
		ViewUtils.inject(this);
		// An empty entity stands in until the first successful load replaces it.
		commonEntity = new CommonListOneEntity();

		intent = getIntent();

		functin_url = intent.getStringExtra("function_url");

		stats_common_tv_title.setText("");
		home_center_tv_title.setText("");
		stats_common_layout_content.setVisibility(View.VISIBLE);
		stats_common_layout_failure.setVisibility(View.GONE);

		stats_common_layout_failure
				.setOnClickListener(failureClickListener);
		stats_common_layout_pull
				.setMaterialRefreshListener(pullRefreshListener);
		stats_common_list.setOnItemClickListener(listItemClickListener);

		// Starts the first load; the choosers are configured only when it succeeds.
		setOnRefresh();
	}

	/**
	 * Sets up the title and header choosers from the entities parsed by the last successful
	 * refresh; it is called only from there.
	 */
	private void bindView()
	{
		home_center_tv_title.setText(commonEntity.getTitle());

		// Everything is hidden first, so only the choosers that this response asks for become
		// visible.
		stats_select_layout_head.setVisibility(View.GONE);
		stats_select_left_layout_choose.setVisibility(View.GONE);
		stats_select_right_layout_choose.setVisibility(View.GONE);

		// Paging is a string flag; load more is enabled only for the exact text "true".
		if (commonEntity.getPaging().equals("true"))
		{
			stats_common_layout_pull.setLoadMore(true);
		}
		else
		{
			stats_common_layout_pull.setLoadMore(false);
		}

		// Any exception while building selectors, for example from a missing list, is printed and
		// skips the rest of the setup. The header then stays hidden unless its setVisibility call
		// had already run.
		try
		{
			// 选框布局显示
			if (newYearEntity.getType().equals("both"))
			{
				// In "both" mode one chooser, placed by the year entity's loc, opens a dialog
				// holding both wheels; the month entity's loc is not read.
				if (newYearEntity.getLoc().equals("left"))
				{
					stats_select_left_layout_choose.setVisibility(View.VISIBLE);
					stats_select_left_tv_choose.setText(newYearEntity
							.getTitle());
					stats_select_left_layout_choose
							.setOnClickListener(showTimePopClickListener);
				}
				else
				{
					stats_select_right_layout_choose
							.setVisibility(View.VISIBLE);
					stats_select_right_tv_choose.setText(newYearEntity
							.getTitle());
					stats_select_right_layout_choose
							.setOnClickListener(showTimePopClickListener);
				}

				// A new dialog is built on every successful refresh, so the wheels always reflect
				// the latest lists.
				showAlertWindow();

				stats_select_layout_head.setVisibility(View.VISIBLE);
			}
			else
			{
				// Otherwise year and month each get a popup on the side named by their own loc;
				// any loc other than "left" means right.
				String[] array;
				String[] values;

				if (newYearEntity.getLoc().equals("left"))
				{
					array = new String[newYearEntity.getList().size()];
					values = new String[newYearEntity.getList().size()];

					for (int i = 0; i < newYearEntity.getList().size(); i++)
					{
						array[i] = newYearEntity.getList().get(i).getName();
						// Labels and values are the same names, so the stored yearid or monthid is
						// the displayed text.
						values[i] = newYearEntity.getList().get(i).getName();
					}

					stats_select_left_layout_choose
							.setOnClickListener(showLeftPopClickListener);
					showLeftPopWindow(newYearEntity.getTitle(), array, values,
							"year");
				}
				else
				{
					array = new String[newYearEntity.getList().size()];
					values = new String[newYearEntity.getList().size()];

					for (int i = 0; i < newYearEntity.getList().size(); i++)
					{
						array[i] = newYearEntity.getList().get(i).getName();
						values[i] = newYearEntity.getList().get(i).getName();
					}

					stats_select_right_layout_choose
							.setOnClickListener(showRightPopClickListener);
					showRightPopWindow(newYearEntity.getTitle(), array, values,
							"year");
				}

				// If year and month share a side, this later call builds a new popup and listener
				// for that side, replacing the year one.
				if (newMonthEntity.getLoc().equals("left"))
				{
					array = new String[newMonthEntity.getList().size()];
					values = new String[newMonthEntity.getList().size()];

					for (int i = 0; i < newMonthEntity.getList().size(); i++)
					{
						array[i] = newMonthEntity.getList().get(i).getName();
						values[i] = newMonthEntity.getList().get(i).getName();
					}

					stats_select_left_layout_choose
							.setOnClickListener(showLeftPopClickListener);
					showLeftPopWindow(newMonthEntity.getTitle(), array, values,
							"month");
				}
				else
				{

					array = new String[newMonthEntity.getList().size()];
					values = new String[newMonthEntity.getList().size()];

					for (int i = 0; i < newMonthEntity.getList().size(); i++)
					{
						array[i] = newMonthEntity.getList().get(i).getName();
						values[i] = newMonthEntity.getList().get(i).getName();
					}

					stats_select_right_layout_choose
							.setOnClickListener(showRightPopClickListener);
					showRightPopWindow(newMonthEntity.getTitle(), array,
							values, "month");
				}

				stats_select_layout_head.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	// 绑定弹窗
	private void showAlertWindow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(initTimeView());
		// In "both" mode a new dialog is built each time a load succeeds; the chooser tap shows it.
		timeDialog = builder.create();
	}

	// 绑定弹窗
	private View initTimeView()
	{
		// The wheels show names only, in list order, which is what lets timeClickListener index
		// back into the entities.
		String[] stryear = new String[newYearEntity.getList().size()];
		String[] strmonth = new String[newMonthEntity.getList().size()];

		for (int i = 0; i < newYearEntity.getList().size(); i++)
		{
			stryear[i] = newYearEntity.getList().get(i).getName();
		}

		for (int i = 0; i < newMonthEntity.getList().size(); i++)
		{
			strmonth[i] = newMonthEntity.getList().get(i).getName();
		}

		View v = getLayoutInflater().inflate(
				R.layout.stats_common_time_dialog_layout, null);
		stats_common_wv_year = (WheelView) v
				.findViewById(R.id.stats_common_then_year);
		stats_common_wv_month = (WheelView) v
				.findViewById(R.id.stats_common_then_month);

		Button stats_common_btn_cancel = (Button) v
				.findViewById(R.id.stats_common_then_btn_cancel);
		Button stats_common_btn_ok = (Button) v
				.findViewById(R.id.stats_common_then_btn_ok);

		// Both wheels are configured the same way, each filled from its own name list.
		stats_common_wv_year.setOffset(1);
		stats_common_wv_year.setItems(Arrays.asList(stryear));

		stats_common_wv_month.setOffset(1);
		stats_common_wv_month.setItems(Arrays.asList(strmonth));

		// Cancel and OK share one listener, which tells them apart by view id.
		stats_common_btn_cancel.setOnClickListener(timeClickListener);
		stats_common_btn_ok.setOnClickListener(timeClickListener);
		return v;
	}

	/**
	 * Shows the left chooser with the title as its label and builds a new popup with one row per
	 * name; array and values must have the same length.
	 */
	private void showLeftPopWindow(String title, String[] array,
			String[] values, String type)
	{
		stats_select_left_layout_choose.setVisibility(View.VISIBLE);
		stats_select_left_tv_choose.setText(title);

		View view = LayoutInflater.from(this).inflate(
				R.layout.stats_popup_common_layout, null);
		stats_popup_left_common_layout = (LinearLayout) view
				.findViewById(R.id.stats_popup_common_layout);

		for (int i = 0; i < array.length; i++)
		{
			stats_popup_left_common_layout.addView(createLeftCommonView(
					array[i], values[i], type));
		}

		// 100dp wide and wrapping its content in height; the focusable flag passed here is
		// overridden by setFocusable(true) below.
		leftPopWin = new PopupWindow(view,
				SystemUtils.dip2px(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A PopupWindow dismisses on outside touches only if it has a background, hence the empty
		// BitmapDrawable together with setOutsideTouchable.
		leftPopWin.setBackgroundDrawable(new BitmapDrawable());
		leftPopWin.setOutsideTouchable(true);
		leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
		leftPopWin.setFocusable(true);
	}

	private View createLeftCommonView(String title, String value, String type)
	{
		View v = getLayoutInflater().inflate(
				R.layout.stats_popup_common_items, null);
		TextView stats_selector_tv_title = (TextView) v
				.findViewById(R.id.stats_selector_tv_title);
		stats_selector_tv_title.setText(title);
		// Two tags: the title view carries the type ("year" or "month"), and the row view carries
		// the value; leftCommonClickListener reads both.
		stats_selector_tv_title.setTag(type);

		v.setTag(value);
		// Each row is a fixed 45dp high.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));

		v.setLayoutParams(layoutParams);
		v.setOnClickListener(leftCommonClickListener);
		return v;
	}

	/**
	 * Same as showLeftPopWindow, but fills the right chooser and rightPopWin, whose rows use
	 * rightCommonClickListener.
	 */
	private void showRightPopWindow(String title, String[] array,
			String[] values, String type)
	{
		stats_select_right_layout_choose.setVisibility(View.VISIBLE);
		stats_select_right_tv_choose.setText(title);

		View view = LayoutInflater.from(this).inflate(
				R.layout.stats_popup_common_layout, null);
		stats_popup_right_common_layout = (LinearLayout) view
				.findViewById(R.id.stats_popup_common_layout);

		for (int i = 0; i < array.length; i++)
		{
			stats_popup_right_common_layout.addView(createRightCommonView(
					array[i], values[i], type));
		}

		rightPopWin = new PopupWindow(view,
				SystemUtils.dip2px(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		rightPopWin.setBackgroundDrawable(new BitmapDrawable());
		rightPopWin.setOutsideTouchable(true);
		rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
		rightPopWin.setFocusable(true);
	}

	private View createRightCommonView(String title, String value, String type)
	{
		View v = getLayoutInflater().inflate(
				R.layout.stats_popup_common_items, null);
		TextView stats_selector_tv_title = (TextView) v
				.findViewById(R.id.stats_selector_tv_title);
		stats_selector_tv_title.setText(title);
		stats_selector_tv_title.setTag(type);

		v.setTag(value);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));

		v.setLayoutParams(layoutParams);
		v.setOnClickListener(rightCommonClickListener);
		return v;
	}

	/**
	 * Waits 100ms, shows the refresh spinner, then hands off through handlerRefresh to
	 * updateListData. Every filter change and the first load go through here.
	 */
	public void setOnRefresh()
	{
		// 更新数据
		handlerRefresh.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				stats_common_layout_pull
						.autoRefresh();

				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 100);
	}

	// 加载更多
	public void onLoadMore()
	{
		// 更新数据
		handlerLoadMore.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Unlike setOnRefresh, no spinner is started here; the load-more gesture already
				// shows its own indicator.
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}

	// 更新数据
	@SuppressWarnings("unchecked")
	private void updateListData()
	{
		// A refresh always restarts at page 1. For example, after three load-mores pageindex is 4
		// and goes back to 1 here.
		pageindex = 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("pageIndex", pageindex + "");
		params.addBodyParameter("year", yearid + "");
		params.addBodyParameter("month", monthid + "");

		String url = functin_url;

		// The request runs asynchronously; the callbacks below update the views, and
		// pull-to-refresh may already have stopped the spinner before they run.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						// On a network failure the content stays visible with the failure layout
						// and reload text shown over it, and the spinner is stopped.
						stats_common_layout_pull.finishRefresh();
						stats_common_layout_content.setVisibility(View.VISIBLE);
						stats_common_layout_failure
								.setVisibility(View.VISIBLE);
						stats_common_failure_tv_reload
								.setVisibility(View.VISIBLE);
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(CommonListThirdActivity.this, "网络不给力", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onStart()
					{
						// Hides any earlier failure layout as soon as the request starts.
						stats_common_layout_failure.setVisibility(View.GONE);
					}

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(ResponseInfo<Object> response)
                    {
						LogUtil.e("json", response.result.toString());
						// Fresh entities are created first, so a parse failure below leaves the
						// selector entities empty rather than holding the previous response.
						newYearEntity = new NewYearEntity();
						newMonthEntity= new NewMonthEntity();

						try
                        {
							// The list, year selector and month selector are all parsed from the
							// same response text.
							commonEntity = commonEntity.getEntity(response.result.toString());
							newYearEntity = newYearEntity.getListEntity(response.result.toString());
							newMonthEntity = newMonthEntity.getListEntity(response.result.toString());

							// Only a non-empty list gets a new adapter and selector setup; an
							// empty list shows the failure layout and leaves the old list and
							// choosers as they were.
							if (commonEntity.getListData().size() > 0)
                            {
								listAdapter = new CommonListThirdAdapter(CommonListThirdActivity.this,
										CommonListThirdActivity.this,
										commonEntity.getListData(), commonEntity.getArrow());
								stats_common_list.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();

								stats_common_layout_content
										.setVisibility(View.VISIBLE);
								stats_common_layout_failure
										.setVisibility(View.GONE);

								bindView();
							}
                            else
                            {
								stats_common_layout_failure
										.setVisibility(View.VISIBLE);
							}
						}
                        catch (Exception e)
                        {
							e.printStackTrace();
							LogUtil.e("error", e.toString());

							// A parse error shows the failure layout with the no-data text and
							// hides the reload text, since retrying the same response would not
							// help.
							stats_common_layout_content
									.setVisibility(View.VISIBLE);
							stats_common_layout_failure
									.setVisibility(View.VISIBLE);
							stats_common_failure_tv_reload
									.setVisibility(View.GONE);
							stats_common_failure_tv_info
									.setText(getResources()
											.getString(
													R.string.stats_common_nodata));
						}

                        // Stops the spinner 100ms after a response, whether parsing succeeded or
                        // not.
                        stats_common_layout_pull.postDelayed(new Runnable()
						{

							@Override
							public void run()
                            {
								stats_common_layout_pull.finishRefresh();
							}
						}, 100);

					}
				});
	}

	// 加载下一页数据
	@SuppressWarnings("unchecked")
	private void addListData()
	{
		// The page number is advanced before sending: after a refresh (page 1) this requests page
		// 2.
		pageindex = pageindex + 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("pageIndex", pageindex + "");
		params.addBodyParameter("year", yearid + "");
		params.addBodyParameter("month", monthid + "");

		String url = functin_url;

		LogUtil.e("URL", url);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						// The page number steps back on a network failure, so the next load-more
						// asks for the same page again.
						pageindex = pageindex - 1;
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(CommonListThirdActivity.this, "网络不给力", Toast.LENGTH_SHORT)
								.show();
						stats_common_layout_pull
								.finishRefreshLoadMore();
					}

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(ResponseInfo<Object> response)
                    {
						LogUtil.e("json", response.result.toString());
						NewCommonListEntity entity = new NewCommonListEntity();

						try
                        {
							// Only the list rows are parsed from a page response; the year and
							// month selectors are left unchanged.
							List<NewCommonListEntity> newItems = entity
									.getListEntity(response.result.toString());

							// An empty page leaves pageindex advanced, so after an empty page 3
							// the next load-more asks for page 4.
							if (newItems.size() > 0)
                            {
								for (int i = 0; i < newItems.size(); i++)
								{
									commonEntity.getListData().add(newItems.get(i));
								}
							}
                            else
                            {
								Toast.makeText(CommonListThirdActivity.this,
										"没有更多数据了....", Toast.LENGTH_SHORT).show();
							}
						}
                        catch (Exception e)
                        {
							LogUtil.e("HTTPERROR", e.toString());
							Toast.makeText(CommonListThirdActivity.this,
									"没有更多数据了....", Toast.LENGTH_SHORT).show();

							// A parse error steps the page number back, like a network failure.
							pageindex = pageindex - 1;
						}

						// listAdapter comes from the last refresh with a non-empty list; this
						// refreshes the view whether or not rows were appended.
						listAdapter.notifyDataSetChanged();
						stats_common_layout_pull
								.finishRefreshLoadMore();
					}
				});
	}

}
