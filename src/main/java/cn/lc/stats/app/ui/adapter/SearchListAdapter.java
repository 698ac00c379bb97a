/*
 * Backs a list of SearchListEntity results with one title per row, using the same row layout and
 * view ids as the home index list. Count and item calls read directly from the list given at
 * construction, and each position serves as its id. getView inflates a row and caches its title
 * view in a ViewHolder only for new rows, and rebinds the text on recycled ones.
 */
package cn.lc.stats.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lc.stats.app.common.entity.SearchListEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SearchListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<SearchListEntity> list;
	private BitmapUtils fb;
    private Activity activity; 
	ListView listview;
	/*
	 *构造函数 
	 */
	public SearchListAdapter(Activity ac,Context c,List<SearchListEntity> l){
		super();
		this.mInflater =  LayoutInflater.from(c);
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
		// Ids are positions, so an id names a slot and not a particular result.
		return position;
	}
	
	
	/*
	 * ViewHolder
	 */
	static class ViewHolder {
		public TextView stats_home_index_default_tv_title;
		public LinearLayout stats_home_index_default_layout_item;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchListEntity entity = list.get(position);
		ViewHolder viewHolder;
		
		// A recycled row already holds its ViewHolder as its tag, so inflation and lookup happen
		// once per row view.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.stats_home_index_default_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.stats_home_index_default_tv_title = (TextView) convertView.findViewById(R.id.stats_home_index_default_tv_title);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		viewHolder.stats_home_index_default_tv_title.setText(entity.getTitle());
		// The tag is the position as a String, e.g. "0" for the first row.
		viewHolder.stats_home_index_default_tv_title.setTag(position+"");
		return convertView;
	}

}
