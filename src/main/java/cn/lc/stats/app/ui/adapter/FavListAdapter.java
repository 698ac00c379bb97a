/*
 * Adapter for the favourites list that shows each FavDao's title and type, with a checkbox that
 * can be switched on for all rows at once. getView reuses recycled row views through a ViewHolder
 * tag and rebinds title, type, checkbox visibility and checked state on every call. Callers switch
 * the boxes on or off with setVisible.
 */
package cn.lc.stats.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 收藏列表
 */
public class FavListAdapter extends BaseAdapter {
	private BitmapUtils fb;// xutils (bitmap)
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;

	private List<FavDao> list;
	ListView listview;

	// 是否显示CheckBox
	private String visible = "false";

	static class ViewHolder {
		// 标题
		public TextView stats_index_list_item_tv_title;
		// 类型
		public TextView stats_index_list_item_tv_type;

		// 选择框
		public CheckBox stats_common_fav_list_item_cb;
	}

	/**
	 * visible starts as "false", so checkboxes stay hidden until setVisible is called.
	 */
	public FavListAdapter(Activity ac, Context c, List<FavDao> l) {
		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;
		this.fb = BitmapHelp.getBitmapUtils(ac);

	}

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

	public String getVisible() {
		return visible;
	}

	/**
	 * 设置是否显示CheckBox
	 */
	public void setVisible(String visible) {
		// notifyDataSetChanged makes the list rebind, so every shown row picks up the new flag.
		// Any string other than exactly "false" shows the boxes, and a null would throw at
		// visible.equals in getView.
		this.visible = visible;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FavDao entity = list.get(position);

		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.stats_common_fav_list_item, null);
			viewHolder = new ViewHolder();

			// 控件实例化
			viewHolder.stats_index_list_item_tv_title = (TextView) convertView
					.findViewById(R.id.stats_common_news_list_item_tv_title);
			viewHolder.stats_index_list_item_tv_type = (TextView) convertView
					.findViewById(R.id.stats_common_news_list_item_tv_type);
			viewHolder.stats_common_fav_list_item_cb = (CheckBox) convertView
					.findViewById(R.id.stats_common_fav_list_item_cb);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置是否显示CheckBox
		if (this.visible.equals("false")) {
			viewHolder.stats_common_fav_list_item_cb.setVisibility(View.GONE);
		} else {
			viewHolder.stats_common_fav_list_item_cb
					.setVisibility(View.VISIBLE);
		}

		// The tick is reset from entity.getChecked() on every bind, so a recycled box never keeps
		// another row's state. Only the exact string "true" ticks it, and this class attaches no
		// listener to the box.
		if (entity.getChecked().equals("true")) {
			viewHolder.stats_common_fav_list_item_cb.setChecked(true);
		} else {
			viewHolder.stats_common_fav_list_item_cb.setChecked(false);
		}

		viewHolder.stats_index_list_item_tv_title.setText(entity.getTitle());
		viewHolder.stats_index_list_item_tv_type.setText(entity.getType());

		return convertView;
	}

}
