/*
 * Lists the delivery addresses for the user id stored in preferences, with pull-to-refresh and
 * page-by-page loading. It also lets the user add an address and opens the editor for a tapped
 * entry. Every onResume resets paging and reloads from offset 1, so the list is fetched again
 * whenever the screen returns to the front. Requests go out through queryData and come back to
 * successCallBack or failCallBack, and onRefreshLoadComplete then advances offSet and currage for
 * the next load-more. isPullToRefresh decides whether a reply replaces or extends
 * recieveAddressList, and the adapter holds a reference to that same list.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RecieveAddress;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRecieveAddressActivity extends BaseActivity {
	private Button addRecieverBtn;

	LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mPullRefreshListView;
	View menuView;

	// pageSize 和 offSet 默认分页字段 必传
	private int pageSize = 10;
	/**
	 * 1-based row offset sent with the next request; reset to 1 by resetParamsToDefault.
	 */
	private int offSet = 1;

	// 收货地址list
	private List<RecieveAddress> recieveAddressList;
	private String sessionId;
	// 登录 userId
	private String userId = "";
	Page page;
	private MyInnerAdapter myInnerAdapter;

	/**
	 * Reused across requests; each queryData call overwrites the same three keys.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	View contentView;

	// 是否将要执行下拉刷新操作
	private boolean isPullToRefresh = false;

	/**
	 * Number of the page the next load-more will fetch; it starts at 2 because the first page is
	 * always requested with offSet 1.
	 */
	int currage = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any request, because queryData sends it with every query.
		userId = PreferencesUtils.getString(this, "userId");
		this.setContentView(R.layout.activity_reciever_address);
		initTitleView();
		recieveAddressList = new ArrayList<RecieveAddress>();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("收货信息");
	}

	private void initView() {
		addRecieverBtn = (Button) findViewById(R.id.add_reciever_btn);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);
		mPtrFrameLayout.setLoadingMinTime(1000);
		// 设置中间隔条(修改MarginTop)
		View headerMarginView = new View(this);
		// A zero-height header row; it shifts every item position by one, which the click listener
		// makes up for.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		headerMarginView.setLayoutParams(layoutParams);
		mPullRefreshListView.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();

		myInnerAdapter = new MyInnerAdapter(recieveAddressList);
		mPullRefreshListView.setAdapter(myInnerAdapter);
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addRecieverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ManageRecieveAddressActivity.this, ReciveInfoActivity.class);
				ManageRecieveAddressActivity.this.startActivity(i);
				ManageRecieveAddressActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});

		// 下拉刷新事件 及列表中item item 的子item控件的事件
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				// Restores offset 1 and currage 2 so a refresh always starts from the first page.
				resetParamsToDefault();
				queryData(false);
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Clears the flag so the reply is appended, using the offSet that the last
				// completion advanced.
				isPullToRefresh = false;
				queryData(false);
			}
		});

		mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	private void resetParamsToDefault() {
		pageSize = 10;
		offSet = 1;
		currage = 2;
	}

	/**
	 * http 查询
	 */
	private void queryData(boolean alert) {
		// Sends whatever offSet the last completion left; the map is reused, so values persist
		// between calls.
		paramsMap.put("offset", offSet + "");
		paramsMap.put("userId", userId);
		paramsMap.put("pagesize", pageSize + "");
		CallServices.getReceiveAddressList(this, paramsMap, baseHanlder, alert, "加载中...");
	}

	/**
	 * 
	 * 数据加载、刷新完成
	 */
	private void onRefreshLoadComplete() {

		mPtrFrameLayout.refreshComplete();
		// hasMoreData is read twice here, both times before currage changes, so the footer state
		// and the advance always agree.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		if (hasMoreData()) {
			// Advances only when another page exists. With pageSize 10 and totalPage 3, the first
			// reply moves offSet from 1 to 11 and currage to 3, the second moves them to 21 and 4,
			// and the third leaves them unchanged.
			offSet = (currage - 1) * pageSize + 1;
			currage++;
		}
	}

	/**
	 * 是否为空
	 * 
	 * @return
	 */
	private boolean isEmptyData() {
		return recieveAddressList.size() < 0 ? true : false;
	}

	/**
	 * 是否有更多数据
	 * 
	 * @return
	 */
	private boolean hasMoreData() {
		// currage-1 is the number of pages fetched so far, compared with totalPage; false until a
		// page has been parsed.
		return page != null && (currage - 1) < page.totalPage;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so this is the first load; the flag makes the reply
		// replace whatever is listed.
		isPullToRefresh = true;
		resetParamsToDefault();
		queryData(true);
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	// /////////////////////////// 回调方法 ////////////////////////////////////

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = (BaseData) JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
				case 0:
					// 解析得到的数据实体类 page
					page = JSON.parseObject(jb.getString("page"), Page.class);
					List<RecieveAddress> pageDataList = new ArrayList<RecieveAddress>();
					if (!StringUtils.isEmpty(jb.getString("list"))) {
						pageDataList = JSON.parseArray(jb.getString("list"), RecieveAddress.class);
						if (isPullToRefresh) {
							// 下拉刷新，必须clear，上拉加载更多不需要
							recieveAddressList.clear();
						}
						recieveAddressList.addAll(pageDataList);

					} else {
						ToastUtils.show(this, "无更多数据");
					}
					// The adapter already references this same list; the call keeps it pointed at
					// recieveAddressList before the redraw.
					myInnerAdapter.updateDatas(recieveAddressList);
					myInnerAdapter.notifyDataSetChanged();
					// The dialog is closed here and in the error branch; a reply with null data
					// reaches onRefreshLoadComplete without either call.
					HttpRequests.stopProgressDialog();

					break;

				default:
					HttpRequests.stopProgressDialog();
					ToastUtils.show(ManageRecieveAddressActivity.this, mBaseData.desc);
					break;
				}
			}
		}
		// Runs after every parsed reply, even one with an error code, so paging can still advance
		// here.
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// Stops the spinners without touching offSet or currage, so the next load-more asks for
		// the same offset; more data is assumed while offSet does not exceed totalRecord.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), page != null && offSet <= page.totalRecord);
	}

	private class MyInnerAdapter extends BaseAdapter {

		/**
		 * Holds the activity's list by reference, so changes to recieveAddressList appear after
		 * notifyDataSetChanged.
		 */
		private List<RecieveAddress> mRecieveAddressList;

		public MyInnerAdapter(List<RecieveAddress> tempRecieveAddressList) {
			this.mRecieveAddressList = tempRecieveAddressList;
		}

		public void updateDatas(List<RecieveAddress> tempRecieveAddressList) {
			this.mRecieveAddressList = tempRecieveAddressList;
		}

		@Override
		public int getCount() {
			return mRecieveAddressList == null ? 0 : mRecieveAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecieveAddressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InnerViewHolder h;
			// Reuses a row only if it carries an InnerViewHolder tag; otherwise it inflates a new
			// row and caches its four TextViews in the tag.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_reciever_address_item, null);
				h = new InnerViewHolder();
				h.userNameTv = (TextView) convertView.findViewById(R.id.reciever_name_phone_tv);
				h.proAndCityTv = (TextView) convertView.findViewById(R.id.reciever_procity_tv);
				h.addrTv = (TextView) convertView.findViewById(R.id.reciever_addr_tv);
				h.zipcodeTv = (TextView) convertView.findViewById(R.id.reciever_zipcode_tv);
				convertView.setTag(h);
			} else {
				h = (InnerViewHolder) convertView.getTag();
			}
			final RecieveAddress mRecieveAddress = mRecieveAddressList.get(position);

			// Each row shows name with phone, then province, city and area joined together, then
			// the street address and the postcode.
			h.userNameTv.setText(mRecieveAddress.receiveName + "  (" + mRecieveAddress.receivePhone + ")");
			h.proAndCityTv.setText("省市: " + mRecieveAddress.province + mRecieveAddress.city + mRecieveAddress.area);
			h.addrTv.setText("地址: " + mRecieveAddress.receiveAddr);
			h.zipcodeTv.setText("邮编: " + mRecieveAddress.zipCode);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class InnerViewHolder {
		TextView userNameTv;
		TextView proAndCityTv;
		TextView addrTv;
		TextView zipcodeTv;

	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public MyOnItemClickListener() {

		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(ManageRecieveAddressActivity.this, ReciveInfoActivity.class);
			// 列表带有一个头部视图，位置需减一
			intent.putExtra("receiveId", recieveAddressList.get(arg2 - 1).receiveId);
			// Forwards the action extra this screen was started with, so the editor receives the
			// same value.
			intent.putExtra("action", ManageRecieveAddressActivity.this.getIntent().getStringExtra("action"));
			ManageRecieveAddressActivity.this.startActivity(intent);
			ManageRecieveAddressActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

}
