/*
 * Backs a list of NewCommonListEntity rows, each showing a name and, when the entity's icon string
 * is non-empty, a picture loaded by xUtils BitmapUtils. The arrow string passed at construction
 * picks one of two row layouts, so every row of one adapter uses the same layout. getView either
 * inflates a row and caches its views in a ViewHolder or reuses the cached holder. It then sets
 * the title and shows or hides the picture column, moving the title's left margin to match.
 */
package cn.lc.stats.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.NewCommonListEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class NewCommonListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context;
	private List<NewCommonListEntity> list;
	private BitmapUtils fb;
    private Activity activity; 
	private ListView listview;
	/**
	 * Compared with the literal "false"; any other value, "true" included, selects the arrow
	 * layout, and the constructor overwrites this default even with null.
	 */
	private String arrow = "false";
	/*
	 *构造函数 
	 */
	public NewCommonListAdapter(Activity ac,Context c,List<NewCommonListEntity> le,String aw){
		super();
		this.mInflater =  LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = le;
		this.fb = BitmapHelp.getBitmapUtils(ac);  
		this.arrow = aw;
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
		public LinearLayout stats_common_news_list_item_layout_pic;
		public LinearLayout stats_common_news_list_item_layout_content;
		public LinearLayout stats_common_news_list_item_layout_arrow;
		public ImageView stats_common_news_list_item_img_pic;
		public TextView stats_common_news_list_item_tv_title;
		public TextView stats_common_news_list_item_tv_summary;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewCommonListEntity entity = list.get(position);
		ViewHolder viewHolder;

		if(convertView == null){
			// The layout is chosen only when inflating, which is why recycled rows never need to
			// switch layouts.
			if(this.arrow.equals("false")){
				convertView = mInflater.inflate(R.layout.stats_common_list_type_1_item, null);
			}else{
				convertView = mInflater.inflate(R.layout.stats_common_list_type_1_arrow_item, null);
			}
			
			viewHolder = new ViewHolder();
			viewHolder.stats_common_news_list_item_layout_pic = (LinearLayout) convertView.findViewById(R.id.stats_common_news_list_item_layout_pic);
			viewHolder.stats_common_news_list_item_layout_content = (LinearLayout) convertView.findViewById(R.id.stats_common_news_list_item_layout_content);
			viewHolder.stats_common_news_list_item_layout_arrow = (LinearLayout) convertView.findViewById(R.id.stats_common_news_list_item_layout_arrow);
			viewHolder.stats_common_news_list_item_img_pic = (ImageView) convertView.findViewById(R.id.stats_common_news_list_item_img_pic);
			viewHolder.stats_common_news_list_item_tv_title = (TextView) convertView.findViewById(R.id.stats_common_news_list_item_tv_title);
			viewHolder.stats_common_news_list_item_tv_summary = (TextView) convertView.findViewById(R.id.stats_common_news_list_item_tv_summary);
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		
		viewHolder.stats_common_news_list_item_tv_title.setText(entity.getName());
		// An empty icon string means there is no picture; getIcon must not return null or length()
		// throws.
		if(entity.getIcon().length()>0){
			// a recycled row may have had its picture hidden
			viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.VISIBLE);
			// The config caps decoding at 320x240 pixels and falls back to
			// CustomApplication.imgHead when the load fails.
			BitmapDisplayConfig config =    BitmapHelp.getBitmapConfig(); 
			config.setBitmapMaxSize(new BitmapSize(320,240));
			// The picture fades from fully transparent (0) to opaque (1) over 1000 ms once it
			// arrives.
			AlphaAnimation animation = new AlphaAnimation(0,1);
			animation.setDuration(1000);  
			config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic.getResources(),CustomApplication.imgHead));  
			// This is set as a default on the BitmapUtils instance, so it also applies to later
			// loads made through that instance.
			fb.configDefaultImageLoadAnimation(animation);  
			fb.display(viewHolder.stats_common_news_list_item_img_pic, entity.getIcon(),config);
			// A 70dp left margin, converted to pixels for the screen density by dip2px, leaves
			// room for the picture column.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	         lp.setMargins(SystemUtils.dip2px(this.activity, 70), 0, 0, 0);
	         viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
		}else{
			// GONE removes the picture column from the layout; both branches reset the margin
			// because a recycled row keeps the previous row's layout params.
			viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.GONE);
			 LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	         lp.setMargins(SystemUtils.dip2px(this.activity, 10), 0, 0, 0);
	         viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
		}
		// The tag here is the position boxed as an Integer, unlike the String tag used by the
		// index adapter.
		viewHolder.stats_common_news_list_item_tv_title.setTag(position);
		return convertView;
	}

}
