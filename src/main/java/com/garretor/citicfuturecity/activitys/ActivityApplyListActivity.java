/*
 * Shows a paged list of sign-up activities loaded from the server through CallServices, with each
 * response arriving in successCallBack or failCallBack. onCreate sizes the row image, sets up the
 * title, views and listeners, requests the first page and saves the current time under
 * "readActivityTime". Pull-to-refresh sets isResetDataList and asks for page 1. The old rows are
 * cleared only when that response arrives, so they stay visible in the meantime. Load-more asks
 * for the next page, derived from how many rows dataList holds, until it reaches total. Tapping a
 * row opens the detail or result screen, and a detail screen that returns "applyok" marks that
 * activity as applied.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ActivityBean;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 活动报名列表
 *
 */

public class ActivityApplyListActivity  extends BaseActivity {
	/**
	 * Reads dataList directly, so notifyDataSetChanged must follow every change to that list.
	 */
	private ApplyAdapter adapter;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView lv_Apply;
	/**
	 * Built once in initLayoutParams, before any row is drawn, and shared by every row image.
	 */
	private RelativeLayout.LayoutParams lp;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.main_ad_default_pic) // 设置图片加载/解码过程中错误时候显示的图片
			.showImageForEmptyUri(R.drawable.main_ad_default_pic) // 设置图片Uri为空的时候显示的图片
			.showImageOnLoading(R.drawable.main_ad_default_pic) // 设置图片在下载期间显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
			.build();
	/**
	 * Total row count from the latest list response; 0 before the first response and after a
	 * reset.
	 */
	private int total=0;
	private int pageSize=10;//每页的数量
	/**
	 * Every page loaded so far, in order; the adapter, the item click handler and onActivityResult
	 * all index into it.
	 */
	private List<ActivityBean> dataList = new ArrayList<ActivityBean>();
	/**
	 * Set by pull-to-refresh so the next list response clears old rows before appending;
	 * onRefreshLoadComplete clears it after any response or failure.
	 */
	private boolean isResetDataList=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		initLayoutParams();
		initTitleView();
		initView();
		event();
		// The first page passes alert=true to CallServices along with the loading text; later
		// pages pass false.
		getActivityApplyList(true);
		PreferencesUtils.putLong(getBaseContext(), "readActivityTime", System.currentTimeMillis());
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//时间统计
		long dur = getDuraion();
		// Reports the value from getDuraion under event id "shijian3", narrowed to int.
		MobclickAgent.onEventValue(this, "shijian3", null, (int) dur);
	}
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("活动报名");
	}

	private void initView() {
		lv_Apply = (ListView)findViewById(R.id.lv_apply);
		adapter = new ApplyAdapter();
		lv_Apply.setAdapter(adapter);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header shown for at least 1000 ms, even when the response comes back
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
	}

	private void event() {

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// Lets a pull start only when lv_Apply is scrolled to its top; lv_Apply is checked
				// instead of the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,lv_Apply, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The flag must be set before the request so that successCallBack empties the old
				// pages when page 1 arrives.
				isResetDataList=true;
				getResetActivityApplyList();
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Example: total 25 with 20 rows loaded requests page 3; with 25 rows loaded the
				// footer is told there is no more data.
				if(total>dataList.size()){
					getActivityApplyList(false);
				}else{
					loadMoreListViewContainer.loadMoreFinish(false, false);
				}
			}
		});

		lv_Apply.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position indexes dataList directly.
				ActivityBean activityBean=dataList.get(position);
				// Uses the same flag tests, in the same order, as the badge in getView. Only an
				// ended activity (status 1) that the user applied to opens the result screen, and
				// that screen is started without expecting a result. Every other case opens the
				// detail screen for a result.
				if(activityBean.isEnd==0&&activityBean.activityStatus==0){//可以报名
					Intent intent=new Intent(getBaseContext(),ActivityApplyDetailActivity.class);
					intent.putExtra("ActivityBean", activityBean);
					// Request code 0; onActivityResult ignores the code and looks only for the
					// "applyok" extra.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else if(activityBean.activityStatus==1){//已结束
					if(activityBean.isApply>0){//已报名查看报名结果
						Intent intent=new Intent(getBaseContext(),ActivityApplyResultActivity.class);
						intent.putExtra("ActivityBean", activityBean);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else{//未报名活动详情
						Intent intent=new Intent(getBaseContext(),ActivityApplyDetailActivity.class);
						intent.putExtra("ActivityBean", activityBean);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}else if(activityBean.isEnd==1&&activityBean.activityStatus==0){//未结束
					Intent intent=new Intent(getBaseContext(),ActivityApplyDetailActivity.class);
					intent.putExtra("ActivityBean", activityBean);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					Intent intent=new Intent(getBaseContext(),ActivityApplyDetailActivity.class);
					intent.putExtra("ActivityBean", activityBean);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * Called only from successCallBack on a refresh response, so the list empties just before the
	 * new page 1 is appended.
	 */
	private void resetParamsToDefault() {
		this.total = 0;
		this.dataList.clear();
	}
	/**
	 * Runs after every response and failure. It closes the pull header and tells the footer
	 * whether the list is empty and whether more rows remain.
	 */
	private void onRefreshLoadComplete() {
		isResetDataList=false;
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}
	private boolean isEmptyData() {
		return dataList.size()==0;
	}

	private boolean hasMoreData() {
		// Example: total 25 with 20 rows gives true. A total of 0 gives false whatever the size.
		return total!=0&&dataList.size()<total;
	}
	/**
	 * 获取报名活动列表
	 */
	private void getActivityApplyList(boolean alert){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", PreferencesUtils.getString(this, "userId"));
		// With full pages of 10, the page number is rows/10+1: 0 rows asks for 1, 10 rows for 2
		// and 20 rows for 3.
		params.addQueryStringParameter("pageNo", (dataList.size()/pageSize+1)+"");
		params.addQueryStringParameter("pageSize",pageSize+"");
		CallServices.getActivityApplyList(this,params,baseHanlder,alert,"加载中...");
	}

	/**
	 * Asks for page 1 without changing dataList; the swap happens when the response arrives.
	 */
	private void getResetActivityApplyList(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId",PreferencesUtils.getString(this,"userId"));
		params.addQueryStringParameter("pageNo","1");
		params.addQueryStringParameter("pageSize",pageSize+"");
		CallServices.getActivityApplyList(this,params,baseHanlder,false,"加载中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if(mBaseData!=null){
			// The code must be numeric, or Integer.parseInt throws.
			int code = Integer.parseInt(mBaseData.code);
			// With no data payload, nothing in the list changes and no toast shows, but the dialog
			// is still stopped and the refresh state still finishes.
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
					case 0:
						if ("getActivityApplyList".equals(method)) {
							// Clearing here, not when the pull starts, keeps the old rows on
							// screen until new ones exist.
							if(isResetDataList){
								resetParamsToDefault();
							}
							// total is refreshed from every page, so later load-more checks use
							// the latest server count.
							total=Integer.parseInt(jb.getString("total"));
							List<ActivityBean> pageDataList= new ArrayList<ActivityBean>();
							// An empty or missing "list" keeps the current rows and shows the
							// no-more-data toast.
							if(!StringUtils.isEmpty(jb.getString("list"))){
								pageDataList=JSON.parseArray(jb.getString("list"), ActivityBean.class);
								dataList.addAll(pageDataList);
							}else{
								ToastUtils.show(this, "无更多数据");
							}
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						ToastUtils.show(this, mBaseData.desc);
						break;
				}
			}
		}
		// Runs for every response, including one whose envelope parses to null.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A failure leaves the rows as they are but still closes the header and footer and drops
		// the reset flag.
		onRefreshLoadComplete();
	}
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}
	/**
	 * Builds each row straight from dataList by position.
	 */
	class ApplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.lv_apply_item, null);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_click = (TextView)convertView.findViewById(R.id.tv_click);
				holder.img_click= (ImageView)convertView.findViewById(R.id.img_click);
				holder.img_pic= (ImageView)convertView.findViewById(R.id.img_pic);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				// A recycled row first shows the default picture, so the previous row's image
				// doesn't linger while the new one loads.
				holder.img_pic.setImageResource(R.drawable.main_ad_default_pic);
			}

			ActivityBean activityBean=dataList.get(position);
			holder.tv_name.setText(activityBean.activityTitle);
			holder.tv_content.setText(activityBean.activityTopic);
			holder.tv_time.setText(activityBean.activityCreateTime);
			// Every row image gets the same screen-based size, keeping all pictures at the same
			// shape.
			holder.img_pic.setLayoutParams(lp);
			// The image URL is the img_list_base_url string resource followed by activityPic.
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+activityBean.activityPic,holder.img_pic,options);
			// Badge cases, checked in order: open and applied shows grey "已报名"; open and not
			// applied shows red "我要报名". Status 1 and applied shows orange "查看结果"; status 1 and not
			// applied shows grey "报名结束". isEnd 1 with status 0 shows "报名结束", and anything else
			// shows "已结束".
			if(activityBean.isEnd==0&&activityBean.activityStatus==0){//可以报名
				if(activityBean.isApply>0){//已报名
					holder.tv_click.setTag(0);
					holder.tv_click.setText("已报名");
					holder.tv_click.setTextColor(Color.parseColor("#666666"));
					holder.img_click.setImageResource(R.drawable.arrow_g);
				}else{//未报名
					holder.tv_click.setTag(0);
					holder.tv_click.setText("我要报名");
					holder.tv_click.setTextColor(Color.parseColor("#E51C23"));
					holder.img_click.setImageResource(R.drawable.arrow_r);
				}
			}else if(activityBean.activityStatus==1){//已结束
				if(activityBean.isApply>0){//已报名可查看结果
					holder.tv_click.setTag(1);
					holder.tv_click.setText("查看结果");
					holder.tv_click.setTextColor(Color.parseColor("#FF9800"));
					holder.img_click.setImageResource(R.drawable.arrow_y);
				}else{//未报名
					holder.tv_click.setTag(0);
					holder.tv_click.setText("报名结束");
					holder.tv_click.setTextColor(Color.parseColor("#666666"));
					holder.img_click.setImageResource(R.drawable.arrow_g);
				}
			}else if(activityBean.isEnd==1&&activityBean.activityStatus==0){//未结束
				holder.tv_click.setTag(0);
				holder.tv_click.setText("报名结束");
				holder.tv_click.setTextColor(Color.parseColor("#666666"));
				holder.img_click.setImageResource(R.drawable.arrow_g);
			}else{//已结束
				holder.tv_click.setTag(2);
				holder.tv_click.setText("已结束");
				holder.tv_click.setTextColor(Color.parseColor("#666666"));
				holder.img_click.setImageResource(R.drawable.arrow_g);
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's subviews, stored as the convertView tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_click;
		public ImageView img_click;
		public ImageView img_pic;
	}

	/**
	 * Width is the screen width minus 16dp of side margins, and height is 60% of that. Example:
	 * 1080 px at density 3 gives 1080-48=1032 wide and 619 high.
	 */
	private void initLayoutParams(){
		final DisplayMetrics metric = getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		width=width-dp2px(metric, 16);//减去两边边距共16dp
		int height=(int) (width*0.6);//宽高比5:3
		lp=new RelativeLayout.LayoutParams(width, height);
	}

	public int dp2px(DisplayMetrics metric, float dp){
		final float scale = metric.density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 16dp at density
		// 3 gives 48.5, which becomes 48.
		return (int)(dp*scale + 0.5f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A detail screen that completes a sign-up returns the activity id as the "applyok"
		// string. The first row with that id is set to isApply=1 and redrawn with its applied
		// badge. A non-numeric id throws.
		if(data!=null){
			String s= data.getStringExtra("applyok");
			if(s!=null){
				int id=Integer.parseInt(s);
				for (ActivityBean activityBean:dataList) {
					if(activityBean.activityId==id){
						activityBean.isApply=1;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
