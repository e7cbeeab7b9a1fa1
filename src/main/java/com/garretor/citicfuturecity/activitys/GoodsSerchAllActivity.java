/*
 * Shows a searchable, pageable list of goods loaded from the server, with pull-to-refresh,
 * load-more and a per-row countdown for flash-sale and group-buy items. getRecommetGoodsList
 * builds paramsMap from the search text, offSet and pageSize and hands it to CallServices with
 * baseHanlder. successCallBack then replaces or appends rows in dataList, refreshes MyInnerAdapter
 * and calls onRefreshLoadComplete, which advances offSet. isPullToRefresh decides whether the next
 * reply clears dataList; the search button, pull-to-refresh and onResume each set it to true
 * before resetting paging. Countdowns subtract a server time offset (diffTime) from the device
 * clock, and two Handlers redraw them each second.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GroupBuyVos;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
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

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索全部
 *
 */
public class GoodsSerchAllActivity extends BaseActivity {
	/*每页显示的条目数*/
	private int pageSize = 10;
	/*开始条目id*/
	private int offSet = 1;
	CloudLifeApp myApp;
	/* 商品搜索 */
	Spinner goodsSpinner;
	TextView etSearch;
	ImageButton btnDeleteText;
	ImageButton btnSearch;
	ImageButton btnBack;
	AutoCompleteTextView autoCompleteTextView;
	/* 限时抢购 */
	ListView xianShiGoods;
	/*连续加载控件*/
	LoadMoreListViewContainer loadMoreListViewContainer;
	/*可下拉刷新控件*/
	private PtrFrameLayout mPtrFrameLayout;
	/*限时抢购Adapter*/
	private MyInnerAdapter adapter;
	/*图片显示区域设置*/
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.goods_default) // 设置图片加载失败的时候显示的图片
	.showImageForEmptyUri(R.drawable.goods_default)
	.showImageOnLoading(R.drawable.goods_default)
	.cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();
	/*格式化时间*/
	SimpleDateFormat df;
	/**
	 * Turns serverTime into diffTime; only setServerTime and the diffTime field are used here.
	 */
	TimeDiff mTimeDiff;
	/*当前时间*/
	private long cTime;
	/*服务器时间*/
	private String serverTime;
	/**
	 * Subtracted from System.currentTimeMillis() wherever cTime is computed; stays 0 until
	 * mTimeDiff supplies a value from a reply's serverTime.
	 */
	private long diffTime;
	/*限时抢购的开始时间*/
	private String startTimeXianShi;
	/*限时抢购的结束时间*/
	private String endTimeXianShi;
	/*团购的开始时间*/
	private String startTimeGroup;
	/*团购的结束时间*/
	private String endTimeGroup;	
	long temp_one=0;
	/**
	 * All rows loaded so far; the adapter is bound to this same list object, successCallBack
	 * clears it when isPullToRefresh is set, and each page is appended to it.
	 */
	List<Goods> dataList;
	List<Goods> pageDataList;
	/**
	 * Paging data from the latest reply; totalRecord is compared with dataList size and offSet to
	 * decide whether more can load. While null, hasMoreData returns false and onLoadMore still
	 * attempts a load.
	 */
	Page page;
	/**
	 * Milliseconds left in the countdown being drawn, shared by every row and both handlers; it
	 * keeps its previous value when a row is outside both time windows or its dates fail to parse.
	 */
	long currentDiff = 0;
	
	/**
	 * When true, the next successful reply replaces dataList; when false it appends.
	 */
	private boolean isPullToRefresh = false;
	private String flag;
	
	/**
	 * Reused for every request and cleared first, so a blank search leaves no stale productName.
	 */
	Map<String,Object> paramsMap=new HashMap<String, Object>();
	public String mGoodsTypeId;
	public String mChildGoodsTypeId;
	/**
	 * Binds views, issues the first load and attaches the adapter to dataList itself, so rows that
	 * successCallBack adds later appear after notifyDataSetChanged. onResume, which follows
	 * onCreate, issues another load with reset paging.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_all_goods);
		mGoodsTypeId = getIntent().getStringExtra("goodsTypeId");
		mChildGoodsTypeId = getIntent().getStringExtra("goodsChildTypeId");
		xianShiGoods = (ListView) findViewById(R.id.load_more_list_view);
		myApp = (CloudLifeApp) getApplicationContext();
		
		mTimeDiff = new TimeDiff();
		dataList = new ArrayList<Goods>();
		
		goodsSpinner = (Spinner) findViewById(R.id.spinner3);
		etSearch = (TextView) findViewById(R.id.etSearch);
		btnDeleteText = (ImageButton) findViewById(R.id.btnDeleteText);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		// Every start and end date string is parsed with this pattern; any other format throws
		// ParseException in getView.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		getRecommetGoodsList(true);
		// Same view as etSearch (both use R.id.etSearch), so text typed here is what
		// getRecommetGoodsList reads as the search term.
		autoCompleteTextView=(AutoCompleteTextView) findViewById(R.id.etSearch);
		// Suggestions are filtered after a single typed character.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history adapter is rebuilt on each tap, so it includes terms saved by
				// earlier searches in this session.
				initAutoComplete("history",autoCompleteTextView);
			}
		});
		// initView must run before event, because event attaches handlers to mPtrFrameLayout and
		// loadMoreListViewContainer, which initView looks up.
		initView();
		event();
		setGridViewByXianshi(dataList);
	}
	/**
	 * 保存历史信息
	 * */
	private void saveHistory(String field,AutoCompleteTextView view){
		String text=view.getText().toString();
		SharedPreferences sp=getSharedPreferences("network_url", Context.MODE_PRIVATE);
		// The duplicate check reads the key passed as field, and the write below uses goodHistory;
		// the only caller passes goodHistory, so both refer to the same entry.
		String longhistory=sp.getString(field, "");
		// A term is stored once, newest first, by prefixing "term,"; e.g. "tea,rice," with the new
		// term "milk" becomes "milk,tea,rice,".
		if(!longhistory.contains(text+",")){
			StringBuilder sb=new StringBuilder(longhistory);
			sb.insert(0, text+",");
			// commit writes synchronously on the calling thread, here the UI thread.
			sp.edit().putString("goodHistory", sb.toString()).commit();
		}
		
	}
	
	/**
	 * 用于初始化AutoCompleteTextView的提示信息
	 */
	private void initAutoComplete(String field,AutoCompleteTextView auto){
		SharedPreferences sp=getSharedPreferences("network_url", Context.MODE_PRIVATE);
		// Always reads goodHistory; the field argument is not consulted.
		String longhistory=sp.getString("goodHistory", "");
		// String.split drops the trailing empty piece, so "milk,tea,rice," yields three entries.
		String[] hisArrays=longhistory.split(",");
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, hisArrays);
		// Only the three newest entries are offered, since saveHistory inserts at the front; with
		// five stored terms, the first three are copied.
		if(hisArrays.length>3){
			String newsArray[] = new String[3];
			System.arraycopy(hisArrays, 0, newsArray, 0, 3);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newsArray);
		}
		auto.setAdapter(adapter);
		// Showing the dropdown on focus lists the history before anything is typed, which the
		// threshold of 1 would otherwise require.
		auto.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();

				}
			}
		});
	}
	
	private void initView() {
		/* Ptr刷新 */
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// The refresh header stays visible for at least one second, even when the reply arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// This zero-height header shifts item positions by one, which is why onItemClick subtracts
		// 1.
		xianShiGoods.addHeaderView(headerMarginView);
		/* 连续滑动的List view */
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// Supplies the footer view the load-more container shows while loading or when finished.
		loadMoreListViewContainer.useDefaultFooter();
	}

	private void event() {

		goodsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Choosing spinner position 1 switches to GoodsSerchActivity and closes this screen;
			// any other position only recolours the selected text white.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView tv = (TextView) arg1;
				tv.setTextColor(getResources().getColor(R.color.white));

				if (arg2 == 1) {
					Intent intent = new Intent(GoodsSerchAllActivity.this, GoodsSerchActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		btnDeleteText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				etSearch.setText("");
				
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Search starts over from the first page and the reply replaces the list; the term
				// is saved to history after the request is issued.
				isPullToRefresh=true;
				resetParamsToDefault();
				getRecommetGoodsList(true);
				saveHistory("goodHistory", autoCompleteTextView);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		/*下拉刷新*/
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Same reset as the search button, but false is passed as the CallServices flag;
				// dataList is still replaced because isPullToRefresh is true.
				isPullToRefresh = true;
				resetParamsToDefault();
				getRecommetGoodsList(false);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pulling is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, xianShiGoods, header);
			}
		});
		/* 加载更多 */
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Stops when all records are held; e.g. totalRecord 25 with 25 rows ends
				// load-more. Otherwise isPullToRefresh is cleared so the reply is appended.
				if (page != null && page.totalRecord == dataList.size()) {
					loadMoreListViewContainer.loadMoreFinish(false, false);
				}else{
					isPullToRefresh = false;
					getRecommetGoodsList(false);
				}
			}
		});

	}
	/**
	 * 重置参数
	 * */
	private void resetParamsToDefault(){
		// Back to the first page of ten; callers set isPullToRefresh before this so the reply
		// replaces rather than appends.
		pageSize = 10;
		offSet = 1;
	}
	/**
	 * 获取商品列表信息
	 * */
	private void getRecommetGoodsList(boolean isClearData){
		paramsMap.clear();
		// Trimmed search text; an empty or blank term leaves productName out of the request.
		String goodsName = etSearch.getText().toString().trim();
		if(!StringUtils.isEmpty(goodsName)){
			paramsMap.put("productName",goodsName);
		}

		// Both values are sent as strings; e.g. the second page of ten is offset "11", pagesize
		// "10".
		paramsMap.put("offset", offSet+"");
		paramsMap.put("pagesize", pageSize+"");
		try {
			// baseHanlder is passed as the reply handler and the last argument is the progress
			// message text.
			CallServices.getRecommetGoodsLists(this, paramsMap, baseHanlder, isClearData, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化限时抢购数据
	 */
	void setGridViewByXianshi(final List<Goods> pageDataList) {
		// The adapter keeps a reference to the list passed in, here dataList, until updateDatas
		// swaps it.
		adapter = new MyInnerAdapter(pageDataList);
		xianShiGoods.setAdapter(adapter);
		xianShiGoods.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = null;
				// position counts the zero-height header, so position - 1 indexes the list.
				// isGroup "1" opens group-buy details and any other value opens normal details;
				// both receive the same three extras.
				if ("1".equals(pageDataList.get(position - 1).isGroup)) {
					intent = new Intent(GoodsSerchAllActivity.this, GroupBuyDetailsActivity.class);
					intent.putExtra("goodsId", pageDataList.get(position - 1).productNo);
					intent.putExtra("goodsName", pageDataList.get(position - 1).productName);
					intent.putExtra("goodsDesc", pageDataList.get(position - 1).productDesc);
				} else {
					intent = new Intent(GoodsSerchAllActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("goodsId", pageDataList.get(position - 1).productNo);
					intent.putExtra("goodsName", pageDataList.get(position - 1).productName);
					intent.putExtra("goodsDesc", pageDataList.get(position - 1).productDesc);
				}
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	@Override
	public void successCallBack(final String method, int status, final String data) {
		super.successCallBack(method, status, data);
		// The whole reply is parsed into BaseData; a null result skips to closing the dialog and
		// finishing the refresh.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// code is read as a string; Integer.parseInt throws NumberFormatException on
			// non-numeric text.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				// Clearing happens only in the success case, so a failed or rejected refresh keeps
				// the old rows.
				if(isPullToRefresh){
					dataList.clear();
				}
				if (null != mBaseData.data) {
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					// page is replaced on every reply that carries data, so hasMoreData uses the
					// newest totalRecord.
					page = JSON.parseObject(jb.getString("page"), Page.class);
					List<Goods> pageDataList = new ArrayList<Goods>();
					// Removing "[]" turns an empty JSON array into an empty string, so an empty
					// page adds no rows but page is still updated.
					if(!StringUtils.isEmpty(jb.getString("list").replace("[]",""))){
						pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
						dataList.addAll(pageDataList);
						// Server time comes from the first row of the accumulated list, not of
						// this page alone.
						if (dataList.get(0).serverTime != null) {
							serverTime = dataList.get(0).serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}
					}
				}else{
					// The no-results toast appears only when data is null and no rows are held.
					if(dataList.size()<=0){
						ToastUtils.show(GoodsSerchAllActivity.this, "没有搜索到相关数据！");
					}
				}
				// Passes the same dataList object, then notifies so the list rebinds every visible
				// row.
				adapter.updateDatas(dataList);
				adapter.notifyDataSetChanged();
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// These two calls run whether or not code is 0, so the progress dialog and both refresh
		// indicators are closed after a parsed reply.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	/* 商品列表Adapter，带倒计时 */
	private class MyInnerAdapter extends BaseAdapter
	{

		/**
		 * ListView recycling needs view types numbered 0 to TYPE_COUNT - 1; group buys use 1 and
		 * everything else 0.
		 */
		private final static int TYPE_NORMAL = 0;
		private final static int TYPE_GROUPBUY = 1;

		private final static int TYPE_COUNT = 2;
		/*当前条目的视图类型*/
		private int currentType;
		/*当前商品*/
		Goods mGoods = null;
		/*设置限时抢购视图*/
		InnerViewHolder h = null;
		/*设置团购视图*/
		GroupViewHolder g = null;
		/*商品列表*/
		private List<Goods> mGoodsList;

		public MyInnerAdapter(List<Goods> tempGoodsList)
		{
			mGoodsList = tempGoodsList;
		}

		public void updateDatas(List<Goods> tempGoodsList)
		{
			mGoodsList = tempGoodsList;
		}

		public int getCount()
		{
			return mGoodsList == null ? 0 : mGoodsList.size();
		}

		public Object getItem(int position)
		{
			return mGoodsList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			// isGroup "1" maps to TYPE_GROUPBUY; "0", null and any other value map to TYPE_NORMAL.
			return "1".equals(mGoodsList.get(position).isGroup) ? TYPE_GROUPBUY : "0".equals(mGoodsList.get(position).isGroup) ? TYPE_NORMAL : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount()
		{
			return TYPE_COUNT;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			currentType = getItemViewType(position);
			/*团购商品类型*/
			if (currentType == TYPE_GROUPBUY)
			{
				// With two view types, ListView only passes back a view of the same type, so the
				// tag is cast to the matching holder; a view without a tag is inflated afresh.
				if (convertView == null || convertView.getTag() == null)
				{

					convertView = getLayoutInflater().inflate(R.layout.groupbuy_item, null);
					g = new GroupViewHolder();
					/* 商品图片IMG */
					g.goodsImg = (ImageView) convertView.findViewById(R.id.groupbuy_goods_img);
					/* 商品标题 */
					g.titleTv = (TextView) convertView.findViewById(R.id.groupbuy_goods_title);
					/* 第二档团购价格 */
					g.bzjPriceTv1 = (TextView) convertView.findViewById(R.id.groupbuy_bzj_price_tv1);
					/* 第一档团购价格 */
					g.bzjPriceTv = (TextView) convertView.findViewById(R.id.groupbuy_bzj_price_tv);
					/* 倒计时 */
					g.daojishiTv = (TextView) convertView.findViewById(R.id.groupbuy_daojishi);
					/* 倒计时提示,距离开抢还是结束 */
					g.daojishitipTv = (TextView) convertView.findViewById(R.id.groupbuy_daojishi_tip);
					/* 第一档起团量 */
					g.groupbuyNumTv = (TextView) convertView.findViewById(R.id.groupbuy_num_tv);
					/* 第二档起团量 */
					g.groupbuyNum1Tv = (TextView) convertView.findViewById(R.id.groupbuy_num1_tv);
					/* 已团量 */
					g.groupbuyNum2Tv = (TextView) convertView.findViewById(R.id.groupbuy_num2_tv);

					convertView.setTag(g);
				} else
				{
					g = (GroupViewHolder) convertView.getTag();
				}
				// mGoods, g and h are adapter fields; after each call they refer to the row bound
				// last, and the countdown handlers update that row.
				mGoods = mGoodsList.get(position);
				List<GroupBuyVos> gList = mGoods.groupBuying;

				if (mGoodsList.size() > 0) {
					ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mGoods.productImg, g.goodsImg, options);
				}
				g.titleTv.setText(mGoods.productName);

				// The first two tiers fill the two price and quantity rows, if present; a missing
				// tier's texts are emptied. salePrice is divided
				// by 100, e.g. 1990 becomes 19.9 before formatting.
				if (gList != null && gList.size() >= 1) {
					g.groupbuyNumTv.setText("起团量：" + gList.get(0).minAmount);
					g.bzjPriceTv.setText(Html.fromHtml("团购价：" + "<font color='#FF0000'>" + Util.convert((float) gList.get(0).salePrice / 100) + "元" + "</font>"));
				} else {
					g.groupbuyNumTv.setText("");
					g.bzjPriceTv.setText("");
				}
				if (gList != null && gList.size() >= 2) {
					g.groupbuyNum1Tv.setText("起团量：" + gList.get(1).minAmount);
					g.bzjPriceTv1.setText(Html.fromHtml("团购价：" + "<font color='#FF0000'>" + Util.convert((float) gList.get(1).salePrice / 100) + "元" + "</font>"));
				} else {
					g.groupbuyNum1Tv.setText("");
					g.bzjPriceTv1.setText("");
				}

				// An empty alreadyGroup is shown as "0".
				g.groupbuyNum2Tv.setText("已团量：" + (StringUtils.isEmpty(mGoods.alreadyGroup) ? "0" : mGoods.alreadyGroup));

				startTimeGroup = mGoods.groupValidDate.toString();
				endTimeGroup = mGoods.groupInvalidDate.toString();

				try {
					// cTime is the device time minus diffTime; e.g. device time 10:00:05 with
					// diffTime 5000 gives 10:00:00.
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeGroup);
					Date d2 = df.parse(endTimeGroup);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					// Before the start the countdown targets the start; strictly between start and
					// end it targets the end; otherwise both countdown views are hidden.
					if (cTime < startMillis && "1".equals(mGoods.isGroup)) {
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
					} else if (startMillis < cTime && cTime < endMillis&& "1".equals(mGoods.isGroup)) {
						currentDiff = endMillis - cTime;
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离结束:");
					} else {
						g.daojishiTv.setVisibility(View.GONE);
						g.daojishitipTv.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Splits currentDiff into parts; e.g. 90061000 ms gives 1 day, 1 hour, 1 minute
				// and 1 second, shown as 1天01:01:01. hours1 adds the days back in, 25 here, and is
				// not displayed.
				days = currentDiff / (1000 * 60 * 60 * 24);// 天数       
				hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//小时                
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);//分钟        
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;//秒                    

				g.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));

				System.out.println(" Time   ---> " + days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				// Removing before sending leaves one pending tick per handler, however many rows
				// are bound.
				handlerGroupBuy.removeMessages(9999);
				handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
			} else if (currentType == TYPE_NORMAL) {
				if (convertView == null || convertView.getTag() == null) {

					convertView = getLayoutInflater().inflate(R.layout.hui_goods_item, null);
					h = new InnerViewHolder();
					/* 商品图片IMG */
					h.goodsImg = (ImageView) convertView.findViewById(R.id.hui_goods_img);
					/* 商品标题 */
					h.titleTv = (TextView) convertView.findViewById(R.id.hui_goods_title);
					/* 售价 */
					h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
					/* 市场价 */
					h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
					/* 分隔线 */
					h.goods_devider = (View) convertView.findViewById(R.id.goods_item_divider);
					/* 商户名 标签 */
					h.merchantNameTv = (TextView) convertView.findViewById(R.id.hui_merchant_title);
					/* 限时购倒计时 */
					h.daojishiTv = (TextView) convertView.findViewById(R.id.hui_daojishi);
					/* 限时购提示,距离开抢还是结束 */
					h.daojishitipTv = (TextView) convertView.findViewById(R.id.hui_daojishi_tip);
					/* 评论等级评分 */
					h.rattingBar = (RatingBar) convertView.findViewById(R.id.hui_vote_bar);
					convertView.setTag(h);
				} else {
					h = (InnerViewHolder) convertView.getTag();
				}
				mGoods = mGoodsList.get(position);
				// The market price is shown, struck through, only when the sale price is lower.
				if (mGoods.salePrice < mGoods.marketPrice) {
					h.realPriceTv.setVisibility(View.VISIBLE);
				} else {
					h.realPriceTv.setVisibility(View.GONE);
				}
				if (mGoodsList.size() > 0) {
					ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mGoods.productImg + "?w=220&h=164", h.goodsImg, options);
				}
				h.titleTv.setText(mGoods.productName);
				// An empty average rating shows zero stars; other text is parsed as a float, which
				// throws NumberFormatException if it is not numeric.
				if (StringUtils.isEmpty(mGoods.goodsCommentAug)) {
					h.rattingBar.setRating(0.0f);
				} else {
					h.rattingBar.setRating(Float.parseFloat(mGoods.goodsCommentAug));
				}
				// Normal prices are formatted as stored, while group-buy tier prices are divided
				// by 100 first.
				h.vipPriceTv.setText(Util.convert((Double) mGoods.salePrice) + "元");
				h.realPriceTv.setText(Util.convert((Double) mGoods.marketPrice) + "元");
				// setFlags replaces all paint flags with the strike-through flag.
				h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				h.merchantNameTv.setText(mGoods.merchanName);

				startTimeXianShi = mGoods.validDate.toString();
				endTimeXianShi = mGoods.invalidDate.toString();
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeXianShi);
					Date d2 = df.parse(endTimeXianShi);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					// Flash-sale countdowns depend on purchase being "1", not on isGroup.
					if (cTime < startMillis && "1".equals(mGoods.purchase)) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
					} else if (startMillis < cTime && cTime < endMillis&& "1".equals(mGoods.purchase)) {
						currentDiff = endMillis - cTime;
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离结束:");
					} else {
						h.daojishiTv.setVisibility(View.GONE);
						h.daojishitipTv.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				days = currentDiff / (1000 * 60 * 60 * 24);// 天数       
				hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//小时                
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);//分钟        
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;//秒       
					
				h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				handlerXianShi.removeMessages(9999);
				handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
			}
			return convertView;
		}

		/*限时抢购倒计时转化*/
		private String convert(long l){
			// Pads to two digits and turns negatives into "00"; e.g. 7 gives "07", 42 gives "42",
			// -3 gives "00".
			String temp;
			if(l<0){
				temp = "00";
			}else if(l<10){							
				temp = "0"+l;
			}
			else{				
				temp = ""+l;
			}			
			return temp;			
		}
		
		/* 团购商品 */
		private class GroupViewHolder
		{
			/* 商品图片IMG */
			ImageView goodsImg;
			/* 商品名 */
			TextView titleTv;
			/* 第一档团购价格 */
			TextView bzjPriceTv;
			/* 第二档团购价格 */
			TextView bzjPriceTv1;
			/* 倒计时 */
			TextView daojishiTv;
			/* 倒计时提示 位置能否购买显示 */
			TextView daojishitipTv;
			/* 第一档起团量 */
			TextView groupbuyNumTv;
			/* 第二档起团量 */
			TextView groupbuyNum1Tv;
			/* 已团量 */
			TextView groupbuyNum2Tv;
		}
		/* 普通商品视图 */
		private class InnerViewHolder
		{
			/* 商品图片IMG */
			ImageView goodsImg;
			/* 商品名 */
			TextView titleTv;
			/* 售价 */
			TextView vipPriceTv;
			/* 市场价 */
			TextView realPriceTv;
			/* 分隔线 */
			View goods_devider;
			/* 商户名 标签 */
			TextView merchantNameTv;
			/* 倒计时 */
			TextView daojishiTv;
			/* 倒计时提示 位置能否购买显示 */
			TextView daojishitipTv;
			/* 评分 */
			RatingBar rattingBar;
		}

		/*限时抢购倒计时handler*/
		public Handler handlerXianShi = new Handler()
		{
			// Each tick re-parses the flash-sale dates last stored by getView, updates holder h,
			// asks the whole list to rebind, and schedules the next tick one second later.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 9999:
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = null;
					Date d2 = null;
					try
					{
						d1 = df.parse(startTimeXianShi);
						d2 = df.parse(endTimeXianShi);
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					if (cTime < startMillis&&"1".equals(mGoods.purchase)) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis-cTime;
					} else if (startMillis <= cTime && cTime < endMillis&&"1".equals(mGoods.purchase)) {
						currentDiff = endMillis - cTime;
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离结束:");
					} else {
						h.daojishiTv.setVisibility(View.GONE);
						h.daojishitipTv.setVisibility(View.GONE);
					}

					days = currentDiff / (1000 * 60 * 60 * 24);// 天数       
					hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//小时                
					hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);//分钟        
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;//秒       
						
					h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
					// Rebinding every visible row recomputes each row's countdown and re-posts the
					// tick from getView.
					adapter.notifyDataSetChanged();
					handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
					break;
				default:
					break;
				}
			};
		};
		/*团购倒计时handler*/
		public Handler handlerGroupBuy = new Handler()
		{
			// Same cycle as handlerXianShi, but for the group dates, holder g and the isGroup
			// flag.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 9999:
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = null;
					Date d2 = null;
					try
					{
						d1 = df.parse(startTimeGroup);
						d2 = df.parse(endTimeGroup);
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					if (cTime < startMillis&&"1".equals(mGoods.isGroup)) {
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis-cTime;
					} else if (startMillis <= cTime && cTime < endMillis&&"1".equals(mGoods.isGroup)) {
						currentDiff = endMillis - cTime;
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离结束:");
					} else {
						g.daojishiTv.setVisibility(View.GONE);
						g.daojishitipTv.setVisibility(View.GONE);
					}

					days = currentDiff / (1000 * 60 * 60 * 24);// 天数       
					hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//小时                
					hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);//分钟        
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;//秒       

					g.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
					adapter.notifyDataSetChanged();
					handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
					break;
				default:
					break;
				}
			};
		};
	}
	/**
	 * Countdown parts shared by all rows and both handlers; hours is the remainder after whole
	 * days, hours1 the total hours.
	 */
	long days;
	long hours;
	long hours1;
	long minutes;
	long seconds;
	/**
	 * 完成刷新
	 * */
	private void onRefreshLoadComplete(){
		mPtrFrameLayout.refreshComplete();
		// isEmptyData always returns false; hasMoreData decides whether load-more stays enabled.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		// Checked with the offSet of the request just answered; e.g. offSet 1 and totalRecord 25
		// is true, so offSet moves on after ten rows.
		if (hasMoreData()) {
			// Paging is 1-based: offSet becomes the first record after the rows already held.
			// With pageSize 10 this gives 11 after the first page, then 21 after the second.
			offSet = dataList.size() + 1;
		}
	}
	
	/**
	 * 是否存在数据
	 * */
	private boolean isEmptyData(){
		return  false;
	}
	
	/**
	 * 是否有更多
	 * */
	private boolean hasMoreData(){
		// More exists while offSet is below totalRecord; e.g. offSet 21 of 25 is true and offSet
		// 25 of 25 is false. A null page gives false.
		return page!=null&&offSet<page.totalRecord;
	}
	
	/**
	 * Ends both refresh indicators without touching dataList or offSet, so the next load asks for
	 * the same page again.
	 */
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		
	}

	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for the Umeng analytics session.
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// Removes pending ticks so neither handler runs after the activity is gone; each handler
		// otherwise keeps re-posting itself.
		if (adapter != null) {
			adapter.handlerXianShi.removeMessages(9999);
			adapter.handlerGroupBuy.removeMessages(9999);
		}
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		
		// Every resume reloads from the first page and replaces the rows, including on return from
		// a details screen.
		isPullToRefresh = true;
		resetParamsToDefault();
		getRecommetGoodsList(true);
		// Re-derives diffTime from the last saved serverTime, if one has been received.
		if(serverTime!=null){
			mTimeDiff.setServerTime(serverTime);
			diffTime=mTimeDiff.diffTime;
		}
		MobclickAgent.onResume(this);
	}


}
