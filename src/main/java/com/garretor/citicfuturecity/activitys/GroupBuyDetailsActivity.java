/*
 * Shows one group-buy product, with its merchant, price tiers, photo carousel, a start or end
 * countdown, and a paged list of other goods from the same merchant. onCreate sends a pictures
 * request and a details request through CallServices. Each reply comes back in successCallBack,
 * which tells them apart by method name. The details reply fills goods, merchants and
 * groupBuyVosList, and then updateUI draws them and asks for the first page of recommendations.
 * Countdowns run on Handler messages with what 9999, re-posted every 1000 ms. They measure against
 * System.currentTimeMillis() minus diffTime, which comes from the server time in the details
 * reply.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GoodsPics;
import com.garretor.citicfuturecity.entity.GroupBuyVos;
import com.garretor.citicfuturecity.entity.Merchants;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.DateUtil;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ShareUtil;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.MyScrollView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements SnsPostListener so share results reach onComplete, and MyScrollView.OnScrollListener
 * so onScroll can fade the title bar in as the page scrolls.
 */
public class GroupBuyDetailsActivity extends BaseActivity implements SocializeListeners.SnsPostListener, MyScrollView.OnScrollListener {
	private Goods goods;
	private Merchants merchants;
	private List<Goods> recommentGoodsList;
	private List<AdvertData> goodsPicsList = new ArrayList<AdvertData>();
	private List<GroupBuyVos> groupBuyVosList;
	/**
	 * Corrected current time, recomputed as System.currentTimeMillis() - diffTime on every
	 * countdown tick and adapter bind; the buy button compares it with startMillis.
	 */
	private long cTime;
	/**
	 * Start of the group-buy window in epoch milliseconds, parsed from goods.groupValidDate by
	 * updateUI and again on each tick of handler; it stays 0 until details arrive.
	 */
	private long startMillis;
	/**
	 * Offset taken from mTimeDiff.diffTime once a details reply carries serverTime; it is 0 until
	 * then.
	 */
	private long diffTime;
	private String serverTime;
	/**
	 * Receives the server time string through setServerTime; only its diffTime field is read back.
	 */
	TimeDiff mTimeDiff;
	private long merchantId;
	private Intent intent;
	private Button loadMoreBtn;
	private MyInnerAdapter mMyInnerAdapter;
	private GroupBuyAdapter mGroupBuyAdapter;
	private PtrFrameLayout mPtrFrameLayout;
	private MyScrollView myScrollView;
	/**
	 * One map shared by every recommendation request; getRecommetGoodsList clears it before
	 * filling it.
	 */
	Map<String, Object> paramsMap;
	CloudLifeApp myApp;
	/**
	 * Parser for every date string here; the toString() of the date fields must match this
	 * yyyy-MM-dd HH:mm:ss pattern, or parsing throws.
	 */
	SimpleDateFormat df;
	String dts;

	private static Handler handlers;
	private String proSchemaName = "";
	/**
	 * Milliseconds left until the start or the end, shown in saleVolumeTv; when no branch in
	 * updateUI assigns it, it keeps its last value.
	 */
	private long currentDiff = 0;
	/**
	 * Copied from goods.goodssums and passed to the comments screen as pageTotalRecord.
	 */
	int sums;

	/**
	 * Countdown parts shared by updateUI, the adapter and all three handlers; each computation
	 * overwrites them before building its own text.
	 */
	long days;
	long hours, hours1;
	long minutes;
	long seconds;
	private long endMillis;

	/**
	 * Window strings used by handler; startTimeGroup/endTimeGroup and the XianShi pair hold the
	 * window of the group-buy row and the normal row bound most recently.
	 */
	private String startTime;
	private String endTime;
	private String startTimeGroup;
	private String endTimeGroup;
	private String startTimeXianShi;
	private String endTimeXianShi;
	private String times;

	private ListView lv;
	private ListView groupBuyListView;

	private String goodsId;
	private String goodsName;
	private ChildViewPager viewPager;

	private String merchanName;
	private String productName;
	private TextView goodsNameTv;
	private TextView goodsDescTv;
	private TextView groupbuyRequireLabelTv, groupbuyNumTv;
	private TextView merchantMobileTv;
	private TextView goodsCommentAugTv, goodsCommentNumTv;
	private RatingBar goodsCommentRtb;
	private TextView merchantAddrTv;
	private TextView merchantNameTv;
	private TextView salePriceTv, marketPriceTv, groupBuyTime;
	private TextView saleVolumeTv;
	private TextView goodsDaoJiShiTipTv;
	private Button goods_buy_btn;
	private LinearLayout goodsTag0LL;
	private LinearLayout goodsTag1LL;
	private LinearLayout goodsTag2LL;
	private LinearLayout goodsTag3LL;

	private TextView mechantRecommendGoodsTv;
	private TextView goodsDetailInfo;
	private TextView merchantdetailInfo;
	private TextView goods_detail_pingjia;
	UMSocialService mController;

	private RelativeLayout titleBar;
	private String cellsId;
	private boolean isPullToRefresh;
	/**
	 * Paging data from the latest recommendation reply; its totalRecord is compared with the list
	 * size plus one to decide whether more can load.
	 */
	Page page;

	int currage = 2;

	/**
	 * Every image request in the adapter shows goods_default while loading, on failure or for an
	 * empty URI, caches in memory and on disk, and scales to fit the view exactly.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Call order matters: df exists before anything parses, initView runs before initEvent because
	 * the listeners need the views, and the adapters exist before the requests because the replies
	 * notify them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setContentView(R.layout.activity_groupbuy_details);
		initTitleView();
		mTimeDiff = new TimeDiff();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		paramsMap = new HashMap<String, Object>();
		// goodsId is the key for both requests; cellsId is only used by the back button.
		goodsId = getIntent().getStringExtra("goodsId");
		goodsName = getIntent().getStringExtra("goodsName");
		times = getIntent().getStringExtra("times");
		cellsId = getIntent().getStringExtra("cellsId");

		recommentGoodsList = new ArrayList<Goods>();
		groupBuyVosList = new ArrayList<GroupBuyVos>();

		initView();
		initEvent();
		// Pictures load without a progress dialog and details with one (alert true).
		getGoodsPics(false);
		getGoodsDetails(true);

		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// Kept hidden until updateUI decides whether a countdown applies.
		saleVolumeTv.setVisibility(View.GONE);
	}

	/**
	 * pageSize is sent as the pagesize parameter; offset is the 1-based position of the first
	 * record to fetch.
	 */
	private String pageSize = "5";
	private int offset = 1;
	/**
	 * Set once the current product is found in a recommendation page and filtered out, so later
	 * offsets skip one more record. Example: the first page of 5 contains this product, 4 remain,
	 * and the next offset is 4 + 1 + 1 = 6.
	 */
	private boolean isRemoveGoods = false;

	private void initView() {
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		lv = (ListView) findViewById(R.id.recommend_goods_lsit);
		groupBuyListView = (ListView) findViewById(R.id.groupbuyVosLv);
		// Keeps the pull-to-refresh header visible for at least 1000 ms even when the reply is
		// faster.
		mPtrFrameLayout.setLoadingMinTime(1000);
		// Zero-height header, so the list's first row is a header and the positions passed to its
		// item click listener start at 1.
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		lv.addHeaderView(headerMarginView);
		myScrollView = (MyScrollView) findViewById(R.id.goods_details_sv);
		titleBar = (RelativeLayout) findViewById(R.id.linearLayouTtitleBar);
		titleBar.setBackgroundResource(R.drawable.title_bg);
		// The title bar starts fully transparent; onScroll raises its alpha as the carousel
		// scrolls away.
		titleBar.getBackground().setAlpha(0);
		mMyInnerAdapter = new MyInnerAdapter(recommentGoodsList);
		lv.setAdapter(mMyInnerAdapter);
		mGroupBuyAdapter = new GroupBuyAdapter();
		groupBuyListView.setAdapter(mGroupBuyAdapter);
		mechantRecommendGoodsTv = (TextView) findViewById(R.id.mechantRecommendGoodsTv);
		goodsTag0LL = (LinearLayout) findViewById(R.id.goods_paytype0_ll);
		goodsTag1LL = (LinearLayout) findViewById(R.id.goods_paytype1_ll);
		goodsTag2LL = (LinearLayout) findViewById(R.id.goods_paytype2_ll);
		goodsTag3LL = (LinearLayout) findViewById(R.id.goods_paytype3_ll);

		goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		goodsDescTv = (TextView) findViewById(R.id.goods_desc_tv);
		groupbuyRequireLabelTv = (TextView) findViewById(R.id.groupbuy_require_label_tv);

		groupbuyNumTv = (TextView) findViewById(R.id.groupbuy_num_tv);

		merchantMobileTv = (TextView) findViewById(R.id.goods_merchant_mobile_tv);
		goodsCommentAugTv = (TextView) findViewById(R.id.goods_commentaug_tv);
		goodsCommentRtb = (RatingBar) findViewById(R.id.goods_comment_ratingbar);
		goodsCommentNumTv = (TextView) findViewById(R.id.goods_commentnum_tv);
		merchantAddrTv = (TextView) findViewById(R.id.goods_merchant_addr_tv);
		merchantNameTv = (TextView) findViewById(R.id.goods_merchant_name_tv);
		salePriceTv = (TextView) findViewById(R.id.goods_sales_price_tv);
		marketPriceTv = (TextView) findViewById(R.id.goods_market_price_tv);
		marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		groupBuyTime = (TextView) findViewById(R.id.goods_time_tv);
		saleVolumeTv = (TextView) findViewById(R.id.goods_sales_volume_tv);
		goodsDaoJiShiTipTv = (TextView) findViewById(R.id.goods_daojishi_tip_tv);
		goods_buy_btn = (Button) findViewById(R.id.goods_buy_btn);
		goods_detail_pingjia = (TextView) findViewById(R.id.goods_detail_pingjia);
		goodsDetailInfo = (TextView) findViewById(R.id.goods_detail_info);
		merchantdetailInfo = (TextView) findViewById(R.id.merchant_detail_info);
		loadMoreBtn = (Button) findViewById(R.id.load_more_btn);
		viewPager = (ChildViewPager) findViewById(R.id.viewPager_menu);

	}

	@Override
	public void initTitleView() {
		super.initTitleView();

		titleTxt.setText("商品详情");
		leftBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.actionbar_back));

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.actionbar_share));
	}

	/**
	 * Draws goods and merchants, asks for recommendations when a merchant is present, then works
	 * out the first countdown value and starts the one-second tick. Both null checks let it run
	 * safely before data exists.
	 */
	private void updateUI() {
		if (goods != null) {
			goodsNameTv.setText(goods.productName);
			goodsDescTv.setText(goods.productDesc);

			// salePrice is in cents and divided by 100, while marketPrice is used as it is.
			// Example: salePrice 1990 gives 19.9, so with marketPrice 19 the struck-through market
			// price is hidden because 19.9 >= 19.
			salePriceTv.setText("" + Util.convert(Double.valueOf(goods.salePrice / 100.0)));
			marketPriceTv.setText("市场价 : " + Util.convert(Double.valueOf(goods.marketPrice)) + "元");
			double s = (double) goods.salePrice / 100.0;
			if (s >= (double) goods.marketPrice) {
				marketPriceTv.setVisibility(View.GONE);
			} else {
				marketPriceTv.setVisibility(View.VISIBLE);
			}

			if (goods.groupValidDate != null && goods.groupInvalidDate != null) {
				groupBuyTime.setText("团购时间 : " + DateUtil.getDay(goods.groupValidDate) + "~" + DateUtil.getDay(goods.groupInvalidDate));
			}
			groupbuyRequireLabelTv.setText("团购说明 : \n" + goods.groupPurchaseDesc);

			// Rounds the rating text half-up to one decimal, so "4.25" shows as 4.3.
			// goodsCommentAug must be a numeric string here, because both BigDecimal and
			// Float.parseFloat throw otherwise.
			BigDecimal bd = new BigDecimal(goods.goodsCommentAug).setScale(1, BigDecimal.ROUND_HALF_UP);

			// This stock-based colour is replaced by the time-based colour further down when both
			// group dates are present.
			if (goods.storeNum == 0) {
				goods_buy_btn.setBackgroundResource(R.color.gray);
			} else {
				goods_buy_btn.setBackgroundResource(R.color.Red);
			}

			// Blank alreadyGroup or minAmount is shown as "0".
			groupbuyNumTv.setText("已团量: " + (StringUtils.isEmpty(goods.alreadyGroup) ? "0" : goods.alreadyGroup) + " / " + "起团量: "
					+ (StringUtils.isEmpty(goods.minAmount) ? "0" : goods.minAmount));

			goodsCommentAugTv.setText(bd + "");

			goodsCommentRtb.setRating(Float.parseFloat(goods.goodsCommentAug));
			goodsCommentNumTv.setText(goods.goodssums + "");

			// Tag "2" shows goodsTag2LL; goodsTag3LL is shown only when the tag has "3" and no
			// "2". productTag must be non-null here.
			if (goods.productTag.contains("2")) {
				goodsTag2LL.setVisibility(View.VISIBLE);
			} else if (goods.productTag.contains("3")) {
				goodsTag3LL.setVisibility(View.VISIBLE);
			}
			// logistics "0" shows tag 0, "1" or "2" show tag 1, and any other value shows both.
			// These lines only ever make the tags visible.
			if (goods.logistics.equals("0")) {
				goodsTag0LL.setVisibility(View.VISIBLE);
			} else if (goods.logistics.equals("1")) {
				goodsTag1LL.setVisibility(View.VISIBLE);

			} else if (goods.logistics.equals("2")) {
				goodsTag1LL.setVisibility(View.VISIBLE);
			} else {
				goodsTag1LL.setVisibility(View.VISIBLE);
				goodsTag0LL.setVisibility(View.VISIBLE);
			}

		}
		if (merchants != null) {
			merchantNameTv.setText(merchants.storeName);
			merchantMobileTv.setText(merchants.mobile + "(点击可直接拨打)");
			merchantAddrTv.setText(merchants.merchantAddr);
			merchantId = merchants.merchantNo;
			// Uses the current offset, so a pull-to-refresh, which resets offset to 1 first,
			// reloads from the first page.
			getRecommetGoodsList(merchantId, false);

		}

		// Without both group dates the method stops here, so no countdown is drawn and handler is
		// never started.
		if (goods == null || goods.groupValidDate == null || goods.groupInvalidDate == null) {
			return;
		}
		// The dates go through toString() and df. If parsing fails, the empty catch skips the
		// window checks and the countdown below uses whatever currentDiff already held.
		startTime = goods.groupValidDate.toString();
		endTime = goods.groupInvalidDate.toString();

		try {
			// On the first details reply this uses the old diffTime (0 on first load), because
			// successCallBack sets diffTime only after updateUI returns; the next tick uses the
			// new value.
			cTime = System.currentTimeMillis() - diffTime;
			Date d1 = df.parse(startTime);
			Date d2 = df.parse(endTime);

			startMillis = d1.getTime();
			endMillis = d2.getTime();

			// Only products tagged "3" show a countdown: before the start it counts down to
			// startMillis, inside [start, end) it counts to endMillis, and otherwise both views
			// are hidden.
			if (cTime < startMillis && goods.productTag.contains("3")) {
				saleVolumeTv.setVisibility(View.VISIBLE);
				goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
				currentDiff = startMillis - cTime;
				goodsDaoJiShiTipTv.setText("离开抢:");
			} else if (startMillis <= cTime && cTime < endMillis && goods.productTag.contains("3")) {
				currentDiff = endMillis - cTime;
				goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
				saleVolumeTv.setVisibility(View.VISIBLE);
				goodsDaoJiShiTipTv.setText("离结束:");
			} else {
				saleVolumeTv.setVisibility(View.GONE);
				goodsDaoJiShiTipTv.setVisibility(View.GONE);
			}

			// The button turns red once the start is reached, whatever the tag or stock.
			if (startMillis <= cTime) {
				goods_buy_btn.setBackgroundResource(R.color.Red);
			} else {
				goods_buy_btn.setBackgroundResource(R.color.gray);
			}
			mMyInnerAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

		// Splits milliseconds into days, hours, minutes and seconds. Example: 93,784,000 ms is 1
		// day (86,400,000) with 7,384,000 left, which is 2 hours (7,200,000) with 184,000 left,
		// which is 3 minutes with 4 seconds, shown as 1天02:03:04.
		days = currentDiff / (1000 * 60 * 60 * 24);
		hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
		minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
		seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
		saleVolumeTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));

		// Removing before sending keeps one tick chain however many times updateUI runs.
		handler.removeMessages(9999);
		handler.sendEmptyMessageDelayed(9999, 1000);
	}

	/**
	 * Pads to two digits for the clock text: 7 gives "07", 12 gives "12", and any negative value
	 * gives "00".
	 */
	private String convert(long l) {
		String temp;
		if (l < 0) {
			temp = "00";
		} else if (l < 10) {
			temp = "0" + l;
		} else {
			temp = "" + l;
		}
		return temp;
	}

	/**
	 * The reply comes back to successCallBack as "getRecommetGoodsLists". merchantNo and offset
	 * are sent as strings; alert and the loading text go to CallServices unchanged.
	 */
	private void getRecommetGoodsList(long merchantId, boolean alert) {
		paramsMap.clear();
		paramsMap.put("merchantNo", "" + merchantId);
		paramsMap.put("offset", "" + offset);
		paramsMap.put("pagesize", pageSize);
		try {
			CallServices.getRecommetGoodsLists(this, paramsMap, baseHanlder, alert, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initControl() {
		super.initControl();
	}

	private void initEvent() {

		// Before details load, startMillis and cTime are both 0, so the first check passes but
		// goods is null and nothing happens.
		goods_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// startMillis holds the group-buy start in milliseconds. Buying is allowed only once the
				// server-corrected time has reached it.
				if (startMillis <= cTime) {
					if (goods != null) {
						// Out of stock gives a toast, no stored userId opens login, and otherwise
						// the order screen opens with the whole goods object.
						if (goods.storeNum == 0) {
							ToastUtils.show(GroupBuyDetailsActivity.this, "你来晚了一点点,该商品已卖完啦!");
						} else {
							if (StringUtils.isEmpty(PreferencesUtils.getString(GroupBuyDetailsActivity.this, "userId"))) {
								intent = new Intent(GroupBuyDetailsActivity.this, LoginActivity.class);
								intent.putExtra("isNotFirst", false);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							} else {
								intent = new Intent(GroupBuyDetailsActivity.this, OrderGoodsActivity.class);
								intent.putExtra("goods", goods);
								intent.putExtra("buyType", "GroupBuyDetailsActivity");
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				} else {
					ToastUtils.show(GroupBuyDetailsActivity.this, "团购还未开始");
				}
			}
		});

		myScrollView.setOnScrollListener(this);
		myScrollView.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {

			@Override
			public void onScrollBottomListener() {
				// Loads more while page is unknown or the list size plus one differs from
				// totalRecord. Example: with totalRecord 9, loading stops once 8 items are listed.
				if (page == null || recommentGoodsList.size() + 1 != page.totalRecord) {
					myScrollView.loadStart();
					offset = recommentGoodsList.size() + 1;
					if (isRemoveGoods) {
						offset += 1;
					}
					// Clearing the flag makes the reply append to recommentGoodsList instead of
					// replacing it.
					isPullToRefresh = false;
					getRecommetGoodsList(merchantId, false);
				}
			}
		});

		goodsDetailInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goods == null || merchants == null) {
					ToastUtils.show(GroupBuyDetailsActivity.this, "数据异常，请刷新数据");
				} else {
					intent = new Intent(GroupBuyDetailsActivity.this, SecondGoodsDetailsActivity.class);
					intent.putExtra("goods", goods);
					intent.putExtra("merchantNo", goods.merchantNo);
					intent.putExtra("merchantName", merchants.storeName);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		merchantdetailInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (merchants == null) {
					ToastUtils.show(GroupBuyDetailsActivity.this, "数据异常，请刷新数据");
				} else {
					Intent intent = new Intent(GroupBuyDetailsActivity.this, MerchantDetailsActivity.class);
					intent.putExtra("merchantId", merchants.merchantNo + "");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		goods_detail_pingjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goods == null ) {
					ToastUtils.show(GroupBuyDetailsActivity.this, "数据异常，请刷新数据");
				} else {
					intent = new Intent(GroupBuyDetailsActivity.this, AllPingjiaActivity.class);
					intent.putExtra("goodsName", goodsName);
					intent.putExtra("goodsNo", goods.productNo);
					intent.putExtra("pageTotalRecord", sums + "");
					intent.putExtra("merCommentAug", goods.goodsCommentAug);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		// A refresh can start only when the content is scrolled to the top. It resets paging and
		// reloads pictures and details; the new details call updateUI, which asks again for
		// recommendations from offset 1.
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// While this stays true, the pictures and recommendation replies clear their lists
				// before adding.
				isPullToRefresh = true;
				resetParamsToDefault();
				getGoodsPics(false);
				getGoodsDetails(false);
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean active = false;
				// active is the opposite of the stored "active" flag. When that flag is false and
				// a cellsId came in, cellsId is stored and the home screen opens before this
				// screen finishes.
				active = (boolean) PreferencesUtils.getBoolean(GroupBuyDetailsActivity.this, "active") ? false : true;
				if (active && !StringUtils.isEmpty(cellsId)) {
					PreferencesUtils.putString(GroupBuyDetailsActivity.this, "cellsId", cellsId);
					Intent intent = new Intent(GroupBuyDetailsActivity.this, HomeMainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goods != null) {
					// Shares only once details have loaded. The link carries the product and
					// merchant numbers, goodsType=2, the stored cellsId and the current time in
					// milliseconds.
					String imgURL = getResources().getString(R.string.img_list_base_url) + goods.productImg;
					String goodsUrl = CallServices.baseUrl + "goods/fengxiang.xhtml?goodsId=";
					String shareUrl = goodsUrl + goods.productNo + "&merchantNo=" + goods.merchantNo + "&goodsType=2&cellsId="
							+ PreferencesUtils.getString(GroupBuyDetailsActivity.this, "cellsId") + "&timeStamp=" + System.currentTimeMillis();
					new ShareUtil(GroupBuyDetailsActivity.this, goods.productName, goods.productDesc, imgURL, shareUrl).useDefaultShare();
				}
			}
		});
		merchantMobileTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (merchants == null) {
					ToastUtils.show(GroupBuyDetailsActivity.this, "数据异常，请刷新数据");
				} else {
					// ACTION_CALL dials at once instead of opening the dialer, which on Android
					// needs the CALL_PHONE permission.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + merchants.mobile));
					startActivity(intent);
				}
			}
		});

		// position is offset by one because of the header margin view
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items with isGroup "1" reopen this screen for that product; all others open
				// GoodsDetailsActivity with the same three extras.
				if ("1".equals(recommentGoodsList.get(position - 1).isGroup)) {
					intent = new Intent(GroupBuyDetailsActivity.this, GroupBuyDetailsActivity.class);
					intent.putExtra("goodsId", recommentGoodsList.get(position - 1).productNo);
					intent.putExtra("goodsName", recommentGoodsList.get(position - 1).productName);
					intent.putExtra("goodsDesc", recommentGoodsList.get(position - 1).productDesc);
				} else {
					intent = new Intent(GroupBuyDetailsActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("goodsId", recommentGoodsList.get(position - 1).productNo);
					intent.putExtra("goodsName", recommentGoodsList.get(position - 1).productName);
					intent.putExtra("goodsDesc", recommentGoodsList.get(position - 1).productDesc);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends both the pull-to-refresh and the load-more state, and hides the load-more button once
	 * the list size plus one reaches totalRecord.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		myScrollView.loadFinish();
		// Uses the same plus-one count as the load-more check in initEvent.
		if (page != null && recommentGoodsList.size() + 1 >= page.totalRecord) {
			loadMoreBtn.setVisibility(View.GONE);
		}
	}

	private void resetParamsToDefault() {
		offset = 1;
		currage = 2;
	}

	/**
	 * Passes the collected picture list to RecycleViewPagerUtils for the carousel; it runs after
	 * each pictures reply.
	 */
	private void initViewPager() {
		RecycleViewPagerUtils rvputil = new RecycleViewPagerUtils();
		rvputil.initViewPager(this.getBaseContext(), viewPager, goodsPicsList, null);
	}

	/**
	 * Sends goodsId and the stored userId, "" when absent; the reply is handled under
	 * "getGoodsDetails".
	 */
	private void getGoodsDetails(boolean alert) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodsId", goodsId);
		params.addQueryStringParameter("userId", PreferencesUtils.getString(this, "userId", ""));
		try {
			CallServices.getGoodsDetails(this, params, baseHanlder, alert, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is handled under "getGoodsPics", which fills goodsPicsList.
	 */
	private void getGoodsPics(boolean alert) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodsId", goodsId);
		try {
			CallServices.getGoodsPics(this, params, baseHanlder, alert, getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each handler re-posts only from inside its own handleMessage, so removing the pending 9999
	 * messages ends all three countdown chains.
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(9999);
		mMyInnerAdapter.handlerGroupBuy.removeMessages(9999);
		mMyInnerAdapter.handlerXianShi.removeMessages(9999);
		super.onDestroy();
	}


	@Override
	protected void showList(int menuId, int uiType, int listtype) {
		super.showList(menuId, uiType, listtype);
	}

	/**
	 * Dispatches on the method name. code must parse as an int. With data present, code 0 is
	 * handled per method and any other code shows desc. Without data, a non-zero code shows desc,
	 * and code 0 on details means the product is gone, so the screen finishes. The refresh header
	 * is always closed at the end.
	 */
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
					if ("getGoodsDetails".equals(method)) {
						goods = JSON.parseObject(jb.getString("goodsInfo"), Goods.class);
						merchants = JSON.parseObject(jb.getString("merchantInfo"), Merchants.class);
						// The group-buy adapter reads groupBuyVosList directly, so reassigning the
						// field and then notifying is enough.
						groupBuyVosList = JSON.parseArray(jb.getString("groupBuying"), GroupBuyVos.class);
						mGroupBuyAdapter.notifyDataSetChanged();
						updateUI();
						// updateUI has already handled a null goods; this break only skips the
						// statistics below.
						if (goods == null) {
							break;
						}
						sums = goods.goodssums;
						// diffTime changes only when the reply carries serverTime, otherwise the
						// previous offset stays.
						if (goods.serverTime != null) {
							serverTime = goods.serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}

						Map<String, String> map = new HashMap<String, String>();
						// Builds one analytics entry with ID, name, prices and store name; it
						// assumes merchantInfo was present, because merchants.storeName is read
						// without a check.
						map.put("商品统计", "ID:" + goods.productNo + "_" + "商品名称:" + goods.productName + "_" + "市场价:" + goods.sigPrice + "_" + "销售价:"
								+ goods.salePrice + "_" + "商户名称:" + merchants.storeName);
						MobclickAgent.onEvent(GroupBuyDetailsActivity.this, "spdj001", map);

					} else if ("getRecommetGoodsLists".equals(method)) {
						if (isPullToRefresh) {
							recommentGoodsList.clear();
						}
						page = JSON.parseObject(jb.getString("page"), Page.class);
						List<Goods> list = new ArrayList<Goods>();
						// An empty or missing list shows a "no more data" toast and adds nothing.
						if (!StringUtils.isEmpty(jb.getString("list"))) {
							list = JSON.parseArray(jb.getString("list"), Goods.class);
							if (list.size() > 0) {
								// drop the goods currently shown from the recommendations
								for (Iterator<Goods> iterator = list.iterator(); iterator.hasNext();) {
									Goods mGoods = iterator.next();
									if (goods != null && mGoods.productNo.equals(goods.productNo)) {
										isRemoveGoods = true;
										iterator.remove();
									}
								}
							}
							recommentGoodsList.addAll(list);
							mMyInnerAdapter.updateDatas(recommentGoodsList);
							// The recommendation heading is hidden while the list is empty.
							if (recommentGoodsList.size() <= 0) {
								mechantRecommendGoodsTv.setVisibility(View.GONE);
							} else {
								mechantRecommendGoodsTv.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtils.show(this, "无更多数据");
						}

						mMyInnerAdapter.notifyDataSetChanged();
						// Runs for both empty and non-empty pages, so the dialog and the load
						// state always end.
						HttpRequests.stopProgressDialog();
						onRefreshLoadComplete();
					} else if ("getGoodsPics".equals(method)) {
						// Entries with a blank picUrl are skipped and each remaining URL is
						// wrapped in an AdvertData for the carousel. Without a refresh, new
						// pictures are appended to those already listed.
						if (isPullToRefresh) {
							goodsPicsList.clear();
						}
						jb.getString("pics");
						List<GoodsPics> list = JSON.parseArray(jb.getString("pics"), GoodsPics.class);
						for (int i = 0; i < list.size(); i++) {
							if (!StringUtils.isEmpty(list.get(i).picUrl)) {
								AdvertData ad = new AdvertData();
								ad.advertPicUrl = list.get(i).picUrl;
								goodsPicsList.add(ad);
							}
						}
						initViewPager();
					}
					break;
				default:
					ToastUtils.show(this, mBaseData.desc);
					HttpRequests.stopProgressDialog();
					break;
				}
			} else if (code != 0) {
				HttpRequests.stopProgressDialog();
				ToastUtils.show(this, mBaseData.desc);
			} else if ("getGoodsDetails".equals(method)) {
				HttpRequests.stopProgressDialog();
				ToastUtils.show(this, "该商品已下架!");
				finish();
			}
		}
		mPtrFrameLayout.refreshComplete();
	}

	/**
	 * Holds the two text views of one price-tier row, stored as the row view's tag.
	 */
	private static class GroupBuyViewHolder {
		TextView numTv;
		TextView priceTv;
	}

	/**
	 * Lists the price tiers from groupBuyVosList, where each row shows a minimum quantity and a
	 * price. A null list counts as empty.
	 */
	private class GroupBuyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupBuyVosList == null ? 0 : groupBuyVosList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupBuyVosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupBuyViewHolder h;
			// A recycled view is reused only when it carries a holder tag; otherwise a new row is
			// inflated.
			if (convertView != null && convertView.getTag() != null) {
				h = (GroupBuyViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.groupbuy_vos_item, null);
				h = new GroupBuyViewHolder();
				h.numTv = (TextView) convertView.findViewById(R.id.vosTextViewNum);
				h.priceTv = (TextView) convertView.findViewById(R.id.vosTextViewPrice);
				convertView.setTag(h);
			}

			GroupBuyVos mGroupBuyVos = (GroupBuyVos) groupBuyVosList.get(position);
			h.numTv.setText("" + mGroupBuyVos.minAmount + "");
			// salePrice is in cents, so 2500 becomes 25.0 before Util.convert formats it.
			h.priceTv.setText(Util.convert(Float.valueOf(mGroupBuyVos.salePrice / 100.0f)) + "元");
			return convertView;
		}
	}

	/**
	 * Views of a group-buy recommendation row: image, title, up to two price tiers, bought count
	 * and countdown.
	 */
	private static class GroupViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView bzjPriceTv;
		TextView bzjPriceTv1;
		TextView daojishiTv;
		TextView daojishitipTv;
		TextView groupbuyNumTv;
		TextView groupbuyNum1Tv;
		TextView groupbuyNum2Tv;
	}

	/**
	 * Views of a normal recommendation row: image, title, prices, sold count and a limited-time
	 * countdown.
	 */
	private static class InnerViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView vipPriceTv;
		TextView realPriceTv;
		TextView totalSaleNumTv;
		View goods_devider;
		TextView daojishiTv;
		TextView daojishitipTv;
	}

	/**
	 * Shows recommended goods with two row layouts. h, g and mGoods keep the holders and item
	 * bound most recently, and handlerXianShi works on those. Each bind restarts the tick chain of
	 * its row type.
	 */
	private class MyInnerAdapter extends BaseAdapter {
		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_GROUPBUY = 1;
		private static final int TYPE_COUNT = 2;
		Goods mGoods = null;
		private int currentType;
		private List<Goods> mGoodsList;
		InnerViewHolder h = null;
		GroupViewHolder g = null;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		/**
		 * Replaces only the reference; the activity passes the same recommentGoodsList it already
		 * holds.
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
			return position;
		}

		/**
		 * isGroup "1" picks the group-buy layout; any other value, including null, picks the
		 * normal one.
		 */
		@Override
		public int getItemViewType(int position) {
			return "1".equals(mGoodsList.get(position).isGroup) ? TYPE_GROUPBUY : "0".equals(mGoodsList.get(position).isGroup) ? TYPE_NORMAL : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			// Two types make ListView recycle each layout only into rows of the same type, so the
			// holder casts in getView match.
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			currentType = getItemViewType(position);
			if (currentType == TYPE_GROUPBUY) {
				if (convertView != null && convertView.getTag() != null) {
					g = (GroupViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.groupbuy_item, null);
					g = new GroupViewHolder();
					g.goodsImg = (ImageView) convertView.findViewById(R.id.groupbuy_goods_img);
					g.titleTv = (TextView) convertView.findViewById(R.id.groupbuy_goods_title);
					g.bzjPriceTv1 = (TextView) convertView.findViewById(R.id.groupbuy_bzj_price_tv1);
					g.bzjPriceTv = (TextView) convertView.findViewById(R.id.groupbuy_bzj_price_tv);
					g.daojishiTv = (TextView) convertView.findViewById(R.id.groupbuy_daojishi);
					g.daojishitipTv = (TextView) convertView.findViewById(R.id.groupbuy_daojishi_tip);
					g.groupbuyNumTv = (TextView) convertView.findViewById(R.id.groupbuy_num_tv);
					g.groupbuyNum1Tv = (TextView) convertView.findViewById(R.id.groupbuy_num1_tv);
					g.groupbuyNum2Tv = (TextView) convertView.findViewById(R.id.groupbuy_num2_tv);
					convertView.setTag(g);
				}
				mGoods = mGoodsList.get(position);

				List<GroupBuyVos> gList = mGoods.groupBuying;
				if (mGoodsList.size() > 0) {
					ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mGoods.productImg, g.goodsImg, options);
				}

				g.titleTv.setText(mGoods.productName);
				// Up to two tiers are shown, and the first and second text pairs are filled only
				// when those tiers exist. Rows with fewer tiers show the missing tier's texts empty.
				if (gList != null && gList.size() >= 1) {
					g.groupbuyNumTv.setText("起团量：" + gList.get(0).minAmount);
					g.bzjPriceTv.setText(Html.fromHtml("团购价：" + "<font color='#FF0000'>" + Util.convert(Float.valueOf(gList.get(0).salePrice / 100.0f)) + "元</font>"));
				} else {
					g.groupbuyNumTv.setText("");
					g.bzjPriceTv.setText("");
				}
				if (gList != null && gList.size() >= 2) {
					g.groupbuyNum1Tv.setText("起团量：" + gList.get(1).minAmount);
					g.bzjPriceTv1.setText(Html.fromHtml("团购价：" + "<font color='#FF0000'>" + Util.convert(Float.valueOf(gList.get(1).salePrice / 100.0f)) + "元</font>"));
				} else {
					g.groupbuyNum1Tv.setText("");
					g.bzjPriceTv1.setText("");
				}
				g.groupbuyNum2Tv.setText("已团量：" + (StringUtils.isEmpty(mGoods.alreadyGroup) ? "0" : mGoods.alreadyGroup));

				// Group-buy rows need non-null group dates in the same pattern as df.
				startTimeGroup = mGoods.groupValidDate.toString();
				endTimeGroup = mGoods.groupInvalidDate.toString();
				long currentDiff = 0;
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeGroup);
					Date d2 = df.parse(endTimeGroup);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();

					// Here the start is exclusive, so a cTime exactly equal to startMillis hides
					// the countdown, while updateUI already treats that moment as started.
					if (cTime < startMillis && "1".equals(mGoods.isGroup)) {
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
					} else if (startMillis < cTime && cTime < endMillis && "1".equals(mGoods.isGroup)) {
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

				// When the countdown is hidden, currentDiff stays 0 and the hidden view gets
				// 0天00:00:00.
				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				g.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				System.out.println(" Time   ---> " + days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds) + "");
				// The single handlerGroupBuy tick then notifies the adapter every second, which
				// rebinds the rows and recomputes each countdown.
				handlerGroupBuy.removeMessages(9999);
				handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);

			} else if (currentType == TYPE_NORMAL) {
				if (convertView != null && convertView.getTag() != null) {
					h = (InnerViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.goods_item, null);
					h = new InnerViewHolder();
					h.goodsImg = (ImageView) convertView.findViewById(R.id.hui_goods_img);
					h.titleTv = (TextView) convertView.findViewById(R.id.hui_goods_title);
					h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
					h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
					h.totalSaleNumTv = (TextView) convertView.findViewById(R.id.hui_total_sale_num);
					h.goods_devider = convertView.findViewById(R.id.goods_item_divider);
					h.daojishiTv = (TextView) convertView.findViewById(R.id.hui_daojishi);
					h.daojishitipTv = (TextView) convertView.findViewById(R.id.hui_daojishi_tip);
					convertView.setTag(h);
				}
				mGoods = mGoodsList.get(position);
				// The struck-through market price is shown only when the sale price is lower.
				if (mGoods.salePrice < mGoods.marketPrice) {
					h.realPriceTv.setVisibility(View.VISIBLE);
				} else {
					h.realPriceTv.setVisibility(View.GONE);
				}
				if (mGoodsList.size() > 0) {
					// Normal rows ask for the image with w=220&h=164 query parameters.
					ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mGoods.productImg + "?w=220&h=164",
							h.goodsImg, options);
				}
				h.titleTv.setText(mGoods.productName);
				h.vipPriceTv.setText(Util.convert(Double.valueOf(mGoods.salePrice)) + "元");
				h.realPriceTv.setText(Util.convert(Double.valueOf(mGoods.marketPrice)) + "元");
				h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				h.totalSaleNumTv.setText("已售" + mGoods.salesVolume);
				long currentDiff = 0;
				// Normal rows count down only when purchase is "1", using validDate/invalidDate
				// instead of the group dates.
				startTimeXianShi = mGoods.validDate.toString();
				endTimeXianShi = mGoods.invalidDate.toString();
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeXianShi);
					Date d2 = df.parse(endTimeXianShi);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();

					if (cTime < startMillis && "1".equals(mGoods.purchase)) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
					} else if (startMillis < cTime && cTime < endMillis && "1".equals(mGoods.purchase)) {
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

				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				handlerXianShi.removeMessages(9999);
				handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
			}
			return convertView;
		}

		/**
		 * Each tick rebinds every visible row by notifying the adapter, then posts the next tick.
		 */
		public Handler handlerGroupBuy = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9999:
					mMyInnerAdapter.notifyDataSetChanged();
					handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
					break;
				}
			}
		};
		/**
		 * Recomputes the countdown of the normal row bound most recently, using startTimeXianShi,
		 * h and mGoods, then notifies the adapter so all rows rebind. Only getView posts the first
		 * message, so those fields are set before it runs.
		 */
		public Handler handlerXianShi = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9999:
					long currentDiff = 0;
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = null;
					Date d2 = null;
					try {
						d1 = df.parse(startTimeXianShi);
						d2 = df.parse(endTimeXianShi);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					// Unlike the bind in getView, this check treats cTime equal to startMillis as
					// started.
					if (cTime < startMillis && "1".equals(mGoods.purchase)) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						currentDiff = startMillis - cTime;
						h.daojishitipTv.setText("离开抢:");
					} else if (startMillis <= cTime && cTime < endMillis && "1".equals(mGoods.purchase)) {
						currentDiff = endMillis - cTime;
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离结束:");
					} else {
						h.daojishiTv.setVisibility(View.GONE);
						h.daojishitipTv.setVisibility(View.GONE);
					}

					days = currentDiff / (1000 * 60 * 60 * 24);
					hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
					hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
					h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
					mMyInnerAdapter.notifyDataSetChanged();
					handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
					break;
				}
			}
		};
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	/**
	 * Ends the refresh and load-more states so neither spinner stays up after a failed request.
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
		switch (arg1) {
		case 200:
			if (!arg0.toString().equals(SHARE_MEDIA.WEIXIN) && arg0.toString().equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			}
			break;
		default:
			if (arg0.toString().equals(SHARE_MEDIA.WEIXIN) || !arg0.toString().equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			}
			break;
		}

	}

	/**
	 * Sets the text and image that mController will share and removes SINA and TENCENT from its
	 * platform list.
	 */
	private void share(String content, String url) {
		mController.setShareContent(content);
		mController.setShareMedia(new UMImage(this, url));

		mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
	}

	/**
	 * Fraction from 0 to 1 of the carousel height scrolled past, turned into the title bar alpha.
	 */
	float deta;

	/**
	 * Example: a 400 px pager and a 200 px scroll give 0.5 and alpha (int)127.5 = 127. With a
	 * pager height of 0, a positive scroll gives Infinity, clamped to 1, and a scroll of 0 gives
	 * NaN, which casts to alpha 0.
	 */
	@Override
	public void onScroll(int l) {
		int height = viewPager.getHeight();
		l = l < 0 ? 0 : l;
		deta = (float) l * 1f / (float) height;
		deta = deta > 1f ? 1f : deta;
		// The delayed runnable reads deta when it runs, so it applies the latest scroll fraction.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				titleBar.getBackground().setAlpha((int) (deta * 255));
			}
		}, 10);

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

	@Override
	protected void onRestart() {
		super.onRestart();
		// The tick restarts only when details and a start time exist, the same conditions under
		// which updateUI starts it.
		if (goods != null && startTime != null) {
			handler.removeMessages(9999);
			handler.sendEmptyMessageDelayed(9999, 1000);
		}
	}

	// Refreshes the group-buy countdown once per second
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				long currentDiff = 0;
				// diffTime is read again on every tick, so an offset updated by a later details
				// reply takes effect within a second.
				cTime = System.currentTimeMillis() - diffTime;
				Date d1 = null;
				Date d2 = null;

				try {
					d1 = df.parse(startTime);
					d2 = df.parse(endTime);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// This needs startTime, endTime and goods to be set; updateUI only posts this
				// message after its goods and date check passes, and onRestart checks the same.
				startMillis = d1.getTime();
				endMillis = d2.getTime();
				if (cTime < startMillis && goods.productTag.contains("3")) {
					saleVolumeTv.setVisibility(View.VISIBLE);
					goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
					currentDiff = startMillis - cTime;
					goodsDaoJiShiTipTv.setText("离开抢:");
				} else if (startMillis <= cTime && cTime < endMillis && goods.productTag.contains("3")) {
					currentDiff = endMillis - cTime;
					goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
					saleVolumeTv.setVisibility(View.VISIBLE);
					goodsDaoJiShiTipTv.setText("离结束:");
				} else {
					saleVolumeTv.setVisibility(View.GONE);
					goodsDaoJiShiTipTv.setVisibility(View.GONE);
				}
				// Turns the buy button red as soon as the corrected time reaches the start, even
				// while the screen stays open.
				if (startMillis <= cTime) {
					goods_buy_btn.setBackgroundResource(R.color.Red);
				} else {
					goods_buy_btn.setBackgroundResource(R.color.gray);
				}

				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60) + days * 24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

				saleVolumeTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				// Also rebinds the recommendation rows, so their countdowns move with this one.
				mMyInnerAdapter.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(9999, 1000);
				break;
			default:
				break;
			}
		}
	};

}
