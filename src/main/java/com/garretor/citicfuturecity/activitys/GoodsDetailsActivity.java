/*
 * Shows one product's detail page. The product id comes from the launching intent, and three
 * requests follow: the product details, its pictures, and a paged list of the same merchant's
 * recommended products. successCallBack receives every reply and picks a branch by method name.
 * Details fill the price, rating, tag and merchant views through updateUI, which then requests
 * recommendations and starts a one-second countdown driven by `handler` with message 9999. Every
 * countdown uses device time minus diffTime, an offset derived from the server time in the details
 * reply. The inner adapter shows recommended rows with their own countdowns and shares outer
 * fields such as cTime, days, hours, g and h.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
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
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils.ShoppingCartCountHandler;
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
 * Receives scroll positions from MyScrollView to fade in the title bar, and share completion
 * callbacks as an SnsPostListener.
 */
public class GoodsDetailsActivity extends BaseActivity implements SocializeListeners.SnsPostListener, MyScrollView.OnScrollListener {
	private ListView lv;
	private PtrFrameLayout mPtrFrameLayout;
	private MyScrollView myScrollView;
	private RelativeLayout titleBar;
	private LinearLayout goodsTag0LL, goodsTag1LL, goodsTag2LL;
	private TextView goodsNameTv, goodsDescTv, saleVolumeTv, goodsDaoJiShiTipTv, merchantAddrTv, merchantNameTv, salePriceTv, marketPriceTv, goodsCommentAugTv, goodsCommentNumTv,
			goodsDetailInfo, goods_detail_pingjia, merchantdetailInfo, mechantRecommendGoodsTv;
	private TextView merchantMobileTv;
	private RatingBar goodsCommentRtb;
	private Button goods_shopping_cart_btn, goods_buy_btn, loadMoreBtn;
	private ChildViewPager viewPager;
	private PopupWindow popupWindow;
	/**
	 * Images for the top pager. Each pictures reply clears and refills this list, keeping only
	 * entries with a non-empty picUrl.
	 */
	private List<AdvertData> goodsPicsList = new ArrayList<AdvertData>();
	/**
	 * Shared by reference with mMyInnerAdapter. Because the list view has a header view at
	 * position 0, list index equals adapter position minus one in the click handler.
	 */
	private List<Goods> recommentGoodsList;
	/**
	 * goodsId is read from the intent extra "goodsId" and sent as the query parameter for both the
	 * details and the pictures requests; cellsId is used by the back button.
	 */
	private String goodsId, goodsName, cellsId, startTime, endTime, serverTime;
	private String times;
	/**
	 * startMillis and endMillis hold the main product's sale window, parsed from validDate and
	 * invalidDate. diffTime is the offset subtracted from device time, taken from mTimeDiff.
	 * merchantId is merchants.merchantNo, used for paging recommendations.
	 */
	private long startMillis, endMillis, diffTime, merchantId;
	/**
	 * Server-corrected current time. updateUI, `handler`, and the adapter's getView and handlers
	 * all overwrite it, so the purchase buttons compare against whichever of these wrote it last.
	 */
	private long cTime;
	/**
	 * Milliseconds left on the main product's countdown, either until start or until end.
	 */
	private long currentDiff = 0;
	/**
	 * Scratch fields shared by every countdown calculation in this class and the adapter. hours1
	 * is the total hour count including whole days, while hours is only the remainder after whole
	 * days.
	 */
	long days;
	long hours;
	long hours1;
	long minutes;
	long seconds;
	/**
	 * Every date string from the server must match "yyyy-MM-dd HH:mm:ss", or parse throws
	 * ParseException.
	 */
	SimpleDateFormat df;
	/**
	 * Comment total from goods.goodssums, passed to the reviews screen as "pageTotalRecord".
	 */
	int sums;
	UMSocialService mController;
	private MyInnerAdapter mMyInnerAdapter;
	private Intent intent;
	int currage = 2;
	/**
	 * Reused for every recommendation request; getRecommetGoodsList clears it before filling it.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	// 初始化option
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default).showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Recommendations are requested three at a time. offset is one-based, starts at 1, and later
	 * is derived from how many items are already held.
	 */
	private String pageSize = "3";
	private int offset = 1;
	/**
	 * Becomes true once the current product appears in a recommendation page and is dropped from
	 * it. Nothing in this class resets it, so every later load-more offset is shifted by one.
	 */
	private boolean isRemoveGoods = false;
	/**
	 * True after a pull-to-refresh, so the next recommendation reply replaces the list instead of
	 * appending to it; load-more sets it back to false.
	 */
	private boolean isPullToRefresh = false;
	private Merchants merchants;
	/**
	 * These four hold the date strings of the most recently bound group-buy row and the most
	 * recently bound normal row. The adapter's two handlers parse them on each tick.
	 */
	private String endTimeGroup;
	private String startTimeGroup;
	private String startTimeXianShi;
	private String endTimeXianShi;
	private Goods goods;
	/**
	 * Turns the server time from the details reply into diffTime.
	 */
	TimeDiff mTimeDiff;
	/**
	 * Paging info from the latest recommendation reply. Its totalRecord is compared with the list
	 * size plus one to decide whether more pages exist.
	 */
	Page page;

	/**
	 * The formatter must exist before any reply arrives. The views must be bound by initView
	 * before initEvent attaches listeners to them. After that, the pictures and details requests
	 * are sent; only the details request shows a loading dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setContentView(R.layout.activity_goods_details);
		initTitleView();
		mTimeDiff = new TimeDiff();
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		mTimeDiff = new TimeDiff();
		// The title text and the goodsName extra differ: goodsName is only forwarded to the
		// reviews screen.
		goodsId = getIntent().getStringExtra("goodsId");
		goodsName = getIntent().getStringExtra("goodsName");
		times = getIntent().getStringExtra("times");
		cellsId = getIntent().getStringExtra("cellsId");
		recommentGoodsList = new ArrayList<Goods>();
		initView();
		initEvent();
		getGoodsPics(false);
		getGoodsDetails(true);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		saleVolumeTv.setVisibility(View.GONE);//获取到正确的current确定显示。
	}

	private void initView() {
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		lv = (ListView) findViewById(R.id.recommend_goods_lsit);
		// The refresh header stays visible for at least 1000 ms, even when the reply comes sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		// 为listview头部添加一个空的视图
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
		// Because of this zero-height header, every adapter position is offset by one in
		// onItemClick.
		lv.addHeaderView(headerMarginView);

		myScrollView = (MyScrollView) findViewById(R.id.goods_details_sv);
		titleBar = (RelativeLayout) findViewById(R.id.linearLayouTtitleBar);
		titleBar.setBackgroundResource(R.drawable.title_bg);
		// The title bar starts fully transparent, and onScroll raises its alpha as the page
		// scrolls.
		titleBar.getBackground().setAlpha(0);
		// The adapter receives the same list instance, so adding to recommentGoodsList changes
		// what the adapter sees.
		mMyInnerAdapter = new MyInnerAdapter(recommentGoodsList);
		lv.setAdapter(mMyInnerAdapter);
		mechantRecommendGoodsTv = (TextView) findViewById(R.id.mechantRecommendGoodsTv);
		goodsTag0LL = (LinearLayout) findViewById(R.id.goods_paytype0_ll);
		goodsTag1LL = (LinearLayout) findViewById(R.id.goods_paytype1_ll);
		goodsTag2LL = (LinearLayout) findViewById(R.id.goods_paytype2_ll);
		goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		goodsDescTv = (TextView) findViewById(R.id.goods_desc_tv);
		merchantMobileTv = (TextView) findViewById(R.id.goods_merchant_mobile_tv);
		goodsCommentAugTv = (TextView) findViewById(R.id.goods_commentaug_tv);
		goodsCommentRtb = (RatingBar) findViewById(R.id.goods_comment_ratingbar);
		goodsCommentNumTv = (TextView) findViewById(R.id.goods_commentnum_tv);
		merchantAddrTv = (TextView) findViewById(R.id.goods_merchant_addr_tv);
		merchantNameTv = (TextView) findViewById(R.id.goods_merchant_name_tv);

		salePriceTv = (TextView) findViewById(R.id.goods_sales_price_tv);
		marketPriceTv = (TextView) findViewById(R.id.goods_market_price_tv);
		// The market price is always drawn struck through; updateUI decides whether it is visible
		// at all.
		marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		saleVolumeTv = (TextView) findViewById(R.id.goods_sales_volume_tv);
		goodsDaoJiShiTipTv = (TextView) findViewById(R.id.goods_daojishi_tip_tv);
		goods_shopping_cart_btn = (Button) findViewById(R.id.goods_shopping_cart_btn);
		goods_buy_btn = (Button) findViewById(R.id.goods_buy_btn);
		goods_detail_pingjia = (TextView) findViewById(R.id.goods_detail_pingjia);
		goodsDetailInfo = (TextView) findViewById(R.id.goods_detail_info);
		merchantdetailInfo = (TextView) findViewById(R.id.merchant_detail_info);
		loadMoreBtn = (Button) findViewById(R.id.load_more_btn);
		viewPager = (ChildViewPager) findViewById(R.id.viewPager_menu);
	}

	/**
	 * Runs the base title setup, then sets the title text and icons. rightBtn becomes the share
	 * button, and rightBtnOne opens the shopping cart with an analytics event.
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("商品详情");
		leftBtn.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_back));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_share));
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GoodsDetailsActivity.this, "yhzx002");
				Intent i = new Intent(getBaseContext(), ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	/**
	 * Fills the views from goods and merchants, and either one may be null. It is called from the
	 * details reply, and for each reply it starts a recommendation request with the current
	 * offset.
	 */
	private void updateUI() {
		if (goods != null) {
			// The struck-through market price is shown only when the product is discounted. For
			// example, a sale price of 80 against a market price of 100 shows it, while 100
			// against 100 hides it.
			if (goods.salePrice < goods.marketPrice) {
				marketPriceTv.setVisibility(View.VISIBLE);
			} else {
				marketPriceTv.setVisibility(View.INVISIBLE);
			}
			goodsNameTv.setText(goods.productName);
			goodsDescTv.setText(goods.productDesc);
			salePriceTv.setText(Util.convert(goods.salePrice) + "元");
			marketPriceTv.setText(Util.convert(goods.marketPrice) + "元");
			// The average rating is rounded half-up to one decimal, so "4.25" is displayed as 4.3.
			// The rating bar below takes the unrounded value.
			BigDecimal bd = new BigDecimal(goods.goodsCommentAug).setScale(1, BigDecimal.ROUND_HALF_UP);
			// With no stock, both purchase buttons turn gray. The countdown block further down
			// sets the colors again whenever parsing succeeds, which replaces this choice.
			if (goods.storeNum == 0) {
				goods_buy_btn.setBackgroundResource(R.color.gray);
				goods_shopping_cart_btn.setBackgroundResource(R.color.gray);
			} else {
				goods_buy_btn.setBackgroundResource(R.color.Red);
				goods_shopping_cart_btn.setBackgroundColor(Color.parseColor("#FF6600"));
			}
			goodsCommentAugTv.setText("" + bd);
			goodsCommentRtb.setRating(Float.parseFloat(goods.goodsCommentAug));
			goodsCommentNumTv.setText("" + goods.goodssums);
			if (goods.productTag.contains("2")) {
				goodsTag2LL.setVisibility(View.VISIBLE); 
			}
			// Delivery tags: logistics "0" shows tag 0; "1" or "2" show tag 1; any other value
			// shows both tags.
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
			// Tag "3" hides the add-to-cart button, leaving only direct purchase.
			if (goods.productTag.contains("3")) {
				goods_shopping_cart_btn.setVisibility(View.GONE);
			} else {
				goods_shopping_cart_btn.setVisibility(View.VISIBLE);
			}
		}
		if (merchants != null) {
			merchantNameTv.setText(merchants.storeName);
			merchantMobileTv.setText(merchants.mobile + "(点击可直接拨打)");
			merchantAddrTv.setText(merchants.merchantAddr);
			merchantId = merchants.merchantNo;
			// The recommendation request is triggered here rather than in onCreate, because it
			// needs the merchant number from the details reply.
			getRecommetGoodsList(merchantId, false);
		}
		
		// Without goods there are no sale dates, so the countdown below is not started.
		if (goods == null) {
			return;
		}
		startTime = goods.validDate.toString();
		endTime = goods.invalidDate.toString();
		try {
			// This uses whatever diffTime holds at this moment. On the first details reply that is
			// still 0, because successCallBack updates diffTime only after calling updateUI.
			cTime = System.currentTimeMillis() - diffTime;
			Date d1 = df.parse(startTime);
			Date d2 = df.parse(endTime);
			startMillis = d1.getTime();
			endMillis = d2.getTime();
			// The cases are checked in order. Before the start with tag "2", the countdown runs to
			// the start. Inside [start, end) with tag "2", it runs to the end. Otherwise both
			// countdown views are hidden. For example, with a start of 10:00:00 and cTime of
			// 09:58:30, currentDiff is 90000 ms and the tip reads "离开抢:".
			if (cTime < startMillis && goods.productTag.contains("2")) {
				saleVolumeTv.setVisibility(View.VISIBLE);
				goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
				currentDiff = startMillis - cTime;
				goodsDaoJiShiTipTv.setText("离开抢:");
			} else if (startMillis <= cTime && cTime < endMillis && goods.productTag.contains("2")) {
				currentDiff = endMillis - cTime;
				goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
				saleVolumeTv.setVisibility(View.VISIBLE);
				goodsDaoJiShiTipTv.setText("离结束:");
			} else {
				saleVolumeTv.setVisibility(View.GONE);
				goodsDaoJiShiTipTv.setVisibility(View.GONE);
			}

			// Before a tagged product's start, both buttons are gray; in every other case they are
			// red with an orange cart button.
			if (cTime < startMillis && goods.productTag.contains("2")) {
				goods_buy_btn.setBackgroundResource(R.color.gray);
				goods_shopping_cart_btn.setBackgroundResource(R.color.gray);
			} else {
				goods_buy_btn.setBackgroundResource(R.color.Red);
				goods_shopping_cart_btn.setBackgroundColor(Color.parseColor("#FF6600"));
			}
		} catch (Exception e) {
		}

		// Splits currentDiff into days, hours, minutes and seconds using integer division. For
		// example, 90061000 ms gives 1 day, then a remainder of 3661000 gives 1 hour, 1 minute and
		// 1 second, shown as "1天01:01:01".
		days = currentDiff / (1000 * 60 * 60 * 24);
		hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
		hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
		minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
		seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
		saleVolumeTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
		// Clearing the pending tick first keeps a single 9999 message queued, even when updateUI
		// runs again after a pull-to-refresh.
		handler.removeMessages(9999);
		handler.sendEmptyMessageDelayed(9999, 1000);
	}

	/**
	 * Pads to two digits for the clock display: 7 becomes "07" and 42 stays "42". Negative values
	 * show as "00" instead of a minus sign.
	 */
	private String convert(long value) {
		String temp;
		if (value < 0) {
			temp = "00";
		} else if (value < 10) {
			temp = "0" + value;
		} else {
			temp = "" + value;
		}
		return temp;
	}

	/**
	 * Sends merchantNo, offset and pagesize as strings. The reply comes back to successCallBack
	 * under "getRecommetGoodsLists". alert and the message text are passed straight to
	 * CallServices.
	 */
	private void getRecommetGoodsList(long merchantId, boolean alert) {
		paramsMap.clear();
		paramsMap.put("merchantNo", "" + merchantId);// 获取推荐商品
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

	/**
	 * Wires all click, scroll, refresh and list listeners. This must run after initView, since
	 * each listener is attached to a view initView has bound.
	 */
	private void initEvent() {
		goods_shopping_cart_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons require the corrected time to have reached the sale start (startMillis).
				// Before goods details arrive, startMillis and cTime are both 0, so this check passes and
				// the goods null check decides.
				if (startMillis <= cTime) {
					if (goods != null) {
						// Checks run in order: sold out first, then a saved userId; only a
						// logged-in user with stock reaches the add-to-cart screen.
						if (goods.storeNum == 0) {
							ToastUtils.show(GoodsDetailsActivity.this, "你来晚了一点点,该商品已卖完啦!");
						} else if (StringUtils.isEmpty(PreferencesUtils.getString(getBaseContext(), "userId"))) {
							intent = new Intent(getBaseContext(), LoginActivity.class);
							intent.putExtra("isNotFirst", false);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent intent = new Intent(getBaseContext(), ShoppingCartAddActivity.class);
							intent.putExtra("goods", goods);
							intent.putExtra("merchantName", merchants.storeName);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
						}
					}
				} else {
					ToastUtils.show(getBaseContext(), "限时抢购还未开始");
				}

			}
		});
		goods_buy_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same order of checks as the cart button, but opens the order screen,
				// tagging the source with buyType "GoodsDetailsActivity".
				if (startMillis <= cTime) {
					if (goods != null) {
						if (goods.storeNum == 0) {
							ToastUtils.show(GoodsDetailsActivity.this, "你来晚了一点点,该商品已卖完啦!");
						} else if (StringUtils.isEmpty(PreferencesUtils.getString(GoodsDetailsActivity.this, "userId"))) {
							intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
							intent.putExtra("isNotFirst", false);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							intent = new Intent(GoodsDetailsActivity.this, OrderGoodsActivity.class);
							if (goods != null) {
								intent.putExtra("goods", goods);
								intent.putExtra("buyType", "GoodsDetailsActivity");
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				} else {
					ToastUtils.show(getBaseContext(), "限时抢购还未开始");
				}
			}
		});

		// Scroll positions go to onScroll for the title bar fade.
		myScrollView.setOnScrollListener(this);

		myScrollView.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
			@Override
			public void onScrollBottomListener() {
				// Load-more stops when list size plus one equals totalRecord. For example, with
				// totalRecord 7, holding 6 items sends no request. With 6 items held, offset
				// becomes 7, or 8 if the current product was dropped from an earlier page.
				if (page == null || (recommentGoodsList.size() + 1) != page.totalRecord) {
					myScrollView.loadStart();
					isPullToRefresh = false;
					offset = recommentGoodsList.size() + 1;
					if (isRemoveGoods) {
						offset++;
					}
					getRecommetGoodsList(merchantId, false);
				}
			}
		});

		goodsDetailInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(GoodsDetailsActivity.this, SecondGoodsDetailsActivity.class);
				// Opens the second details screen only when both the product and its merchant have
				// arrived.
				if (goods != null && merchants != null) {
					intent.putExtra("goods", goods);
					intent.putExtra("merchantName", merchants.storeName);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		merchantdetailInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetailsActivity.this, MerchantDetailsActivity.class);
				if (merchants != null) {
					intent.putExtra("merchantId", "" + merchants.merchantNo);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		goods_detail_pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(GoodsDetailsActivity.this, AllPingjiaActivity.class);
				if (goods != null) {
					intent.putExtra("goodsName", goodsName);
					intent.putExtra("goodsNo", goods.productNo);
					// sums is passed as a string because the extra is read as "pageTotalRecord".
					intent.putExtra("pageTotalRecord", sums + "");
					intent.putExtra("merCommentAug", goods.goodsCommentAug);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

		});

		// Pull-down is allowed only when the content can be pulled, as judged by the default
		// check. The refresh resets paging to offset 1 and reloads details without a dialog. The
		// details reply then calls updateUI, which requests recommendations, and that reply
		// replaces the list because isPullToRefresh is true.
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Posting with zero delay runs the reload on a later pass of the message loop, not
				// inside the refresh callback.
				mPtrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						isPullToRefresh = true;
						resetParamsToDefault();
						getGoodsDetails(false);
					}
				}, 0);
			}
		});

		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the "active" preference is false and a cellsId was passed in, the cellsId
				// is saved and the home screen is opened before this screen finishes.
				boolean isActived = PreferencesUtils.getBoolean(GoodsDetailsActivity.this, "active");
				if (!isActived && !StringUtils.isEmpty(cellsId)) {
					PreferencesUtils.putString(GoodsDetailsActivity.this, "cellsId", cellsId);
					Intent intent = new Intent(GoodsDetailsActivity.this, HomeMainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goods != null) {
					// The share link carries the product and merchant numbers, the saved cellsId,
					// goodsType 1 and the current time in milliseconds.
					String imgURL = getResources().getString(R.string.img_list_base_url) + goods.productImg;
					String goodsUrl = CallServices.baseUrl + "goods/fengxiang.xhtml?goodsId=";
					String shareUrl = goodsUrl + goods.productNo + "&merchantNo=" + goods.merchantNo + "&goodsType=1&cellsId=" + PreferencesUtils.getString(GoodsDetailsActivity.this, "cellsId") + "&timeStamp=" + System.currentTimeMillis();
					ShareUtil shareUtil = new ShareUtil(GoodsDetailsActivity.this, goods.productName, goods.productDesc, imgURL, shareUrl);
					shareUtil.useDefaultShare(); 
				}

			}
		});
		merchantMobileTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + merchants.mobile));
				startActivity(intent);
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the header view. Rows with isGroup "1" open the group-buy
				// details screen; all other rows open another instance of this screen for that
				// product.
				if ("1".equals(recommentGoodsList.get(position - 1).isGroup)) {
					intent = new Intent(GoodsDetailsActivity.this, GroupBuyDetailsActivity.class);
					intent.putExtra("goodsId", recommentGoodsList.get(position - 1).productNo);
					intent.putExtra("goodsName", recommentGoodsList.get(position - 1).productName);
					intent.putExtra("goodsDesc", recommentGoodsList.get(position - 1).productDesc);
				} else {
					intent = new Intent(GoodsDetailsActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("goodsId", recommentGoodsList.get(position - 1).productNo);
					intent.putExtra("goodsName", recommentGoodsList.get(position - 1).productName);
					intent.putExtra("goodsDesc", recommentGoodsList.get(position - 1).productDesc);
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Removes pending ticks from all three countdown handlers. Each handler re-posts itself every
	 * second, so without this the ticks would keep running after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(9999);
		mMyInnerAdapter.handlerGroupBuy.removeMessages(9999);
		mMyInnerAdapter.handlerXianShi.removeMessages(9999);
		super.onDestroy();
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators, and hides the load-more button once
	 * every record has been loaded.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		myScrollView.loadFinish();
		if (page != null) {
			if (recommentGoodsList.size() + 1 == page.totalRecord) {
				loadMoreBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns paging to the first page for a pull-to-refresh.
	 */
	private void resetParamsToDefault() {
		offset = 1;
		currage = 2;
	}

	/**
	 * Builds the looping image pager from goodsPicsList; the pictures reply calls this after
	 * refilling the list.
	 */
	private void initViewPager() {
		RecycleViewPagerUtils recycleViewPagerUtils = new RecycleViewPagerUtils();
		recycleViewPagerUtils.initViewPager(getBaseContext(), viewPager, goodsPicsList, null);
	}

	/**
	 * The reply is handled in successCallBack under "getGoodsDetails". Encoding and
	 * missing-resource errors are printed and no request is made.
	 */
	private void getGoodsDetails(boolean alert) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodsId", goodsId);
		try {
			CallServices.getGoodsDetails(this, params, baseHanlder, alert, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is handled in successCallBack under "getGoodsPics", and the loading text comes
	 * from R.string.loading_tip.
	 */
	private void getGoodsPics(boolean alert) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodsId", goodsId);
		try {
			CallServices.getGoodsPics(this, params, baseHanlder, alert, getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// A single callback serves all three requests, and the method name chooses the branch. A
		// null data payload on a successful details reply is treated as a delisted product, so the
		// page closes.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// code must be a numeric string, or parseInt throws before any branch runs.
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				// data is converted back to text and parsed again, so each reply's fields can be
				// read by name.
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());

				switch (code) {
				case 0:
					if ("getGoodsDetails".equals(method)) {
						goods = JSON.parseObject(jb.getString("goodsInfo"), Goods.class);
						merchants = JSON.parseObject(jb.getString("merchantInfo"), Merchants.class);
						// updateUI runs before diffTime is refreshed from this reply, so its first
						// countdown value uses the old offset. Ticks from `handler` afterwards use
						// the new one.
						updateUI();
						if (goods == null) {
							break;
						}
						if (goods.serverTime != null) {
							serverTime = goods.serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}
						sums = goods.goodssums;
						// startMillis is the start time and endMillis is the end time. This overrides the
						// visibility that updateUI set for saleVolumeTv.
						if (goods.productTag.contains("2") && startMillis > endMillis) {
							saleVolumeTv.setVisibility(View.VISIBLE);
						} else {
							saleVolumeTv.setVisibility(View.GONE);
						}

						Map<String, String> map = new HashMap<String, String>();
						// Sends one analytics event with the product number, name, both prices and
						// the store name joined into a single string.
						map.put("商品统计", "ID:" + goods.productNo + "_商品名称:" + goods.productName + "_市场价:" + goods.sigPrice + "_销售价:" + goods.salePrice + "_商户名称:" + merchants.storeName);
						MobclickAgent.onEvent(this, "spdj001", map);
					} else if ("getRecommetGoodsLists".equals(method)) {
						// The current product is removed from each page, so the screen never
						// recommends the product being viewed.
						page = JSON.parseObject(jb.getString("page"), Page.class);
						List<Goods> pageDataList = new ArrayList<Goods>();
						if (!StringUtils.isEmpty(jb.getString("list"))) {
							pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
							if (pageDataList.size() > 0) {
								Iterator<Goods> it = pageDataList.iterator();
								while (it.hasNext()) {
									Goods mGoods = it.next();
									if (goods != null && mGoods.productNo.equals(goods.productNo)) {
										isRemoveGoods = true;
										it.remove(); 
									}
								}
							}

							if (isPullToRefresh) {
								recommentGoodsList.clear();
							}
							recommentGoodsList.addAll(pageDataList);
							mMyInnerAdapter.updateDatas(recommentGoodsList);
							if (recommentGoodsList.size() <= 0) {
								mechantRecommendGoodsTv.setVisibility(View.GONE);
							} else {
								mechantRecommendGoodsTv.setVisibility(View.VISIBLE);
							}
						} else {
							// An empty list field means no more data; the list is left unchanged.
							ToastUtils.show(GoodsDetailsActivity.this, "无更多数据");
						}
						mMyInnerAdapter.notifyDataSetChanged();
						onRefreshLoadComplete();
						// The picture request is made again after every recommendation page;
						// each reply replaces goodsPicsList.
						getGoodsPics(false);
					} else if ("getGoodsPics".equals(method)) {
						// Only pictures with a non-empty picUrl become pager entries. The loading
						// dialog is closed here, after the pager is built.
						List<GoodsPics> pageDataList = new ArrayList<GoodsPics>();
						pageDataList = JSON.parseArray(jb.getString("pics"), GoodsPics.class);
						goodsPicsList.clear();
						for (int i = 0; i < pageDataList.size(); i++) {
							if (!StringUtils.isEmpty(pageDataList.get(i).picUrl)) {
								AdvertData ad = new AdvertData();
								ad.advertPicUrl = pageDataList.get(i).picUrl;
								goodsPicsList.add(ad);
							}
						}
						initViewPager();
						HttpRequests.stopProgressDialog();
					}
					break;
				default:
					break;
				}
			} else if (code != 0) {
				HttpRequests.stopProgressDialog();
				ToastUtils.show(this, mBaseData.desc);
			} else if ("getGoodsDetails".equals(method)) {
				ToastUtils.show(GoodsDetailsActivity.this, "该商品已下架!");
				finish();
			}
		}
		// Runs for every reply, including ones that do not parse, so the refresh header always
		// closes.
		mPtrFrameLayout.refreshComplete();
	}

	/**
	 * A failed request of any kind still closes the refresh and load-more indicators.
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		onRefreshLoadComplete();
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
	public void onStart() {
		super.onStart();

	}

	/**
	 * Sets the share text and an image from url on mController, and removes two platforms from its
	 * share list.
	 */
	private void share(String content, String url) {

		mController.setShareContent(content);
		mController.setShareMedia(new UMImage(this, url));

		mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		switch (eCode) {
		case 200:
			if (!platform.toString().equals(SHARE_MEDIA.WEIXIN)) {
			} else if (platform.toString().equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			}
			break;
		default:
			if (!platform.toString().equals(SHARE_MEDIA.WEIXIN)) {
			} else if (platform.toString().equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			}
			break;
		}
	}

	/**
	 * Fraction of the pager's height that has been scrolled, clamped to at most 1.
	 */
	float deta;

	/**
	 * With a pager 400 px tall and scrollY 200, deta is 0.5 and the alpha becomes 127. If the
	 * pager height is 0, a positive scroll divides to Infinity and is clamped to 1, while a scroll
	 * of 0 gives NaN, which casts to alpha 0. The runnable reads deta when it runs, 10 ms later,
	 * so it applies the latest value.
	 */
	@Override
	public void onScroll(int scrollY) {
		int topY = viewPager.getHeight();
		scrollY = scrollY < 0 ? 0 : scrollY;
		deta = scrollY * 1.0f / topY;
		deta = deta > 1.0F ? 1.0F : deta;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				titleBar.getBackground().setAlpha((int) (255 * deta));
			}
		}, 10);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The cart badge is refreshed each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshShoppingCartCount();
	}

	/**
	 * Restarts the main countdown tick when the screen comes back after being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		handler.removeMessages(9999);
		handler.sendEmptyMessageDelayed(9999, 1000);
	}

	/**
	 * The count arrives in countChangeListener, which updates the cart badge. A new
	 * ShoppingCartCountUtils is created on every call.
	 */
	public void refreshShoppingCartCount() {
		sccu = new ShoppingCartCountUtils(countChangeListener);
		ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
		sccu.getShoppingCart(getBaseContext(), countHandler, false);
	}

	/**
	 * Shows recommended products in two row layouts, group-buy and normal, each with its own
	 * countdown. The holders g and h and the item mGoods live in shared fields, so each handler
	 * ticks only the most recently bound row of its type.
	 */
	private class MyInnerAdapter extends BaseAdapter {
		private List<Goods> mGoodsList;
		private static final int TYPE_GROUPBUY = 1;
		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_COUNT = 2;
		private int currentType;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			this.mGoodsList = tempGoodsList;
		}

		/**
		 * Replaces the list reference without notifying; the caller calls notifyDataSetChanged
		 * afterwards.
		 */
		public void updateDatas(List<Goods> tempGoodsList) {
			this.mGoodsList = tempGoodsList;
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

		/**
		 * isGroup "1" selects the group-buy layout; any other value, including null, selects the
		 * normal layout.
		 */
		@Override
		public int getItemViewType(int position) {
			return "1".equals(mGoodsList.get(position).isGroup) ? TYPE_GROUPBUY : "0".equals(mGoodsList.get(position).isGroup) ? TYPE_NORMAL : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/**
		 * The item bound most recently by getView, of either type. Both handlers read it on each
		 * tick.
		 */
		Goods mGoods = null;

		/**
		 * A recycled row is reused only if it carries a holder tag; otherwise a new layout and
		 * holder are created. Every bind recomputes that row's countdown and reschedules its
		 * type's handler.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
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
				// Up to two price tiers are shown. Missing tiers leave their text blank, so a
				// product with one tier shows only the first row. Tier prices are divided by 100
				// before formatting, so 1990 becomes 19.9.
				if (gList != null && gList.size() >= 1) {
					g.groupbuyNumTv.setText("起团量：" + gList.get(0).minAmount);
					g.bzjPriceTv.setText(Html.fromHtml("团购价：<font color='#FF0000'>" + Util.convert(gList.get(0).salePrice / 100f) + "元</font>"));
				} else {
					g.groupbuyNumTv.setText("");
					g.bzjPriceTv.setText("");
				}

				if (gList != null && gList.size() >= 2) {
					g.groupbuyNum1Tv.setText("起团量：" + gList.get(1).minAmount);
					g.bzjPriceTv1.setText(Html.fromHtml("团购价：<font color='#FF0000'>" + Util.convert(gList.get(1).salePrice / 100f) + "元</font>"));
				} else {
					g.groupbuyNum1Tv.setText("");
					g.bzjPriceTv1.setText("");
				}
				// An empty alreadyGroup count is shown as "0".
				g.groupbuyNum2Tv.setText("已团量：" + (StringUtils.isEmpty(mGoods.alreadyGroup) ? "0" : mGoods.alreadyGroup));
				startTimeGroup = mGoods.groupValidDate.toString();
				endTimeGroup = mGoods.groupInvalidDate.toString();

				// This local value shadows the outer field. When neither countdown case applies it
				// stays 0, and the hidden views read "0天00:00:00".
				long currentDiff = 0;
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeGroup);
					Date d2 = df.parse(endTimeGroup);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					// Same start/end countdown rule as the main product, but keyed on isGroup.
					// Here "during" uses a strict startMillis < cTime, so the exact start millisecond
					// falls into the hidden branch.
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

				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
				hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				g.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				// Clearing before re-sending keeps one pending tick however many rows are rebound.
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
					h.goods_devider = (View) convertView.findViewById(R.id.goods_item_divider);
					h.daojishiTv = (TextView) convertView.findViewById(R.id.hui_daojishi);
					h.daojishitipTv = (TextView) convertView.findViewById(R.id.hui_daojishi_tip);
					convertView.setTag(h);
				}

				mGoods = mGoodsList.get(position);
				if (mGoods.salePrice < mGoods.marketPrice) {
					h.realPriceTv.setVisibility(View.VISIBLE);
				} else {
					h.realPriceTv.setVisibility(View.INVISIBLE);
				}

				if (mGoodsList.size() > 0) {
					// Normal rows request the image with w=220 and h=164 query parameters;
					// group-buy rows request it without them.
					ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mGoods.productImg + "?w=220&h=164", h.goodsImg,
							options);
				}

				h.titleTv.setText(mGoods.productName);
				h.vipPriceTv.setText(Util.convert(mGoods.salePrice) + "元");
				h.realPriceTv.setText(Util.convert(mGoods.marketPrice) + "元");
				h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				h.totalSaleNumTv.setText("已售" + mGoods.salesVolume);
				long currentDiff = 0;
				startTimeXianShi = mGoods.validDate.toString();
				endTimeXianShi = mGoods.invalidDate.toString();
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeXianShi);
					Date d2 = df.parse(endTimeXianShi);
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					// Normal rows show a countdown only when purchase is "1", and use the same
					// strict start test as group-buy rows.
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
				hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
				hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				handlerXianShi.removeMessages(9999);
				handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
			}

			return convertView;
		}

		/**
		 * Every second, recomputes the countdown for g from startTimeGroup and endTimeGroup, then
		 * calls notifyDataSetChanged. Visible rows are then rebound through getView. Both this
		 * handler and getView post message 9999, and getView removes pending 9999 messages before
		 * posting its own.
		 */
		public Handler handlerGroupBuy = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9999:
					long currentDiff = 0;
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = null;
					Date d2 = null;
					try {
						d1 = df.parse(startTimeGroup);
						d2 = df.parse(endTimeGroup);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					if (cTime < startMillis && "1".equals(mGoods.isGroup)) {
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						currentDiff = startMillis - cTime;
						g.daojishitipTv.setText("离开抢:");
					} else if (startMillis <= cTime && cTime < endMillis && "1".equals(mGoods.isGroup)) {
						currentDiff = endMillis - cTime;
						g.daojishiTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setVisibility(View.VISIBLE);
						g.daojishitipTv.setText("离结束:");
					} else {
						g.daojishiTv.setVisibility(View.GONE);
						g.daojishitipTv.setVisibility(View.GONE);
					}

					days = currentDiff / (1000 * 60 * 60 * 24);
					hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
					hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
					g.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
					mMyInnerAdapter.notifyDataSetChanged();
					handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
					break;
				default:
					break;
				}
			}

		};

		/**
		 * Does the same work as handlerGroupBuy for the most recent normal row: it uses h,
		 * startTimeXianShi and endTimeXianShi and keys on purchase.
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
					if (cTime < startMillis && "1".equals(mGoods.purchase)) {
						h.daojishiTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setVisibility(View.VISIBLE);
						h.daojishitipTv.setText("离开抢:");
						currentDiff = startMillis - cTime;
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
					hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
					hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
					minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
					seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
					h.daojishiTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
					mMyInnerAdapter.notifyDataSetChanged();
					handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Holder of the most recently bound normal row, written by getView and read by handlerXianShi.
	 */
	InnerViewHolder h = null;

	/**
	 * Caches the views of one goods_item row, so findViewById runs only when the row is first
	 * inflated.
	 */
	private static class InnerViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView daojishiTv;
		TextView daojishitipTv;
		TextView vipPriceTv;
		TextView realPriceTv;
		View goods_devider;
		TextView totalSaleNumTv;
	}

	/**
	 * Holder of the most recently bound group-buy row, written by getView and read by
	 * handlerGroupBuy.
	 */
	GroupViewHolder g = null;

	/**
	 * Caches the views of one groupbuy_item row: two tiers of minimum amount and price, plus the
	 * already-joined count.
	 */
	private static class GroupViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView daojishiTv;
		TextView daojishitipTv;
		TextView groupbuyNumTv;
		TextView groupbuyNum1Tv;
		TextView groupbuyNum2Tv;
		TextView bzjPriceTv;
		TextView bzjPriceTv1;
	}

	// 购物车数量变化时更新标题栏的角标
	private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {
		@Override
		public void onCountChangeListener(int count) {
			// The badge view is looked up on every change; a count of 0 hides it instead of
			// showing "0".
			TextView tv = (TextView) findViewById(R.id.tv_shopping_cart_count);
			if (count == 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText("" + count);
			}
		}
	};

	// 每秒刷新商品的限时抢购倒计时
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				// cTime is recomputed from the current diffTime on each tick, so once the details
				// reply has set the server offset, the countdown follows it.
				cTime = System.currentTimeMillis() - diffTime;
				if (cTime < startMillis && goods.productTag.contains("2")) {
					saleVolumeTv.setVisibility(View.VISIBLE);
					goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
					currentDiff = startMillis - cTime;
					goodsDaoJiShiTipTv.setText("离开抢:");
				} else if (startMillis <= cTime && cTime < endMillis && goods.productTag.contains("2")) {
					currentDiff = endMillis - cTime;
					goodsDaoJiShiTipTv.setVisibility(View.VISIBLE);
					saleVolumeTv.setVisibility(View.VISIBLE);
					goodsDaoJiShiTipTv.setText("离结束:");
				} else {
					saleVolumeTv.setVisibility(View.GONE);
					goodsDaoJiShiTipTv.setVisibility(View.GONE);
				}
				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
				hours1 = (currentDiff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60) + (days * 24);
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				saleVolumeTv.setText(days + "天" + convert(hours) + ":" + convert(minutes) + ":" + convert(seconds));
				// The tick re-posts itself every second until onDestroy removes it, and onRestart
				// starts it again.
				handler.sendEmptyMessageDelayed(9999, 1000);
				break;
			}
		}
	};

	/**
	 * Replaced with a new instance on every refreshShoppingCartCount call.
	 */
	private ShoppingCartCountUtils sccu;
}
