/*
 * Shows a user's property-fee orders as a list of days, newest day first, where each day row holds
 * its own inner ListView of that day's orders. Pull-to-refresh, load-more and confirmed deletions
 * do not fetch anything here; each one sets a code on the single shared RefreshEvent and posts it
 * on the default EventBus. Results come back through the public setData, initData and
 * onRefreshLoadComplete methods. initData reads the last posted code to decide whether to start
 * over or append. The delete path leaves the chosen order in the public mOrderIds and optType
 * fields before it posts.
 */
package com.garretor.citicfuturecity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.PropertyDetailsActivity;
import com.garretor.citicfuturecity.entity.GroupData;
import com.garretor.citicfuturecity.entity.Orders;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.utils.DateUtil;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class TenementOrderFragment extends BaseFragment {
	private static final String TAG = "TenementOrderFragment";
	private Activity mActivity;
	private ListView mPullRefreshListView;

	private List<Orders> ordersList = new ArrayList<Orders>();
	/**
	 * Paging state. offSet starts at 1, is restored by resetParamsToDefault and is recomputed in
	 * onRefreshLoadComplete from the number of loaded orders.
	 */
	public int pageSize = 10;
	public int offSet = 1;

	/**
	 * Raw TreeSet of day strings ordered by MyComparator, so the same day collapses to one entry
	 * and the set iterates newest first.
	 */
	private TreeSet mTimeSet = new TreeSet(new MyComparator());
	private List<GroupData> mGroupList = new ArrayList<GroupData>();
	private MyOutterAdapter mMyOutterAdapter;
	private MyInnerAdapter myInnerAdapter;
	private Page page;
	/**
	 * One instance is reused for every post: eventType 1 means pull refresh, 2 means load more and
	 * 3 means delete.
	 */
	public RefreshEvent mRefreshEvent;
	public PtrFrameLayout mPtrFrameLayout;
	public LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Set by a row's delete button just before the confirmation dialog opens. The one-element
	 * array holds only the most recently chosen orderId.
	 */
	public String optType;
	public String[] mOrderIds = new String[1];

	private TextView mMsgTv;
	private String mMsgName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, container, false);
		// Created before initEvents because the refresh, load-more and dialog handlers all write
		// into this object.
		mRefreshEvent = new RefreshEvent();
		// 初始化组件
		initViews(view);
		// 绑定事件
		initEvents();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) view.findViewById(R.id.load_more_list_view);
		//增加对emptyview的处理
		TextView emptyView = new TextView(getActivity());
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(linearParams);
		emptyView.setText("该分类下无订单");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		emptyView.setVisibility(View.GONE);

		((ViewGroup)mPullRefreshListView.getParent()).addView(emptyView);
		mPullRefreshListView.setEmptyView(emptyView);

		// Keeps the refresh header visible for at least 1000 ms even when the reply comes back
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		//add ptrlistview headerview
		View headerMarginView = new View(getActivity());
		// A zero-height row, so the header takes no visible space.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0);
		headerMarginView.setLayoutParams(lp);
		mPullRefreshListView.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();

		mMyOutterAdapter = new MyOutterAdapter();
		mPullRefreshListView.setAdapter(mMyOutterAdapter);
	}

	/**
	 * Appends the new page to the accumulated orders, or first empties everything when the last
	 * posted event was a pull refresh. It then rebuilds every group from the whole list. Example:
	 * orders on days A, B, A, where B sorts after A, give the groups [B: one order] and [A: two
	 * orders], with orders keeping their list order inside each group.
	 */
	public void initData(List<Orders> tempOrdersList) {

		// eventType 1: 下拉刷新
		if(mRefreshEvent != null){
			if(mRefreshEvent.eventType==1){
				//clear
				clearData();
			}
		}

		//load ordersList
		this.ordersList.addAll(tempOrdersList);

		//按日期分组
		mTimeSet.clear();
		mGroupList.clear();
		for (Orders o : ordersList) {
			mTimeSet.add(DateUtil.getDay(o.transDate));
		}

		Object[] timeArray = mTimeSet.toArray();
		for (int i = 0; i < timeArray.length; i++) {
			GroupData gd = new GroupData();
			List<Orders> nLists = new ArrayList<Orders>();
			for (Orders o : ordersList) {
				String tempTime = DateUtil.getDay(o.transDate);
				// Matches on the exact string from DateUtil.getDay, the same key used to fill
				// mTimeSet.
				if (tempTime.equals(timeArray[i].toString()))
					nLists.add(o);
			}

			gd.time = timeArray[i].toString();
			gd.ordersList = nLists;
			mGroupList.add(gd);
		}
		// The adapter is null before onCreateView runs, so data can arrive early without a crash.
		if(mMyOutterAdapter != null){
			mMyOutterAdapter.notifyDataSetChanged();
		}
	}

	private void initEvents() {
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list itself is scrolled to its top. The list is
				// passed in place of the content argument.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 下拉刷新
				mRefreshEvent.eventType = 1;
				// Posts the same shared object each time, so its receiver sees whatever eventType
				// was set last.
				EventBus.getDefault().post(mRefreshEvent);
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// 加载更多
				mRefreshEvent.eventType = 2;
				EventBus.getDefault().post(mRefreshEvent);
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Fragment-level holder used by every MyInnerAdapter.getView call. It refers to the row
	 * currently being bound.
	 */
	InnerViewHolder h = null;

	private class MyOutterAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return mGroupList==null?0:mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OutterViewHolder h;
			// A recycled view without a tag is treated like a missing one and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.common_order_parent_item, null);
				h = new OutterViewHolder();
				h.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
				h.innerListView = (ListView) convertView.findViewById(R.id.commonOrderListItem);
				convertView.setTag(h);
			} else {
				h = (OutterViewHolder) convertView.getTag();
			}

			//load value
			final GroupData gd = mGroupList.get(position);
			h.timeTv.setText(gd.time);
			// A new inner adapter is made on every bind; the myInnerAdapter field keeps only the
			// last one.
			myInnerAdapter = new MyInnerAdapter(gd.ordersList);
			h.innerListView.setAdapter(myInnerAdapter);
			// The listener is replaced on each bind, so it captures the group now shown. Its
			// position parameter shadows the outer one and indexes gd.ordersList.
			h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent=new Intent(getActivity(), PropertyDetailsActivity.class);
					intent.putExtra("orderId", gd.ordersList.get(position).orderNo);
					intent.putExtra("orderState", gd.ordersList.get(position).orderStatus);
					intent.putExtra("transDate", gd.ordersList.get(position).transDate);
					// transMoney is parsed as a float and divided by 100 before Util.convert;
					// "1250" becomes 12.5. A non-numeric value throws NumberFormatException.
					String transMoney=""+ Util.convert(Float.parseFloat(gd.ordersList.get(position).transMoney) / 100);
					intent.putExtra("transMoney", transMoney);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

				}
			});
			return convertView;
		}
	}

	private static class InnerViewHolder {
		ImageView goodsImg;
		TextView goodsNameTv;
		TextView goodsNumTv;
		TextView transMoneyTv;
		TextView transDateTv;
		ImageButton deleteImgBtn;
	}

	private static class OutterViewHolder {
		TextView timeTv;
		ListView innerListView;
	}

	/**
	 * The same default drawable is shown while loading, on failure and for an empty URI. Results
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private class MyInnerAdapter extends BaseAdapter {

		private List<Orders> mOrdersList;

		public MyInnerAdapter(List<Orders> tempOrdersList) {
			mOrdersList = tempOrdersList;
		}

		public void updateDatas(List<Orders> tempOrdersList){
			mOrdersList = tempOrdersList;
		}

		@Override
		public int getCount() {
			return mOrdersList==null?0:mOrdersList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrdersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null||convertView.getTag()==null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_orders_tenement, null);
				h = new InnerViewHolder();
				h.goodsImg= (ImageView)convertView.findViewById(R.id.order_goods_img);
				h.goodsNameTv= (TextView)convertView.findViewById(R.id.order_goods_title);
				h.goodsNumTv= (TextView)convertView.findViewById(R.id.order_goods_num_tv);
				h.transMoneyTv= (TextView)convertView.findViewById(R.id.order_goods_total_price_tv);
				h.transDateTv= (TextView)convertView.findViewById(R.id.order_time_tv);
				h.deleteImgBtn = (ImageButton) convertView.findViewById(R.id.deleteImgBtn);
				convertView.setTag(h);
			} else {
				h = (InnerViewHolder) convertView.getTag();
			}


			//load value
			final Orders mOrders = mOrdersList.get(position);
			// Every row passes the same drawable-resource URI to ImageLoader with the shared
			// options.
			String imageUri = "drawable://2130837977";
			if (mOrdersList.size()>0) {
				ImageLoader.getInstance().displayImage(imageUri, h.goodsImg, options);
			}
			h.goodsNameTv.setText("物业缴费");
			h.transMoneyTv.setText("总价："+ Util.convert(Float.parseFloat(mOrders.transMoney)/100)+"元");

			// parseInt throws on a missing or non-numeric status.
			int state= Integer.parseInt(mOrders.orderStatus);
			//状态：2：已完成，其余：待付款
			if(state==2){
				h.goodsNumTv.setText("已完成");
			}else{
				h.goodsNumTv.setText("待付款");
			}
			// Records this row's orderId and optType "1", then asks for confirmation. No event is
			// posted until the user confirms.
			h.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOrderIds[0] = mOrders.orderId;
					optType = "1";
					showNoticeDialog();
				}
			});
			return convertView;
		}
	}

	private void showNoticeDialog() {

		// 创建删除确认对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("订单删除");
		builder.setMessage("确认删除订单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// 删除订单
				mRefreshEvent.eventType = 3;
				EventBus.getDefault().post(mRefreshEvent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// 创建并显示对话框
		CustomDialog noticeDialog = builder.create();
		// With outside touches ignored, only the two buttons can close the dialog.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	// 日期倒序排列
	class MyComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			// Reversed comparison gives descending lexicographic order; "b" sorts before "a". Only
			// String day keys are ever added, so the casts hold.
			String first = (String) lhs;
			String second = (String) rhs;
			return second.compareTo(first);
		}
	}

	public void setData(Page tempPage){
		this.page = tempPage;
	}

	/**
	 * Ends the pull-header animation and tells the footer whether the list is empty and whether
	 * more exists. That check runs before offSet is updated. Any exception here is swallowed.
	 */
	public void onRefreshLoadComplete() {
		//finish
		try{
		mPtrFrameLayout.refreshComplete();
			loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			//计算offset
			if(hasMoreData()){
				// Paging arithmetic: with pageSize 10 this sets offSet to 11 after the first page,
				// so the next load after that asks from record 21. It only advances while
				// offSet is below page.totalRecord.
				offSet = ordersList.size() + 1;
			}
		}catch(Exception e){

		}

	}

	private boolean isEmptyData(){
		return ordersList.isEmpty();
	}

	private boolean hasMoreData(){
		// False until setData has supplied a page.
		return page!=null&&offSet<page.totalRecord;
	}

	/**
	 * Setting eventType to 1 makes the next initData clear the old orders before appending.
	 */
	public void resetParamsToDefault(){
		pageSize = 10;
		offSet = 1;
		if(mRefreshEvent!=null){
			mRefreshEvent.eventType = 1;
		}
	}

	/**
	 * Does not notify the adapter, so the screen changes only on the next initData.
	 */
	public void clearData(){
		if(ordersList!=null){
			ordersList.clear();
		}
		if(mGroupList!=null){
			mGroupList.clear();
		}
	}
}
