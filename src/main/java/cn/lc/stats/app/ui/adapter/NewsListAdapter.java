/*
 * Backs a list of WebListEntity rows and shows each entity's item text in one TextView. Counts and
 * items come straight from the list given to the constructor, and ids are positions. The visible
 * string is held by the adapter: setVisible stores it and calls notifyDataSetChanged, while
 * getView binds only the text and a position tag.
 */
package cn.lc.stats.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lc.stats.app.common.entity.WebListEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<WebListEntity> list;
	private BitmapUtils fb;
    private Activity activity; 
	ListView listview;
	/**
	 * Holds "false" until setVisible is called.
	 */
	private String visible = "false";
	/*
	 *构造函数 
	 */
	public NewsListAdapter(Activity ac,Context c,List<WebListEntity> l){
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
		return position;
	}
	
	
	/*
	 * ViewHolder
	 */
	static class ViewHolder {
		public TextView stats_web_detail_list_title;
	}
	
	public String getVisible() {
		return visible;
	}


	public void setVisible(String visible) {
		this.visible = visible;
		 // Makes the attached list ask for its rows again after the flag changes.
		 this.notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WebListEntity entity = list.get(position);
		ViewHolder viewHolder;

		// Only new rows are inflated and searched; recycled rows reuse the holder stored in their
		// tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.stats_web_list_items, null);
			
			viewHolder = new ViewHolder();
			viewHolder.stats_web_detail_list_title = (TextView) convertView.findViewById(R.id.stats_web_detail_list_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		viewHolder.stats_web_detail_list_title.setText(entity.getItem());
		// The position is stored as a boxed Integer, so readers must cast to Integer.
		viewHolder.stats_web_detail_list_title.setTag(position);
		return convertView;
	}

}
