/*
 * Lists community service notices fetched page by page, with pull-to-refresh and load-more from
 * the cube list components. getComuntyServer sends the current offset. successCallBack then either
 * replaces or appends rows in serverComty, the list the adapter shares, and onRefreshLoadComplete
 * ends both indicators and advances offSet and currage. isPullToRefresh is set by whichever
 * gesture started the request and decides between replacing and appending. Tapping a row opens the
 * detail page with the notice's title, time and a server URL built from its id.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Community;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCommtyActivity extends BaseActivity {
	List <Community> serverComty;
	private ZyAdapter  adapter;
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private ListView fitListview;
	private PtrFrameLayout mPtrFrameLayout;
	private boolean isPullToRefresh = false;// 是否在下拉刷新状态
	/**
	 * Rows requested per page; also the step used to compute the next offset.
	 */
	private int pageSize = 8;

	/**
	 * 1-based offset sent with the next request; it moves together with currage.
	 */
	private int offSet = 1;
    Page page;
	/**
	 * 加载更多列表
	 */
	LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Page number whose offset is computed next; it starts at 2 because the first page is
	 * requested at offset 1.
	 */
	int currage = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_listview);
		initTitleView();
		fitListview  = (ListView)findViewById(R.id.listview_zx);
		getComuntyServer();
		
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);

		// Keeps the refresh header visible for at least 1000 ms, even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);

		// 添加一个高度为0的header
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The zero-height header takes list position 0, so every row sits one position later than
		// its serverComty index.
		fitListview.addHeaderView(headerMarginView);

		// 初始化加载更多组件，用于添加加载更多功能
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();//使用默认的
		
		serverComty =new ArrayList<Community>();
		// 初始化listview
		adapter = new ZyAdapter(this,serverComty);
		fitListview.setAdapter(adapter);
		fitListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				Intent intent = new Intent(ServerCommtyActivity.this, ComtyOrServerActivity.class);
				// arg2-1 converts the list position to a serverComty index by skipping the header.
				intent.putExtra("title", serverComty.get(arg2-1).title);
				intent.putExtra("content",CallServices.baseUrl + "community/noticeInfo.xhtml?notice=" + serverComty.get(arg2-1).id );
				intent.putExtra("time", serverComty.get(arg2-1).bullentinTime);
				startActivity(intent);
			}
		});
		// 为listview添加下拉刷新组件
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// 默认实现，根据实际情况做改动
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, fitListview, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				// A refresh restarts from the first page; because isPullToRefresh is true, the
				// response clears the old rows before adding the new ones.
				resetParamsToDefault();
				//请求数据
				getComuntyServer();
			}
		});

		// 为listview添加加载功能
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more appends rows and keeps the offset advanced by the last completed load.
				isPullToRefresh = false;
				//加载更多数据
				getComuntyServer();
			}
		});

	}
	/**
	 * 恢复参数到默认
	 */
	private void resetParamsToDefault() {
		offSet = 1;
		currage = 2;
	}
	

	/**
	 * 回调更新数据和其他显示
	 */
	private void onRefreshLoadComplete() {
		// 刷新完成
		mPtrFrameLayout.refreshComplete();
		// 如果修改过数据（主要注意空数据时候异常处理）
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		if (hasMoreData()) {
			// With pageSize 8 and page.totalRecord 12: after the offset-1 load, 1 < 12 makes
			// offSet (2-1)*8+1 = 9 and currage 3. After the offset-9 load, 9 < 12 gives offSet 17
			// and currage 4. After that, 17 < 12 is false, so paging stops.
			offSet = (currage - 1 )* pageSize + 1;
			currage++;
		}
	}

	private boolean isEmptyData() {// 判断是否为空数据
		return  serverComty.isEmpty();
	}

	private boolean hasMoreData() {// 判断是否还有更多数据
		// Returns false until a page object has arrived; after that it compares offSet with
		// page.totalRecord.
		return page != null && offSet < page.totalRecord;
	}
	
	/**
	 * 获取小区服务
	 */
	private void getComuntyServer() {

		PreferencesUtils.getString(this, "cellsId");
		// Clearing the map means each request carries only these three string values; type is
		// always "2".
		paramsMap.clear();
		paramsMap.put("offset", "" + offSet);
		paramsMap.put("pagesize", "" + pageSize);
		paramsMap.put("type", "2");
		try {
			CallServices.getComuntyNotice(this, paramsMap, baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("周边服务");
		event();
	}
	private void event() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	public class ZyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		List <Community> list;

		private ZyAdapter(Context context, List <Community> _list) {
			list = _list;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The count comes from the shared serverComty list, so notifyDataSetChanged after
			// changing that list is enough to redraw.
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView( int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when there is no recycled row; the holder cached in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.server_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.comment_img);
				holder.title = (TextView) convertView.findViewById(R.id.comment_name);
				holder.educe = (TextView) convertView.findViewById(R.id.comment_educe);
				holder.system_msg_time_tv = (TextView)convertView.findViewById(R.id.system_msg_time_tv);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			//位置在0,1,2
			if(position <=2){
				// The icon depends only on the adapter position, never on any field of the notice.
				holder.img.setBackgroundResource(R.drawable.circum_service_noread);
			}else{
				holder.img.setBackgroundResource(R.drawable.circum_service_readed);
			}
			holder.title.setText(list.get(position).title);
			holder.system_msg_time_tv.setText(list.get(position).bullentinTime);

			return convertView;
		}
	}
	static class ViewHolder {
		private TextView system_msg_time_tv;
		public ImageView img;
		public TextView title;
		public TextView educe;
	}
	
	/**
	 * Measures a row view len times and adds up the heights, then adds one divider between each
	 * pair of rows. For example, 3 measured rows of 100 px with 2 px dividers give 300 + 2*2 = 304
	 * px, which becomes the list's fixed height.
	 */
	public void fixListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			int index = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listViewItem = listAdapter.getView(index, null, listView);
				listViewItem.measure(0, 0);
				totalHeight += listViewItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView
					.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
	
	@Override
	public void successCallBack(String function, int action, String back) {
		super.successCallBack(function, action, back);
		BaseData mBaseData = JSON.parseObject(back, BaseData.class);
		if (mBaseData != null) {
			// Integer.parseInt on the code throws if the code is not a decimal number.
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch(code){
				    // Only code 0 replaces page and the rows, but onRefreshLoadComplete runs for
				    // every code, so other codes can still advance offSet using the page from an
				    // earlier response.
				    case 0:
				    	page  =  JSON.parseObject(jb.getString("page"),Page.class);
					    List<Community> pageDataList = JSON.parseArray(jb.getString("list"), Community.class);
					    if (isPullToRefresh) {
							serverComty.clear();
						}
					    serverComty.addAll(pageDataList);
					    adapter.notifyDataSetChanged();
					    break;
					    
				    default:
						break;
				}
				onRefreshLoadComplete();
			} else {
				// With no data, the indicators end without moving offSet, so the next load-more
				// asks for the same offset.
				mPtrFrameLayout.refreshComplete();
				loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			}
		}
		// The progress dialog is stopped even when mBaseData is null.
		HttpRequests.stopProgressDialog();
		
	}
	@Override
	public void failCallBack(String function, String back) {
		super.failCallBack(function, back);
		// offSet is left unchanged on failure, so the next load-more retries the same page.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
