/*
 * Shows a paged list of search results fetched by POST from SystemConfig.URL.searchList, using the
 * month, year and title passed in the starting Intent, and opens WebDetailActivity for a tapped
 * row. The first load and pull-to-refresh go through setOnRefresh, which after a short delay posts
 * to handlerRefresh and calls updateListData to fetch page 1 and build a new adapter. Scrolling to
 * the footer or tapping it goes through onLoadMore, handlerLoadMore and addListData, which fetch
 * the next page and append its rows to listEntity. pageindex, the footer's progress wheel and the
 * footer text are shared between these paths: the wheel's visibility and the text tell the scroll
 * listener whether a load is running or no data is left.
 */
package cn.lc.stats.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.SearchListEntity;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.SearchListAdapter;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.custom.progress.ProgressWheel;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SearchListActivity extends CustomActivity{
	
	@ViewInject(R.id.stats_common_layout_pull)
	private PullRefreshLayout	stats_common_layout_pull;  //自定义的带有下拉刷新的布局
	@ViewInject(R.id.stats_common_list)
	private ListView  stats_common_list;                   //列表布局
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;       //请求失败布局
	@ViewInject(R.id.stats_common_layout_content)
	private LinearLayout stats_common_layout_content;      //内容布局
	@ViewInject(R.id.stats_common_failure_tv_info)
	private TextView stats_common_failure_tv_info;         //请求失败提示信息
	@ViewInject(R.id.stats_common_failure_tv_reload)
	private TextView stats_common_failure_tv_reload;       //失败后点击重新加载
	
	private Intent intent;
	private ProgressWheel foot_pbload=null;   //默认底部显示的圆形进度
	private TextView stats_common_list_loadmore_tv;        //加载更多
	private View footView;                                 //底部显示数据加载布局
	private SearchListAdapter listAdapter;                 // 适配器
	/**
	 * Replaced by each page-1 response and grown in place by addListData; item clicks index into
	 * it.
	 */
	private List<SearchListEntity> listEntity;             // 实体
	private String CID="",Month="",Year="",Types="",function_address="",Title="";         // 上一个界面传入的参数
    private int pagesize=10;
    /**
     * Reset to 1 by updateListData and raised before each next-page request, then lowered again
     * when that request fails, so the same page is asked for on retry.
     */
    private int  pageindex=1;   //当前请求的页
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The layout must contain every id injected above, because initView injects the views
		 // right after this.
		 setContentView(R.layout.stats_common_news_layout);  //设置布局
		 initView();
	 }
	 
	 private void initView(){
		 // Must run first: the @ViewInject fields stay null until this call, and every following
		 // line uses them.
		 ViewUtils.inject(this);
		 intent=this.getIntent();
		 CID=intent.getStringExtra("function_id");
		 Types=intent.getStringExtra("function_type");
		 Month=intent.getStringExtra("function_month");
		 Year=intent.getStringExtra("function_year");
		 Title=intent.getStringExtra("function_title");
		 function_address=intent.getStringExtra("function_address");
		 stats_common_layout_content.setVisibility(View.VISIBLE);
		 stats_common_layout_failure.setVisibility(View.GONE);
		 // Shows the refresh indicator for the first load; updateListData's callbacks turn it off
		 // on success or failure.
		 stats_common_layout_pull.setRefreshing(true);  //设置下拉刷新状态
		 stats_common_layout_failure.setOnClickListener(failureClickListener);
		 stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
		 stats_common_list.setOnItemClickListener(listItemClickListener);
		 stats_common_list.setOnScrollListener(onScrollListener);
		 // Builds footView and its child views, which the listeners and addFooterView need.
		 addFootView();//添加底部加载更多布局
		 // Added before any adapter is set, because updateListData only calls setAdapter later, in
		 // its success callback.
		 stats_common_list.addFooterView(footView); //添加脚布局
		 // Starts the first page-1 request, the same way a pull-to-refresh does.
		 setOnRefresh();
	}
	 
	 /**
	     * 底部加载更多添加一个布局和圆形进度条
	     */
	    private void addFootView(){
	        // The footer row is fixed at 80 dp, converted to pixels for the current screen
	        // density.
	        AbsListView.LayoutParams   lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this, 80));
	        footView=  getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout,null);
	        foot_pbload=(ProgressWheel)footView.findViewById(R.id.common_list_loadmore_pb);
	        stats_common_list_loadmore_tv=(TextView)footView.findViewById(R.id.common_list_loadmore_tv);
	        footView.setLayoutParams(lp);
	        footView.setOnClickListener(loadMoreClickListener);
	        // Hidden at rest; the scroll listener reads this visibility to tell whether a load is
	        // already running.
	        foot_pbload.setVisibility(View.GONE);
	    }
	 
	 /**
	     * 跳转到详细页面
	     */
	    private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // The row's title view must carry a tag whose text parses as an int index into
	            // listEntity; otherwise getTag().toString() or parseInt throws.
	            TextView stats_home_index_default_tv_title=(TextView)view.findViewById(R.id.stats_home_index_default_tv_title);
	            int classindex=Integer.parseInt(stats_home_index_default_tv_title.getTag().toString());
	            Intent intent=new Intent(SearchListActivity.this, WebDetailActivity.class);//新建intent对象
	            // The id, title and URL come from listEntity at the tag's index, not from the
	            // click position.
	            intent.putExtra("function_id",listEntity.get(classindex).getId());
	            intent.putExtra("function_title",listEntity.get(classindex).getTitle());
	            intent.putExtra("function_url",listEntity.get(classindex).getFunction());//传入需要打开的网址链接
	            startActivity(intent);//打开新的界面
	        }
	    };
	 
	    /**
	     * 这里开始刷新List
	     */
	    private Handler handlerRefresh=new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            // Only what == 1 is handled; any other message is ignored.
	            switch (msg.what){
	                case 1:
	                   updateListData();
	                    break;
	            }
	        }
	    };
	    private PullRefreshLayout.OnRefreshListener   pullRefreshListener=new PullRefreshLayout.OnRefreshListener(){
	        @Override
	        public void onRefresh() {
	            setOnRefresh();
	        }
	    };

	    public void setOnRefresh(){
	        // The Runnable runs on the main thread after 100 ms and sends what = 1, so
	        // updateListData runs on the main thread and can update views in its callbacks.
	        handlerRefresh.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                Message msg=new Message();
	                msg.what=1;//发送的消息
	                handlerRefresh.sendMessage(msg);//将消息发送
	            }
	        }, 1 * 100);
	    }
	   
	    
	    /**
	     * 这里开始加载更多数据
	     */
	    private Handler handlerLoadMore=new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what){
	                case 1:
	                   addListData();
	                    break;
	            }
	        }
	    };
	    public void onLoadMore(){
	        // Same pattern as setOnRefresh, but with a 2000 ms delay before addListData runs.
	        handlerLoadMore.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                Message msg=new Message();
	                msg.what=1;//发送的消息
	                handlerLoadMore.sendMessage(msg);//将消息发送
	            }
	        }, 1 * 2000);
	    }
	    
	    /**
	     * 监听滚动状态，实现滚动加载更多
	     */
	    private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener(){
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // getCount() includes the footer view, so this fires when the footer is the last
	            // visible row, unless a load is already on its way (progress shown) or there is no
	            // more data.
	            if (view.getLastVisiblePosition()==view.getCount()-1 && foot_pbload.getVisibility()==View.GONE
	                    && !stats_common_list_loadmore_tv.getText().toString().equals("没有更多数据了....")){
	                //这里开始显示底部的进度
	                foot_pbload.setVisibility(View.VISIBLE);
	                // Setting this text and showing the wheel marks a load as running, so more
	                // scroll-state changes do not queue another onLoadMore.
	                stats_common_list_loadmore_tv.setText("加载中....");

	                //这里开始加载数据
	                onLoadMore();
	            }
	        }
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	        }
	    };
	    
	    /**
	     * 底部加载更多列表中的点击事件，开始显示默认进度条，文字信息为“加载中....”
	     */
	    private View.OnClickListener loadMoreClickListener=new View.OnClickListener(){

	        @Override
	        public void onClick(View v) {
	            // Unlike the scroll listener, a tap does not check the wheel or the no-more-data
	            // text, so each tap queues another page request.
	            foot_pbload.setVisibility(View.VISIBLE);
	            stats_common_list_loadmore_tv.setText("加载中....");
	            onLoadMore();
	        }
	    };
	    
	    /**
	     * 列表加载失败布局
	     */
	    private View.OnClickListener   failureClickListener=new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	        	// Hides both content and failure layouts while the retry runs; the success
	        	// callback shows the content again.
	        	stats_common_layout_content.setVisibility(View.GONE);
	        	stats_common_layout_failure.setVisibility(View.GONE);
	            updateListData();//重新加载数据
	        }
	    };
	    
	    /**
	     * 请求列表数据的方法，下拉刷新或者第一次进入该界面
	     */
	    private void updateListData(){
			// A refresh always restarts at page 1, so the next load-more asks for page 2.
			pageindex=1;
			HttpUtils httpUtils=new HttpUtils();      //初始化HttpUtils
			RequestParams params=new RequestParams(); //初始化RequestParams
			params.addBodyParameter("SID", SystemConfig.SID);            //请求ID
			params.addBodyParameter("month", Month);
			params.addBodyParameter("year", Year);
			params.addBodyParameter("title", Title);
			params.addBodyParameter("pageindex", pageindex+"");              //页码
			LogUtil.e("ap", params.toString());
			String url=String.format(SystemConfig.URL.searchList);       //请求地址
			 // Each call uses a new HttpUtils; only one of onFailure or onSuccess finishes the
			 // request, and both stop the refresh indicator.
			 httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                 @Override
                 public void onFailure(HttpException e, String message) {
                     stats_common_layout_pull.setRefreshing(false);  //设置下拉刷新停止
                     stats_common_layout_failure.setVisibility(View.VISIBLE);               //显示请求失败布局
                     // The reload hint is shown only for network failures; the parse-error path
                     // below hides it and shows the no-data text instead.
                     stats_common_failure_tv_reload.setVisibility(View.VISIBLE);            //显示点击重新加载
                     LogUtil.e("HTTPERROR", message.toString());
                     Toast.makeText(SearchListActivity.this,"网络不给力", Toast.LENGTH_SHORT).show();
                 }
                 @Override
                 public void onStart() {
                     stats_common_layout_failure.setVisibility(View.GONE);
                 }
                 @Override
                 public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                	 LogUtil.e("json", objectResponseInfo.result.toString());
                     SearchListEntity entity=new SearchListEntity();
                     try {
						// Parsing may throw on a malformed response; the catch then shows the
						// failure layout with the no-data message.
						listEntity= entity.getListEntity(objectResponseInfo.result.toString());
						 // An adapter is created when the first page has rows or an earlier one
						 // exists; an empty first page leaves it null and the catch shows no data.
						 if (listEntity.size()>0 || listAdapter!=null){
		                        //设置适配器
		                   listAdapter=new SearchListAdapter(SearchListActivity.this, SearchListActivity.this, listEntity);
		                   stats_common_list.setAdapter(listAdapter);

		                    }
		                    listAdapter.notifyDataSetChanged();
		                   stats_common_layout_content.setVisibility(View.VISIBLE);
		                   stats_common_layout_failure.setVisibility(View.GONE);
		                    // Resets the footer text, so a no-more-data state from earlier paging
		                    // no longer blocks loading more from the scroll listener.
		                    stats_common_list_loadmore_tv.setText("点击加载更多");   
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("error", e.toString());
						stats_common_layout_failure.setVisibility(View.VISIBLE);
	                    stats_common_failure_tv_reload.setVisibility(View.GONE);
	                    stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
					}  
                     // Runs after both the success and the catch path, so the indicator always
                     // stops once a response arrives.
                     stats_common_layout_pull.setRefreshing(false); 
                 }
             });

		}
	    
	    
	    /**
	     * 添加下一页数据的方法
	     */
	    private  void addListData(){
	    	// Raised before the request is sent; for example, after page 1, the request sends
	    	// pageindex 2.
	    	pageindex++;
				HttpUtils httpUtils=new HttpUtils();      //初始化HttpUtils
				RequestParams params=new RequestParams(); //初始化RequestParams
				params.addBodyParameter("SID", SystemConfig.SID);            //请求ID
				params.addBodyParameter("month", Month);
				params.addBodyParameter("year", Year);
				params.addBodyParameter("title", Title);
				params.addBodyParameter("pageindex", pageindex+"");              //页码
				String url=String.format(SystemConfig.URL.searchList);       //请求地址
				 httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
	                 @Override
	                 public void onFailure(HttpException e, String message) {
	                	 // Undoes the increment, so the next attempt asks for the same page again
	                	 // (2 → 1, then 2 again).
	                	 pageindex--;
	                	 foot_pbload.setVisibility(View.GONE);
	                	 stats_common_list_loadmore_tv.setText("点击加载更多");
	                     LogUtil.e("HTTPERROR", message.toString());
	                     Toast.makeText(SearchListActivity.this,"网络不给力", Toast.LENGTH_SHORT).show();
	                 }
	                 @Override
	                 public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
	                	 LogUtil.e("json", objectResponseInfo.result.toString());
	                     SearchListEntity entity=new SearchListEntity();
	                     try {
							List<SearchListEntity> items= entity.getListEntity(objectResponseInfo.result.toString());
							// An empty page keeps the raised pageindex and sets the no-more-data
							// text, which stops the scroll listener from starting more loads.
							if (items.size()>0){
			                    //设置数据
			                	 for(int i=0;i<items.size();i++){
			                		 listEntity.add(items.get(i));
			                	 }
			                }else{  //没有更多数据的情况下
			                	stats_common_list_loadmore_tv.setText("没有更多数据了....");
			                } 
						} catch (Exception e) {
							LogUtil.e("HTTPERROR", e.toString());
							stats_common_list_loadmore_tv.setText("没有更多数据了....");
							// A parse error also sets the no-more-data text but undoes the
							// increment, unlike the empty-page case.
							pageindex--;
						}  
						// listAdapter is null when no page-1 data has ever been shown, so
						// notifying is skipped.
						if (listAdapter!=null){
							listAdapter.notifyDataSetChanged();
						}
						// Hiding the wheel here, after success, empty or error, lets the scroll
						// listener start the next load.
						foot_pbload.setVisibility(View.GONE);
	                 }
	             });
	    }
	    
	    

}
