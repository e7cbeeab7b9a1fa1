/*
 * Lists the goods of one top-level category, with a grid of its child categories, pull-to-refresh,
 * load-more paging and a live countdown on flash-sale rows. onCreate reads the category from the
 * intent and requests both the child categories and the first goods page. Every reply goes through
 * successCallBack, which either fills goodsList or rebuilds the category grid, and then
 * onRefreshLoadComplete stops the loading indicators and moves the paging cursor. Pull-to-refresh,
 * picking a child category and scrolling to the bottom all call getGoodsLists through the shared
 * paramsMap. isPullToRefresh decides whether a reply replaces goodsList or is appended to it.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.TextAdapter;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GoodsTeye;
import com.garretor.citicfuturecity.entity.Merchants;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.ExpandTabView;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.MyScrollView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HuiLifeActivity extends BaseActivity {
	private EditText etSearch;
	private ExpandTabView expandTabView;
	private MyScrollView myScrollView;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mPullRefreshListView;
	/**
	 * Set to true when a merchant footer is tapped in MyOutterAdapter.
	 */
	private boolean hasNotMore = false;
	private List<GoodsTeye> goodsTypeList = new ArrayList<GoodsTeye>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Kept as text because it goes straight into the request map, and onRefreshLoadComplete parses
	 * it back to an int to compute the next offset.
	 */
	private String pageSize = "10";
	private MyInnerAdapter mMyInnerAdapter;
	private MyOutterAdapter mMyOuterAdapter;
	/**
	 * One-based index of the first record to request: 1 for the first page and 11 for the second
	 * when pageSize is "10".
	 */
	private int offset = 1;
	private HomeMainActivity hm;
	private String payType = "";
	private String sortType = "";
	/**
	 * When true, the next goods reply clears goodsList before adding rows. Only the
	 * bottom-of-scroll listener sets it back to false, so every reply keeps replacing the list
	 * until the user loads more.
	 */
	private boolean isPullToRefresh;

	/** 所有要显示的商户 */
	public List<Merchants> merchantsList;
	/** 所有商品*/
	private List<Goods> goodsList;
	/**选择的商品二级分类Id*/
	public String mChildGoodsTypeId;
	/**选择的商品一级分类Id*/
	public String mGoodsTypeId;
	View contentView;
	View menuView;
	View footView;
	private GridView gv_type;

	SimpleDateFormat df;
	private long cTime;
	private long diffTime;
	long days;

	long hours;
	private ShoppingCartCountUtils sccu;
	private String startTiem;
	private String endTiem;
	private long startMillis, endMillis;
	long minutes;
	long seconds;
	long hours1;
	String dts;
	public String stye;
	public String productSchema;
	public String goodsTypeEName;
	private TextAdapter gv_Adapter;
	private RequestParams params;
	/** 服务器时间*/
	private String serverTime;
	
	/**
	 * After setServerTime, its diffTime is copied into this activity's diffTime, which the
	 * countdown subtracts from the device clock.
	 */
	TimeDiff mTimeDiff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initTitleView must run before initEvent because it assigns etSearch. initView must also
		// run first because initEvent attaches handlers to mPtrFrameLayout and
		// mPullRefreshListView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huishenghuo);

		// Pattern used to parse each goods item's validDate and invalidDate text into milliseconds
		// for the countdown.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		stye = PreferencesUtils.getString(this, "cellsId");
		productSchema = getIntent().getStringExtra("goodsTypeName");
		mGoodsTypeId = getIntent().getStringExtra("goodsTypeId");
		goodsTypeEName = getIntent().getStringExtra("goodsTypeEName");
		mTimeDiff = new TimeDiff();
		initTitleView();
		
		merchantsList = new ArrayList<Merchants>();
		goodsList = new ArrayList<Goods>();

		LocalDisplay.px2dip(36);
		LocalDisplay.px2dip(36);
	
		// initView and initEvent run before the two requests are sent, so the list, the refresh
		// handler and the scroll listener exist when replies arrive.
		initView();
		initEvent();
		getGoodsTypeList();
		getGoodsLists(true);
		// gv_type is found here. The getChildGoodsCatelist reply in successCallBack later replaces
		// its adapter with the fetched child categories.
		gv_type = (GridView) findViewById(R.id.gv_type);
		// Position 0 of the grid is always the "全部" (all) entry, so category i of goodsTypeList
		// sits at grid position i + 1.
		items.add("全部");
		for(int i=0;i<goodsTypeList.size();i++){
			items.add(goodsTypeList.get(i).gdsCagyName);
		}
		
		gv_Adapter = new TextAdapter(getBaseContext(), items,
				R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		
		gv_type.setAdapter(gv_Adapter);

	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// The base right button is hidden. The cart action uses rightBtnOne, which opens
		// ShoppingCartActivity.
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setImageResource(R.drawable.actionbar_cart);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),
						ShoppingCartActivity.class);

				startActivity(i);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});

	}

	private void initView() {
		footView = getLayoutInflater().inflate(
				R.layout.goods_listview_footview, null);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);
		// Keeps the refresh header on screen for at least 1000 ms, even when the reply is faster.
		mPtrFrameLayout.setLoadingMinTime(1000);

		View headerMarginView = new View(this);
		// A zero-height, full-width header is added before setAdapter, as older Android versions
		// require. Because of it, list positions are one higher than goodsList indexes.
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));

		mPullRefreshListView.addHeaderView(headerMarginView);
		mMyInnerAdapter = new MyInnerAdapter(goodsList);
		mPullRefreshListView.setAdapter(mMyInnerAdapter);
		myScrollView = (MyScrollView) findViewById(R.id.msv);
		myScrollView.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
			@Override
			public void onScrollBottomListener() {
				// Loads again unless a page is known and every record is already held. With 20
				// rows and totalRecord 20 nothing happens. With 20 rows and totalRecord 35, offset
				// becomes 21 and the request is sent with the loading dialog.
				if (null == page || goodsList.size() != page.totalRecord) {
					myScrollView.loadStart();
					offset = goodsList.size() + 1;
					// Clearing the flag makes the reply append to goodsList instead of replacing
					// it.
					isPullToRefresh=false;
					getGoodsLists(true);
				}
			}
		});
		

	}

	private void initEvent() {

		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HuiLifeActivity.this, GoodsSerchAllActivity.class);
				// The search screen receives the current first- and second-level category IDs so
				// it can search within them. The child ID is null when "全部" is selected.
				i.putExtra("searchType", "HuiLifeActivity");	
				i.putExtra("goodsTypeId", mGoodsTypeId);	
				i.putExtra("goodsChildTypeId", mChildGoodsTypeId);					
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull refresh restarts at offset 1 and clears the list on reply. It passes
				// false so that no progress dialog covers the pull header.
				isPullToRefresh = true;
				resetParamsToDefault();
				getGoodsLists(false);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Readiness is judged on the MyScrollView (R.id.msv) rather than the content view,
				// so a pull starts only when that scroll view is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						findViewById(R.id.msv), header);
			}
		});

		mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());

	}

	/**
	 * Puts the paging cursor back to the first page. currage is 2 because, after the first reply,
	 * onRefreshLoadComplete computes the next offset as (2 - 1) * 10 + 1 = 11.
	 */
	private void resetParamsToDefault() {
		offset = 1;
		currage=2;
	}

	private long currentDiff = 0;

	/**
	 * Formats one countdown field as two digits: 7 gives "07", 42 gives "42", and any negative
	 * value is shown as "00". Values of 100 or more are printed in full.
	 */
	private String convert(long l) {
		String temp = "";
		if (l < 0) {
			temp = "00";
		} else if (l < 10) {
			temp = "0" + l;
		} else {
			temp = l + "";
		}
		return temp;
	}

	/**
	 * Sends its own parameter set (offset, productSchema, payType, sortType, pagesize) to
	 * getHuiLifeList. The shared paramsMap is cleared first so keys left by getGoodsLists are not
	 * sent.
	 */
	public void queryData(boolean alert) {
		paramsMap.clear();
		paramsMap.put("offset", offset + "");
		paramsMap.put("productSchema", productSchema);
		paramsMap.put("payType", payType);
		paramsMap.put("sortType", sortType);
		paramsMap.put("pagesize", pageSize);
		CallServices.getHuiLifeList(this, paramsMap, baseHanlder, alert, "加载中...");

	}
  public void getGoodsTypeList(){
	  
	   RequestParams params = new RequestParams();
	   // The child categories are requested by parent ID (pid). The reply arrives in
	   // successCallBack under the method name "getChildGoodsCatelist".
	   params.addQueryStringParameter("pid", mGoodsTypeId);
	   try {
		   CallServices.getChildGoodsCatelist(this, params, baseHanlder, false, getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
  }
	private void getGoodsLists(boolean alert2) {
		// paramsMap is shared with queryData, so it is cleared before the keys are rebuilt.
		paramsMap.clear();
		paramsMap.put("oneLevel", mGoodsTypeId);
		paramsMap.put("offset", offset + "");
		// secondLevel is sent only when a child category is chosen. Picking "全部" sets
		// mChildGoodsTypeId to null, which drops the filter.
		if(!StringUtils.isEmpty(mChildGoodsTypeId)){
		 paramsMap.put("secondLevel", mChildGoodsTypeId);
		}
		paramsMap.put("pagesize", pageSize);
		try {
			// alert2 controls whether the "加载中..." dialog is shown. The reply is handled in
			// successCallBack under the method name "getRecommetGoodsList".
			CallServices.getRecommetGoodsList(this, paramsMap, baseHanlder, alert2, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {

		@Override
		public void onCountChangeListener(int count) {
			TextView tv = (TextView) findViewById(R.id.tv_shopping_cart_count);
			// A count of zero hides the cart badge. Any other count shows the number, for example
			// "3".
			if (count == 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(count + "");
			}
		}
	};

	/**
	 * Runs after every success reply, including the category-list reply. Whenever the page reports
	 * more records, offset and currage move forward.
	 */
	private void onRefreshLoadComplete() {

		mPtrFrameLayout.refreshComplete();

		myScrollView.loadFinish();

		if (hasMoreData()) {

			// With currage 2 and pageSize 10, offset becomes 11 and currage becomes 3. The next
			// call gives offset 21 and currage 4.
			offset = (currage-1) * Integer.parseInt(pageSize) + 1;
			currage++;
		}
	}

	private boolean isEmptyData() {

		return merchantsList.size() < 0;
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// Both indicators are stopped so a failed request does not leave the pull header or the
		// load-more footer spinning. The offset is left unchanged.
		mPtrFrameLayout.refreshComplete();
		myScrollView.loadFinish();
	}

	private boolean hasMoreData() {
		// Before any reply there is no page, so this reports no more data. Otherwise it compares
		// the one-based offset with the total: offset 11 and totalRecord 25 give true.
		if (page == null) {
			return false;
		}
		return offset < page.totalRecord;
	}

	/**
	 * Returns the index of the view in mViewArray, compared by identity rather than equals, or -1
	 * when the view is not there.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}

		return -1;
	}

	ArrayList<String> items = new ArrayList<String>();

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending one-second countdown messages so the tick loop stops after the screen
		// is destroyed. Only the adapter currently held in mMyInnerAdapter is cleared.
		mMyInnerAdapter.handler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);

	}

	Map<String, Object> paramsMap = new HashMap<String, Object>();
	Page page;

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// The envelope's code is stored as text and must be numeric, because Integer.parseInt is
		// applied to it. The payload is only read when data is present.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
				case 0:
					// The page metadata is read from both kinds of reply, so hasMoreData sees the
					// totals of whichever reply came last.
					page = JSON.parseObject(jb.getString("page"), Page.class);
					if("getRecommetGoodsList".equals(method)){
						// A refresh or a category change replaces the list. A bottom-of-scroll
						// load appends to it.
						if(isPullToRefresh){
							goodsList.clear();
						}
						List<Goods> pageDataList = JSON.parseArray(jb.getString("list"),
								Goods.class);

						if (pageDataList.size() > 0) {
							goodsList.addAll(pageDataList);
						}
						mMyInnerAdapter.notifyDataSetChanged();
                        //获取一次服务器时间
						if(goodsList.size()>0){
							// The server time is taken from the first item. It updates diffTime so
							// that countdowns follow the server clock instead of the device clock.
							if(goodsList.get(0).serverTime!=null){
								serverTime=goodsList.get(0).serverTime;
								mTimeDiff.setServerTime(serverTime);
								diffTime = mTimeDiff.diffTime;
							}
							
						}
						
						if(goodsList.size()<=0){
							ToastUtils.show(this, "该分类下无商品，请重新选择");
						}
					}else if("getChildGoodsCatelist".equals(method)){
						   // The child categories are replaced, and the grid labels are rebuilt
						   // with "全部" first. Selection is reset to position 0 without a redraw,
						   // and initViewLeft attaches the click handler to the new adapter.
						   goodsTypeList  = JSON.parseArray(jb.getString("goodsCatetory"), GoodsTeye.class);
						   items.clear();
						   items.add("全部");
						   for(int i=0;i<goodsTypeList.size();i++){
							 items.add(goodsTypeList.get(i).gdsCagyName);
						    }
							
						   gv_Adapter = new TextAdapter(getBaseContext(), items,
									R.drawable.choose_item_right,
									R.drawable.choose_eara_item_selector);
							
						   gv_type.setAdapter(gv_Adapter);
						   gv_Adapter.setSelectedPositionNoNotify(0);
					       initViewLeft();
							if(goodsTypeList.size()>0){
							}
					}
					
					break;
				default:
					// Any non-zero code shows the server's description text and leaves the lists
					// unchanged.
					ToastUtils.show(this, mBaseData.desc);
					break;
				}

			}

		}
		/**
		 *     停止加载的progressDialog
		 */
		HttpRequests.stopProgressDialog();
		// The dialog is stopped and paging is advanced even when the envelope or its data was
		// null.
		onRefreshLoadComplete();
	}

	private void initViewLeft() {
		gv_Adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// Position 0 is "全部" and removes the child filter. Any other position maps to
				// goodsTypeList[position - 1], so tapping position 3 selects goodsTypeList.get(2).
				if(position==0){
					mChildGoodsTypeId=null;
				}else{
					mChildGoodsTypeId=goodsTypeList.get(position-1).gdsCagyId;
				}
				resetParamsToDefault();
				// A category change restarts paging at offset 1 and marks the reply to replace the
				// current list.
				isPullToRefresh=true;
				getGoodsLists(true);
				
				
			}

		});

	}

	private static class InnerViewHolder {
		public TextView daojishiTv;
		public TextView daojishitipTv;
		public TextView vipPriceTv;
		public TextView realPriceTv;
		public RatingBar rattingBar;
		public ImageView goodsImg;
		public TextView titleTv;
		public TextView merchantNameTv;
		public View goods_devider;
	}
     int gridHeight;
     /**
      * Holder of the row most recently bound in getView. The countdown handler writes its text
      * into this holder.
      */
     InnerViewHolder h = null;

	/**
	 * Binds goods rows. The countdown handler and getView share the activity fields h,
	 * startMillis, endMillis, currentDiff and cTime, and the adapter field mGoods, so each tick
	 * uses the values left by the latest getView call.
	 */
	private class MyInnerAdapter extends BaseAdapter {
		private List<Goods> mGoodsList;

		Goods mGoods = null;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		public void updateDatas(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		@Override
		public int getCount() {
			return mGoodsList == null ? 0 : mGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("dev", "position" + position);
			return position;
		}
		
		
		// 每秒刷新一次倒计时
		public Handler handler = new Handler() {
			// Each tick recomputes the remaining time, then calls notifyDataSetChanged, which
			// rebinds the visible rows through getView, and queues the next tick one second later.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 9999:
					// Estimated server time: the device clock minus the offset taken from the
					// server time in the last goods reply.
					cTime=System.currentTimeMillis()-diffTime;
					// A countdown is shown only for goods whose productTag contains "2". Before
					// the start it counts to startMillis under "离开抢:"; between start and end it
					// counts to endMillis under "离结束:". A time exactly equal to startMillis
					// matches neither branch and hides the countdown.
					if (cTime < startMillis && !StringUtils.isEmpty(mGoods.productTag)&& mGoods.productTag.contains("2")) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;

					} else if (startMillis < cTime && cTime < endMillis&& !StringUtils.isEmpty(mGoods.productTag)&& mGoods.productTag.contains("2")) {

						currentDiff = endMillis - cTime;
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离结束:");

					} else {
						h.daojishiTv.setVisibility(View.GONE);
						h.daojishitipTv.setVisibility(View.GONE);
					}
					// Splits the milliseconds into days, hours, minutes and seconds. For example,
					// 90061000 ms gives 1, 1, 1, 1 and shows "1天01:01:01". hours1 includes the
					// days, giving 25 here.
					days = currentDiff / (1000 * 60 * 60 * 24);
					hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
					hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)+ days * 24;
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours* (1000 * 60 * 60)) / (1000 * 60);
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24)- hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

					h.daojishiTv.setText(days + "天" + convert(hours) + ":"+ convert(minutes) + ":" + convert(seconds));

					mMyInnerAdapter.notifyDataSetChanged();

					handler.sendEmptyMessageDelayed(9999, 1000);
					break;
				}
			};
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses its tagged holder. Otherwise the row is inflated and its views
			// are looked up once and stored in the tag.
			if (convertView != null && convertView.getTag() != null) {
				h = (InnerViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.hui_goods_item,
										null);
				h = new InnerViewHolder();
				h.goodsImg = (ImageView) convertView.findViewById(R.id.hui_goods_img);
				h.titleTv = (TextView) convertView.findViewById(R.id.hui_goods_title);
				h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
				h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
				h.daojishiTv = (TextView) convertView.findViewById(R.id.hui_daojishi);
				h.daojishitipTv = (TextView) convertView.findViewById(R.id.hui_daojishi_tip);
				h.merchantNameTv = (TextView) convertView.findViewById(R.id.hui_merchant_title);
				h.rattingBar = (RatingBar) convertView.findViewById(R.id.hui_vote_bar);
				h.goods_devider = convertView.findViewById(R.id.goods_item_divider);
				convertView.setTag(h);
			}
			mGoods = mGoodsList.get(position);
			// The market price is shown only when it exceeds the sale price. INVISIBLE, rather
			// than GONE, keeps its space so the row layout does not shift.
			if(mGoods.salePrice<mGoods.marketPrice){
				 h.realPriceTv.setVisibility(View.VISIBLE);
			}else{
				 h.realPriceTv.setVisibility(View.INVISIBLE);
			}
			
			// setFlags replaces all paint flags on the text view with the strike-through flag.
			h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if(StringUtils.isEmpty(mGoods.goodsCommentAug)){
				h.rattingBar.setRating(0f);
			}else{
				// The average comment score must be numeric text; an empty value shows zero stars.
				h.rattingBar.setRating(Float.parseFloat(mGoods.goodsCommentAug));
			}
			if(mGoodsList.size()>0){
			// The image URL is the base URL from resources with the product's relative path
			// appended. The loader shows goods_default while loading, on failure or for an empty
			// path.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url)
							+ mGoods.productImg, h.goodsImg, options);
			}
			
			h.titleTv.setText(mGoods.productName);

			h.vipPriceTv.setText(Util.convert(mGoods.salePrice) + "元");
			h.realPriceTv.setText(Util.convert(mGoods.marketPrice) + "元");

			h.merchantNameTv.setText(mGoods.merchanName);
			// validDate and invalidDate are dereferenced before the try block, so both must be
			// non-null. Their text must match df's pattern, or parsing throws.
			startTiem = mGoods.validDate.toString();
			endTiem = mGoods.invalidDate.toString();
			Date d1;
			Date d2;
           try {
        	   // A parse failure is caught silently. The visibility set in the try block is then
        	   // skipped, and the text below is built from the previous row's currentDiff.
        	   cTime=System.currentTimeMillis()-diffTime;//获取时间差
   			d1 = df.parse(startTiem);
   			d2 = df.parse(endTiem);
   			startMillis = d1.getTime();
   			endMillis = d2.getTime();
   			if (cTime < startMillis && !StringUtils.isEmpty(mGoods.productTag)&& mGoods.productTag.contains("2")) {
				h.daojishiTv.setVisibility(View.VISIBLE);
				h.daojishitipTv.setVisibility(View.VISIBLE);
				h.daojishitipTv.setText("离开抢:");
				currentDiff = startMillis - cTime;

			} else if (startMillis < cTime && cTime < endMillis&& !StringUtils.isEmpty(mGoods.productTag)&& mGoods.productTag.contains("2")) {

				currentDiff = endMillis - cTime;
				h.daojishiTv.setVisibility(View.VISIBLE);
				h.daojishitipTv.setVisibility(View.VISIBLE);
				h.daojishitipTv.setText("离结束:");

			} else {
				h.daojishiTv.setVisibility(View.GONE);
				h.daojishitipTv.setVisibility(View.GONE);
			}}
           catch (Exception e) {
		}
			days = currentDiff / (1000 * 60 * 60 * 24);
			hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)+ days * 24;
			minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours* (1000 * 60 * 60)) / (1000 * 60);
			seconds = (currentDiff - days * (1000 * 60 * 60 * 24)- hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
			h.daojishiTv.setText(days + "天" + convert(hours) + ":"+ convert(minutes) + ":" + convert(seconds));
			// Removing any queued tick before queuing a new one keeps at most one 9999 message
			// pending, even though getView runs for every visible row on every tick.
			handler.removeMessages(9999);
			handler.sendEmptyMessageDelayed(9999, 1000);
			return convertView;
		}
	}

	// Outer
	private static class OutterViewHolder {
		public TextView payTypeTv;
		public TextView commentsTv;
		public RatingBar rattingBar;

		public LinearLayout footView;
		public TextView titleTv;
		public ListView innerListView;
		public View merchant_with_goods_devider;
	}

	/**
	 * Binds merchant rows. Each row shows the merchant's products in an inner list, limited to the
	 * first two until its footer is tapped.
	 */
	private class MyOutterAdapter extends BaseAdapter {
		private List<Merchants> mMerchantsList;
		/**
		 * Positions whose footer has been tapped. These rows show every product instead of the
		 * first two.
		 */
		private TreeSet<Integer> mIsAllDataSet = new TreeSet<Integer>();

		public MyOutterAdapter(List<Merchants> tempMerchantsList) {
			mMerchantsList = tempMerchantsList;
		}

		public void updateDatas(List<Merchants> tempMerchantsList) {
			mMerchantsList = tempMerchantsList;
		}

		@Override
		public int getCount() {
			// Counts and returns items from the activity's merchantsList, not the mMerchantsList
			// passed to the constructor.
			return merchantsList == null ? 0 : merchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantsList.get(position);

		}

		@Override
		public long getItemId(int position) {
			Log.d("dev", "position" + position);
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OutterViewHolder h;
			if (convertView != null && convertView.getTag() != null) {
				h = (OutterViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.shanghu_item, null);
				h = new OutterViewHolder();
				h.titleTv = (TextView) convertView.findViewById(R.id.hui_title);
				h.rattingBar = (RatingBar) convertView.findViewById(R.id.hui_vote_bar);
				h.commentsTv = (TextView) convertView.findViewById(R.id.hui_total_comment_num);
				h.payTypeTv = (TextView) convertView.findViewById(R.id.hui_pay_type);
				h.innerListView = (ListView) convertView.findViewById(R.id.list_item);
				h.footView = (LinearLayout) convertView.findViewById(R.id.hui_footview_ll);
				h.merchant_with_goods_devider = convertView.findViewById(R.id.merchant_with_goods_devider);

				convertView.setTag(h);
			}

			final Merchants mMerchants = merchantsList.get(position);
			h.titleTv.setText(mMerchants.storeName);
			h.rattingBar.setRating(mMerchants.merCommentAug == null ? 0
					: Float.parseFloat(mMerchants.merCommentAug));
			h.commentsTv.setText(mMerchants.sums + "评价");
			// payType is matched by substring: "0" means in-store (到店) and "1" means at-home (上门),
			// and both together give "到店/上门". A value with neither keeps whatever text the
			// recycled view last showed.
			if (mMerchants.payType.contains("0")
					&& mMerchants.payType.contains("1")) {
				h.payTypeTv.setText("到店/上门");
			} else if (mMerchants.payType.contains("0")) {
				h.payTypeTv.setText("到店");
			} else if (mMerchants.payType.contains("1")) {
				h.payTypeTv.setText("上门");
			}
			
			if(mMerchants!=null&&mMerchants.proList.size()>0){
				h.merchant_with_goods_devider.setVisibility(View.VISIBLE);
			}else{
				h.merchant_with_goods_devider.setVisibility(View.GONE);
			}

			TextView moreInfoView = (TextView) h.footView
					.findViewById(R.id.more_goodsinfo);
			// Counts the products hidden by the two-item limit: 5 products give "更多3件商品".
			moreInfoView.setText("更多" + (mMerchants.proList.size() - 2) + "件商品");

			if (mIsAllDataSet.contains(position)) {
				// Each bind replaces the activity's mMyInnerAdapter field, which onDestroy also
				// uses to stop the countdown handler.
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList);
			} else if(mMerchants!=null&&mMerchants.proList.size()>2){
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList
						.subList(0, 2));
			} else{
				mMyInnerAdapter = new MyInnerAdapter(mMerchants.proList);
			}

			h.innerListView.setAdapter(mMyInnerAdapter);
			// The footer appears only when more than two products exist and the inner list is
			// showing fewer than all of them.
			if (mMerchants!=null&&mMerchants.proList.size() > 2
					&& mMyInnerAdapter.getCount() != (mMerchants.proList
							.size())) {
				h.footView.setVisibility(View.VISIBLE);
			} else {
				h.footView.setVisibility(View.GONE);
			}

			h.footView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hasNotMore = true;
					if (mMerchants!=null&&mMerchants.proList.size() > 0) {
						mMyInnerAdapter.updateDatas(mMerchants.proList);
						// Recording the position makes the next bind of this row build an adapter
						// over the full product list. The outer notify triggers that rebind.
						mIsAllDataSet.add(position);
						mMyOuterAdapter.notifyDataSetChanged();
					}

				}
			});
			
			
			h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// The inner list has no header, so arg2 indexes proList directly.
					if (mMerchants.proList!=null&&mMerchants.proList.size() > 0) {
						Intent intent = new Intent(HuiLifeActivity.this,
								GoodsDetailsActivity.class);
						intent.putExtra("goodsId",
								mMerchants.proList.get(arg2).productNo);
						intent.putExtra("goodsName",
								mMerchants.proList.get(arg2).productName);
						startActivity(intent);

					}
				}
			});
			

			return convertView;
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public MyOnItemClickListener() {

		}

		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
     
			// The tapped position is shifted by one because of the header added in initView.
			if (goodsList!=null&&goodsList.size() > 0) {
				Intent intent = new Intent(HuiLifeActivity.this,
						GoodsDetailsActivity.class);
				// 列表含一个头部视图，位置需减一
				intent.putExtra("goodsId",
						goodsList.get(arg2 - 1).productNo);
				intent.putExtra("goodsName",
						goodsList.get(arg2 - 1).productName);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

			}
		}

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



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Reports time spent on this screen to analytics as a separate event for each of seven
		// category names. Any other goodsTypeEName sends only the onPause call.
		if("meishicanyin".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian29", null,
					(int) getDuraion());
		}else if("muyingqinzi".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian30", null,
					(int) getDuraion());
		}else if("chaoshibaihuo".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian31", null,
					(int) getDuraion());
		}else if("shengxianshuiguo".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian28", null,
					(int) getDuraion());
		}else if("shenghuofuwu".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian32", null,
					(int) getDuraion());
		}else if("woyaoxiche".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian8", null,
					(int) getDuraion());
		}else if("jiazhengfuwu".equals(goodsTypeEName)){
			MobclickAgent.onEventValue(this, "shijian9", null,
					(int) getDuraion());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart badge is refreshed on every resume, so count changes made on other screens show
		// up on return.
		MobclickAgent.onResume(this);
		refreshShoppingCartCount();
	}

	public void refreshShoppingCartCount() {

		// A new ShoppingCartCountUtils is created on each call. Its inner handler needs the outer
		// instance, hence sccu.new. The count is delivered to countChangeListener.
		sccu = new ShoppingCartCountUtils(countChangeListener);
		ShoppingCartCountUtils.ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
		sccu.getShoppingCart(getBaseContext(), countHandler, false);
	}
	

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
												.showImageOnFail(R.drawable.goods_default) //图片加载失败时显示这个默认图片
												.showImageForEmptyUri(R.drawable.goods_default)  //网络图片为空时显示这条图片
												.showImageOnLoading(R.drawable.goods_default)  //网络加载时显示这条默认图片
												.cacheInMemory(true) //缓存在内存
												.cacheOnDisk(true) //缓存在磁盘
												.imageScaleType(ImageScaleType.EXACTLY)  //同比缩放
												.build();
	/**
	 * Page number used to compute the next offset in onRefreshLoadComplete. It starts at 2 because
	 * page 1 is requested at offset 1.
	 */
	int currage=2;

}
