/*
 * Adapter that turns a list of NewCommonListEntity into rows showing a title and an optional
 * picture. getView inflates a row only when no recycled view is given, caches its child views in a
 * ViewHolder stored as the view's tag, and rebinds title, picture and title margin on every call.
 * The arrow string chosen in the constructor picks between the plain and the arrow row layout.
 * Pictures load through the xutils BitmapUtils taken from BitmapHelp.
 */
package cn.lc.stats.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.NewCommonListEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class CommonListOneAdapter extends BaseAdapter {
	private BitmapUtils fb;// xutils (bitmap)
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	//布局分类（箭头，普通）
	private String arrow = "false";
	
	private List<NewCommonListEntity> list;
	private ListView listview;

	static class ViewHolder {
		// 标题
		public TextView stats_common_news_list_item_tv_title;
		// 概要
		public TextView stats_common_news_list_item_tv_summary;
		// 内容背景
		public LinearLayout stats_common_news_list_item_layout_content;
		// 图片
		public ImageView stats_common_news_list_item_img_pic;
		// 图片背景
		public LinearLayout stats_common_news_list_item_layout_pic;
		// 箭头
		public LinearLayout stats_common_news_list_item_layout_arrow;

	}

	/**
	 * aw picks the row layout: exactly "false" gives the plain item and any other string gives the
	 * arrow item. A null aw would throw at arrow.equals in getView.
	 */
	public CommonListOneAdapter(Activity ac, Context c,
			List<NewCommonListEntity> le,String aw) {
		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = le;
		this.fb = BitmapHelp.getBitmapUtils(ac);
		this.arrow = aw;
	};

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final NewCommonListEntity entity = list.get(position);

		ViewHolder viewHolder = null;
		// Inflation and the view lookups happen only for a new row view; recycled views reuse the
		// ViewHolder from their tag. The layout is therefore fixed per row view, which holds
		// because arrow is set only in the constructor.
		if (convertView == null) {

			if (arrow.equals("false")) {
				convertView = mInflater.inflate(
						R.layout.stats_common_list_type_1_item, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.stats_common_list_type_1_arrow_item, null);
			}

			viewHolder = new ViewHolder();

			// 控件实例化
			viewHolder.stats_common_news_list_item_layout_pic = (LinearLayout) convertView
					.findViewById(R.id.stats_common_news_list_item_layout_pic);
			viewHolder.stats_common_news_list_item_layout_content = (LinearLayout) convertView
					.findViewById(R.id.stats_common_news_list_item_layout_content);
			viewHolder.stats_common_news_list_item_layout_arrow = (LinearLayout) convertView
					.findViewById(R.id.stats_common_news_list_item_layout_arrow);
			viewHolder.stats_common_news_list_item_img_pic = (ImageView) convertView
					.findViewById(R.id.stats_common_news_list_item_img_pic);
			viewHolder.stats_common_news_list_item_tv_title = (TextView) convertView
					.findViewById(R.id.stats_common_news_list_item_tv_title);
			viewHolder.stats_common_news_list_item_tv_summary = (TextView) convertView
					.findViewById(R.id.stats_common_news_list_item_tv_summary);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 设置数据
		 */
		// 设置标题
		viewHolder.stats_common_news_list_item_tv_title.setText(entity
				.getName());

		// 判断是否有图片，如果有图片则显示加载
		if (entity.getIcon().length() > 0) {

			// Picture path, taken when getIcon() is non-empty; getIcon() must not be null, since
			// its length is read.
			viewHolder.stats_common_news_list_item_layout_pic
					.setVisibility(View.VISIBLE);
			// Runs on every bind of a row that has an icon, before the display call below.
			fb.clearDiskCache();
			BitmapDisplayConfig config = BitmapHelp.getBitmapConfig();
			// The image is capped at 320 x 240, and CustomApplication.imgHead is shown when
			// loading fails.
			config.setBitmapMaxSize(new BitmapSize(320, 240));// 设置显示尺寸
			// 设置加载错误时候显示图片
			config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic
					.getResources(), CustomApplication.imgHead));

			fb.display(viewHolder.stats_common_news_list_item_img_pic,
					entity.getIcon(), config);
			
			// Logs the icon URL and the name, joined by "/", on each bind.
			LogUtil.e("ico url", entity.getIcon()  +"/" + entity.getName());
			// 设置边距
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title moves 70 dp right to clear the picture. Both branches build fresh params
			// because a recycled row may come from the other case.
			lp.setMargins(SystemUtils.dip2px(activity, 70), 0, 0, 0);
			viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);

		} else {

			viewHolder.stats_common_news_list_item_layout_pic
					.setVisibility(View.GONE);
			// 设置边距
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Without a picture the title indent drops to 10 dp, so the title starts near the row
			// edge.
			lp.setMargins(SystemUtils.dip2px(activity, 10), 0, 0, 0);
			viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);

		}

		// 向文字添加标记
		viewHolder.stats_common_news_list_item_tv_title.setTag(position);

		return convertView;
	}

}
