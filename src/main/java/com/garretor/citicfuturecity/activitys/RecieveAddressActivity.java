/*
 * Lists the user's saved receiving addresses in a pull-to-refresh list with load-more paging, and
 * returns the tapped address to the caller. onResume resets the paging state and loads page one
 * with a progress dialog; a pull resets and reloads, while reaching the bottom asks for the next
 * offset. Each reply lands in successCallBack, which stores the page info, clears rows on a
 * refresh, appends the new ones and then calls onRefreshLoadComplete to close the indicators and
 * advance offSet and currage. The result code is 110 by default, set in onCreate, and 100 with the
 * address once a row is picked.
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

public class RecieveAddressActivity extends BaseActivity {

	private Button addRecieverBtn;
	View contentView;
	View menuView;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mPullRefreshListView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private List<RecieveAddress> recieveAddressList;

	/**
	 * Rows per request; offSet is the 1-based index of the first row to fetch, so page n starts at
	 * (n - 1) * pageSize + 1.
	 */
	private int pageSize = 10;
	private int offSet = 1;
	private String sessionId;
	private MyInnerAdapter myInnerAdapter;
    private String userId="";
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/**
	 * True for onResume and pulls and false for load-more; successCallBack reads it to choose
	 * between replacing and appending rows.
	 */
	private boolean isPullToRefresh = false;
	/**
	 * Number of the next page to load. It starts at 2 because page 1 is fetched on resume. It is
	 * reset to 2 on every refresh.
	 */
	int currage = 2;
	Page page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only here, so every request from this screen sends the id stored when it was
		// created.
		userId=PreferencesUtils.getString(this, "userId");
		setContentView(R.layout.activity_reciever_address);
		initTitleView();
		recieveAddressList = new ArrayList<RecieveAddress>();
		initView();
		initEvent();
		// Result 110 with an empty Intent is what the caller gets when the screen closes without a
		// pick; a row tap replaces it with 100.
		Intent i = new Intent();
		setResult(100 + 10, i);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("收货信息");

		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setText("编辑");
	}

	private void initView() {
		addRecieverBtn = (Button) findViewById(R.id.add_reciever_btn);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);
		mPtrFrameLayout.setLoadingMinTime(1000);
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		mPullRefreshListView.addHeaderView(headerMarginView);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		// The adapter gets the same list object as recieveAddressList, so clearing and appending
		// there change what it shows once notifyDataSetChanged runs.
		myInnerAdapter = new MyInnerAdapter(recieveAddressList);
		mPullRefreshListView.setAdapter(myInnerAdapter);

	}

	private void initEvent() {
		rightTextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(RecieveAddressActivity.this,ManageRecieveAddressActivity.class);
				i.putExtra("action", "edit");
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		addRecieverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RecieveAddressActivity.this,
						ReciveInfoActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mPullRefreshListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				resetParamsToDefault();
				// Passes false for the alert flag, whereas onResume passes true.
				queryData(false);
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Keeps offSet as onRefreshLoadComplete last advanced it, so this fetches the next
				// page and appends it.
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
	 * Puts offset, userId and pagesize into the shared map as strings and requests the address
	 * list; the reply arrives in successCallBack or failCallBack. The map is not cleared, so each
	 * call overwrites these three keys.
	 */
	private void queryData(boolean alert) {
		paramsMap.put("offset", "" + offSet);
		paramsMap.put("userId", userId);
		paramsMap.put("pagesize", "" + pageSize);
			CallServices.getReceiveAddressList(this, paramsMap, baseHanlder,
					alert, "加载中...");

	}

	/**
	 * Runs after every success callback, whatever the result code. With pageSize 10 and totalPage
	 * 3: after the first load currage is 2 and 1 < 3, so offSet becomes 11 and currage 3; after
	 * the second, 2 < 3 gives offSet 21 and currage 4; after the third, 3 < 3 is false and paging
	 * stops.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		// Nothing changes between this call and the if below, so both calls to hasMoreData return
		// the same value.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());

		if (hasMoreData()) {
			offSet = (currage - 1) * pageSize + 1;
			currage++;
		}
	}

	private boolean isEmptyData() {
		return recieveAddressList.size() == 0;
	}

	private boolean hasMoreData() {
		// Compares the number of pages loaded with totalPage, a page count. Once every page is
		// loaded, no more loading is offered.
		return page != null && currage - 1 < page.totalPage;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads from page one, so rows added or edited in the
		// other address screens appear.
		isPullToRefresh = true;
		resetParamsToDefault();
		queryData(true);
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

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// A non-numeric code string throws NumberFormatException here; when data is null no
			// rows change, but the indicators still close below.
			int code = Integer.parseInt(mBaseData.code);

			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
				case 0: {
					// page holds the totals that hasMoreData and failCallBack read.
					page = JSON.parseObject(jb.getString("page"), Page.class);
					List<RecieveAddress> pageDataList = new ArrayList<RecieveAddress>();
					// On a refresh the old rows are cleared, even when the list is empty.
					if(isPullToRefresh){
						recieveAddressList.clear();
					}
					if (!StringUtils.isEmpty(jb.getString("list"))) {
						pageDataList = JSON.parseArray(jb.getString("list"),
								RecieveAddress.class);
						recieveAddressList.addAll(pageDataList);
					}else{
						// The adapter is still updated after this, so a refresh that returns no
						// list leaves the screen empty.
						ToastUtils.show(RecieveAddressActivity.this, "无更多数据");
					}
					myInnerAdapter.updateDatas(recieveAddressList);
					myInnerAdapter.notifyDataSetChanged();
				}
					break;
				default:
					ToastUtils.show(this, mBaseData.desc);
					break;
				}
			}
		}
		// The progress dialog and the refresh and load-more indicators are closed even when the
		// code is non-zero.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		mPtrFrameLayout.refreshComplete();
		// On failure offSet and currage stay as they were, so the next load-more asks for the same
		// page; more loading is offered while page is known and offSet is at most totalRecord.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), page != null && offSet <= page.totalRecord);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}


	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the list has a header view, so positions are shifted by one
			RecieveAddress mRecieveAddress = recieveAddressList.get(position - 1);
			Intent i = new Intent();
			i.putExtra("addr", mRecieveAddress);
			// Result 100 carries the picked address under "addr", replacing the 110 set in
			// onCreate.
			setResult(100, i);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	private class MyInnerAdapter extends BaseAdapter {

		private List<RecieveAddress> mRecieveAddressList;

		public MyInnerAdapter(List<RecieveAddress> tempRecieveAddressList) {
			mRecieveAddressList = tempRecieveAddressList;
		}

		/**
		 * Only swaps the list reference; the caller still has to call notifyDataSetChanged, as
		 * successCallBack does.
		 */
		public void updateDatas(List<RecieveAddress> tempRecieveAddressList) {
			mRecieveAddressList = tempRecieveAddressList;
		}

		@Override
		public int getCount() {
			return (mRecieveAddressList == null) ? 0 : mRecieveAddressList
					.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecieveAddressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("addrlist", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			InnerViewHolder h = null;
			// A recycled row with no holder tag is inflated again instead of cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_reciever_address_item, null);
				h = new InnerViewHolder();
				h.userNameTv = (TextView) convertView
						.findViewById(R.id.reciever_name_phone_tv);
				h.proAndCityTv = (TextView) convertView
						.findViewById(R.id.reciever_procity_tv);
				h.addrTv = (TextView) convertView
						.findViewById(R.id.reciever_addr_tv);
				h.zipcodeTv = (TextView) convertView
						.findViewById(R.id.reciever_zipcode_tv);
				convertView.setTag(h);
			} else {
				h = (InnerViewHolder) convertView.getTag();
			}
			RecieveAddress mRecieveAddress = mRecieveAddressList.get(position);
			h.userNameTv.setText(mRecieveAddress.receiveName + "  ("
					+ mRecieveAddress.receivePhone + ")");
			// Province, city and area are joined with no separator between them.
			h.proAndCityTv.setText("省市: " + mRecieveAddress.province
					+ mRecieveAddress.city + mRecieveAddress.area);
			h.addrTv.setText("地址: " + mRecieveAddress.receiveAddr);
			h.zipcodeTv.setText("邮编: " + mRecieveAddress.zipCode);
			return convertView;
		}

	}

	private static class InnerViewHolder {
		TextView userNameTv, proAndCityTv, addrTv, zipcodeTv;
	}

}
