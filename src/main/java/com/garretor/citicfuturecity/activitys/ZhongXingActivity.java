/*
 * Shows a paged list of goods loaded from the server, with pull-to-refresh and load-more, where
 * each row shows prices, a rating, a merchant name and, for some goods, a live countdown. onCreate
 * requests the first page. successCallBack parses the reply into dataList and a Page, then
 * onRefreshLoadComplete moves offSet on to the next page. MyInnerAdapter binds rows from that same
 * list and measures the countdown against a clock corrected by the server time. A Handler posts
 * message 9999 each second to redraw it until onDestroy removes it.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中信特卖好优惠界面
 */
public class ZhongXingActivity extends BaseActivity {

	private PtrFrameLayout mPtrFrameLayout;

	private MyInnerAdapter mMyInnerAdapter;

	private EditText etSearch;

	/**
	 * Parses the validDate and invalidDate strings of each item in getView; a string in any other
	 * format throws and is swallowed there.
	 */
	private SimpleDateFormat df;

	private String startTiem;

	private String endTiem;

	/**
	 * Reused for every request and cleared first, so no key from an earlier call is sent again.
	 */
	Map<String, Object> paramsMap;

	/**
	 * Device time minus diffTime, which gives the current time on the server's clock.
	 */
	private long cTime;

	private String pageSize = "10";

	/**
	 * A 1-based record offset sent as "offset"; page n starts at (n-1)*10+1.
	 */
	private int offSet = 1;

	LoadMoreListViewContainer loadMoreListViewContainer;

	List<Goods> dataList;

	private DisplayImageOptions options;

	private ShoppingCartCountUtils sccu;

	/**
	 * Remaining milliseconds for the countdown; it keeps its old value when neither countdown case
	 * matches or parsing fails.
	 */
	private long currentDiff = 0;

	private long startMillis;

	private long endMillis;

	long days;

	long hours;

	long hours1;

	long minutes;

	long seconds;

	TimeDiff mTimeDiff;

	private String serverTime;

	/**
	 * Taken from TimeDiff after the server time is set, and subtracted from device time wherever
	 * cTime is computed.
	 */
	private long diffTime;

	ListView xianShiGoods;

	String dts;
	CloudLifeApp myApp;

	// 当前页和分页类
	Page page;

	// 下次加载的页码
	int currage = 2;
	
	
	long temp_one = 0;

	/**
	 * A single holder shared by getView and the handler, so each tick updates the row that getView
	 * bound last.
	 */
	InnerViewHolder h = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xianshi_goods);

		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		xianShiGoods = (ListView) findViewById(R.id.load_more_list_view);
		myApp = (CloudLifeApp) getApplicationContext();
		mTimeDiff = new TimeDiff();

		paramsMap = new HashMap<String, Object>();
		dataList = new ArrayList<Goods>();
		getGoodsZiyin(true);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default).
                showImageForEmptyUri(R.drawable.goods_default).
                showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		
		// initTitleView must run before event(), because it assigns etSearch, which event() gives
		// a click listener; initView must also run first for mPtrFrameLayout.
		initTitleView();
		initView();
		event();
	}

	/**
	 * Set true by a pull and false by load-more; successCallBack clears the list only when it is
	 * true.
	 */
	private boolean isPullToRefresh = false;

	private void initView() {

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even if the reply comes back
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);

		/*
		 * add header margin
		 */
		View headerMarginView = new View(this);
		// A zero-height header, so the list has one header row at position 0 and item positions
		// are shifted by one.
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		xianShiGoods.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// 使用默认的加载更多底部
		loadMoreListViewContainer.useDefaultFooter();

		mMyInnerAdapter = new MyInnerAdapter(dataList);
		xianShiGoods.setAdapter(mMyInnerAdapter);
	}

	// listesner and handler
	private void event() {

		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ZhongXingActivity.this,
						GoodsSerchAllActivity.class);
				i.putExtra("searchType", "ZhongXingActivity");
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		xianShiGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ZhongXingActivity.this,
						GoodsDetailsActivity.class);
				// arg2 counts the header, so the row at arg2 1 is dataList index 0.
				intent.putExtra("goodsId", dataList.get(arg2 - 1).productNo);
				intent.putExtra("goodsName", dataList.get(arg2 - 1).productName);
				startActivity(intent);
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
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a refresh only when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						xianShiGoods, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				// Resets paging first, so the refresh request is sent with offset 1.
				resetParamsToDefault();
				getGoodsZiyin(false);
			}
		});

		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						isPullToRefresh = false;
						getGoodsZiyin(false);
					}
				});
	}

	// 恢复到第一页
	private void resetParamsToDefault() {
		pageSize = "10";
		offSet = 1;
		// With currage at 2, the refresh's completion sets offSet to (2-1)*10+1 = 11 for the next
		// load.
		currage = 2;
	}

	/**
	 * 获取自营商品
	 */
	public void getGoodsZiyin(boolean alert) {

		// All values go in as strings; offSet is converted with + "".
		paramsMap.clear();
		paramsMap.put("offset", offSet + "");
		paramsMap.put("storeCert", "1");
		paramsMap.put("pagesize", pageSize);
		try {
			CallServices.getGoodsZiyin(this, paramsMap, baseHanlder, false,
					"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

	}

	/**
	 * 初始化顶部标题
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();

		// The cart shortcut uses rightBtnOne, so rightBtn stays hidden.
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setImageResource(R.drawable.actionbar_cart);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);

		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);

		rightBtnOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), "yhzx002");
				Intent i = new Intent(getBaseContext(),
						ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}

	/**
	 * Pads to two digits for the countdown: 7 gives "07", 42 gives "42", 123 gives "123", and any
	 * negative value gives "00".
	 */
	private String convert(long value) {
		String temp;
		if (value < 0l) {
			temp = "00";
		} else if (value < 10l) {
			temp = "0" + value;
		} else {
			temp = "" + value;
		}
		return temp;

	}

	/**
	 * 回调
	 * */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
				case 0:
					// Stored so that hasMoreData can compare offSet against totalRecord.
					page = JSON.parseObject(jb.getString("page"), Page.class);
					List<Goods> pageDataList = new ArrayList<Goods>();
					if (!StringUtils.isEmpty(jb.getString("list"))) {
						pageDataList = JSON.parseArray(jb.getString("list"),
								Goods.class);

						// A refresh replaces the list, while load-more appends to it.
						if (isPullToRefresh) {
							dataList.clear();
						}

						dataList.addAll(pageDataList);

						// diffTime is taken from the first item's serverTime only.
						if (dataList.size() > 0
								&& dataList.get(0).serverTime != null) {
							serverTime = dataList.get(0).serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}
					} else {
						// An empty "list" leaves dataList as it was.
						ToastUtils.show(this, "无更多数据");
					}

					mMyInnerAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	/**
	 * Example with totalRecord 25: after the first load, offSet goes 1 to 11 and currage 2 to 3;
	 * next 11 to 21; next 21 is still below 25, so 31. The factor 10 is fixed and does not follow
	 * pageSize.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		// Checked before offSet moves on, so it uses the offset of the request that just finished.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		if (hasMoreData()) {
			offSet = (currage - 1) * 10 + 1;
		}
		// currage advances after every successful request.
		currage++;
	}

	private boolean isEmptyData() {
		return dataList.size() < 0;
	}

	/**
	 * Returns true only when a Page is known and offSet is below totalRecord; for example, offSet
	 * 21 with 25 records is true, and a null page is false.
	 */
	private boolean hasMoreData() {
		return (page == null || offSet >= page.totalRecord) ? false : true;
	}

	@Override
	public void failCallBack(String method, String error) {
		// onRefreshLoadComplete is not called here, so offSet and currage stay as they are and a
		// retry asks for the same offset.
		super.failCallBack(method, error);
		// A failed request still ends the pull and load-more states so the user can retry. A
		// failed refresh empties the list, so the next load starts again at the first page.
		if (isPullToRefresh) {
			dataList.clear();
			mMyInnerAdapter.notifyDataSetChanged();
		}
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}

	/**
	 * The views of one row, stored as the row view's tag so that a recycled row skips
	 * findViewById.
	 */
	private static class InnerViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView vipPriceTv;
		TextView realPriceTv;
		TextView daojishiTv;
		TextView daojishitipTv;
		TextView merchantNameTv;
		RatingBar rattingBar;
		View goods_devider;
	}

	/**
	 * Holds the same list object as dataList, so changes made in successCallBack show after
	 * notifyDataSetChanged.
	 */
	private class MyInnerAdapter extends BaseAdapter {

		/**
		 * The item bound last; the handler reads its productTag on each tick.
		 */
		Goods mGoods = null;

		private List<Goods> mGoodsList;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		/**
		 * Swaps the list reference only; the caller must call notifyDataSetChanged.
		 */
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
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				h = (InnerViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.hui_goods_item, null);
				h = new InnerViewHolder();
				h.goodsImg = (ImageView) convertView
						.findViewById(R.id.hui_goods_img);
				h.titleTv = (TextView) convertView
						.findViewById(R.id.hui_goods_title);
				h.vipPriceTv = (TextView) convertView
						.findViewById(R.id.hui_goods_vip_price);
				h.realPriceTv = (TextView) convertView
						.findViewById(R.id.hui_goods_real_price);
				h.daojishiTv = (TextView) convertView
						.findViewById(R.id.hui_daojishi);
				h.daojishitipTv = (TextView) convertView
						.findViewById(R.id.hui_daojishi_tip);

				h.merchantNameTv = (TextView) convertView
						.findViewById(R.id.hui_merchant_title);
				h.rattingBar = (RatingBar) convertView
						.findViewById(R.id.hui_vote_bar);

				convertView.setTag(h);
			}

			mGoods = mGoodsList.get(position);

			// The struck-through market price shows only when the sale price is lower.
			if (mGoods.salePrice < mGoods.marketPrice) {
				h.realPriceTv.setVisibility(View.VISIBLE);
			} else {
				h.realPriceTv.setVisibility(View.INVISIBLE);
			}

			h.realPriceTv.getPaint().setFlags(
					android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

			// A blank average shows zero stars; a non-numeric string makes parseFloat throw.
			if (StringUtils.isEmpty(mGoods.goodsCommentAug)) {
				h.rattingBar.setRating((float) 0);
			} else {
				h.rattingBar.setRating(Float
						.parseFloat(mGoods.goodsCommentAug));

			}
			if (mGoodsList.size() > 0) {
				ImageLoader.getInstance().displayImage(
						getResources().getString(R.string.img_list_base_url)
								+ mGoods.productImg, h.goodsImg, options);
			}
			h.titleTv.setText(mGoods.productName);
			h.vipPriceTv
					.setText(Util.convert(Double.valueOf(mGoods.salePrice))
							+ "元");
			h.realPriceTv.setText(Util.convert(Double
					.valueOf(mGoods.marketPrice)) + "元");
			h.merchantNameTv.setText(mGoods.merchanName);
			startTiem = mGoods.validDate.toString();
			endTiem = mGoods.invalidDate.toString();

			try {

				cTime = System.currentTimeMillis() - diffTime;
				Date d1 = df.parse(startTiem);
				Date d2 = df.parse(endTiem);

				startMillis = d1.getTime();
				endMillis = d2.getTime();

				// 未开始：显示距开抢倒计时
				if (cTime < startMillis && !StringUtils.isEmpty(mGoods.productTag)
						&& mGoods.productTag.contains("2")) {
					h.daojishiTv.setVisibility(View.VISIBLE);
					h.daojishitipTv.setVisibility(View.VISIBLE);
					h.daojishitipTv.setText("离开抢:");
					currentDiff = startMillis - cTime;
				}
				// 进行中：显示距结束倒计时
				else if (startMillis < cTime && cTime < endMillis
						&& !StringUtils.isEmpty(mGoods.productTag)
						&& mGoods.productTag.contains("2")) {
					currentDiff = endMillis - cTime;
					h.daojishiTv.setVisibility(View.VISIBLE);
					h.daojishitipTv.setVisibility(View.VISIBLE);
					h.daojishitipTv.setText("离结束:");

				} else {
					h.daojishiTv.setVisibility(View.GONE);
					h.daojishitipTv.setVisibility(View.GONE);
				}

			} catch (Exception e) {

			}

			// Example: currentDiff 93,784,000 ms gives days 1, leaving 7,384,000; hours 2, leaving
			// 184,000; minutes 3; seconds 4. The text is "1天02:03:04".
			days = currentDiff / (1000 * 60 * 60 * 24);
			hours = (currentDiff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60) + days * 24;
			minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);
			seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);

			// The text is set even when the countdown views are hidden.
			h.daojishiTv.setText(days + "天" + convert(hours) + ":"
					+ convert(minutes) + ":" + convert(seconds));

			// Removing any pending tick first means each bind leaves only one tick pending, due 1
			// s later.
			handler.removeMessages(9999);
			handler.sendEmptyMessageDelayed(9999, 1000);
			return convertView;
		}

		/**
		 * Each tick repeats the countdown for the fields getView set last, then calls
		 * notifyDataSetChanged, which rebinds the visible rows. It is created with no looper
		 * argument, so it runs on the thread that built the adapter during onCreate.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9999:

					cTime = System.currentTimeMillis() - diffTime;
					// 未开始：显示距开抢倒计时
					if (cTime < startMillis && !StringUtils.isEmpty(mGoods.productTag)
							&& mGoods.productTag.contains("2")) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
					}
					// 进行中：显示距结束倒计时
					else if (startMillis < cTime && cTime < endMillis
							&& !StringUtils.isEmpty(mGoods.productTag)
							&& mGoods.productTag.contains("2")) {
						currentDiff = endMillis - cTime;
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离结束:");

					}

					else {
						h.daojishiTv.setVisibility(View.GONE);
						h.daojishitipTv.setVisibility(View.GONE);
					}

					days = currentDiff / (1000 * 60 * 60 * 24);
					hours = (currentDiff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60);
					hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60) + days * 24;
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24)
							- hours * (1000 * 60 * 60))
							/ (1000 * 60);
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24)
							- hours * (1000 * 60 * 60) - minutes * (1000 * 60))
							/ (1000);
					h.daojishiTv.setText(days + "天" + convert(hours) + ":"
							+ convert(minutes) + ":" + convert(seconds));
					// The rebind lets getView remove and re-post 9999, so one tick stays pending.
					mMyInnerAdapter.notifyDataSetChanged();
					// 每秒刷新一次倒计时
					handler.sendEmptyMessageDelayed(9999, 1000);
					break;
				}

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onEventValue(this, "shijian27", null,
				(int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshed on every resume, so cart changes made on other screens show here.
		refreshShoppingCartCount();
	}

	@Override
	protected void onDestroy() {
		if (mMyInnerAdapter != null) {
			// Stops the once-a-second tick so it does not keep posting after the activity is gone.
			mMyInnerAdapter.handler.removeMessages(9999);
		}
		super.onDestroy();
	}

	/**
	 * 获取购物车中的商品数量
	 */
	public void refreshShoppingCartCount() {
		// A new counter is made on each call; the count it gets back goes to countChangeListener.
		sccu = new ShoppingCartCountUtils(countChangeListener);
		ShoppingCartCountUtils.ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
		sccu.getShoppingCart(getBaseContext(), countHandler, false);
	}

	private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {

		@Override
		public void onCountChangeListener(int count) {

			TextView tv = (TextView) findViewById(R.id.tv_shopping_cart_count);
			// A count of zero hides the badge instead of showing "0".
			if (count == 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText("" + count);
			}
		}
	};
}
