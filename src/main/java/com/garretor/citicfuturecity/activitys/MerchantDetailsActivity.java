/*
 * Shows one merchant's detail screen and chains its network requests so that each reply triggers
 * the next: details first, then the first page of comments, then recommended goods. onCreate
 * starts the chain with getMerchantDetails. successCallBack parses each reply by method name;
 * updateUI then asks for comments, and the comments reply asks for goods. Pull-to-refresh restarts
 * the chain from the details request. Scrolling to the bottom fetches the next goods page, which
 * is appended to goodsList, the list MyInnerAdapter renders. Rows are either group-buy or normal
 * goods, and two self-reposting handlers redraw their countdowns every second using a clock offset
 * taken from the server time.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Comment;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GroupBuyVos;
import com.garretor.citicfuturecity.entity.Merchants;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ShareUtil;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.garretor.citicfuturecity.views.LoadMoreScrollView;
import com.garretor.citicfuturecity.views.WholeListView;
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
import java.util.List;
import java.util.Map;

/**
 * Also acts as the share listener so onComplete receives the result of a social share.
 */
public class MerchantDetailsActivity extends BaseActivity implements SocializeListeners.SnsPostListener{


	
	/**
	 * Footer button shown while more goods may exist; onRefreshLoadComplete hides it once
	 * goodsList holds every record the server reported.
	 */
	private Button loadButton;
	private LoadMoreScrollView loadMoreScrollView;
	/**
	 * Null until the first successful details reply; the click handlers check it so taps before
	 * loading do nothing.
	 */
	private Merchants merchant;

	private TextView merchantName, merchantPhone, merchantAddr, merchantScore,merchant_goal;
	private TextView merchantTime;
	private RatingBar ratingbar;
	private LinearLayout merchantCallLayout;
	private ListView commentLv;
	private ListView goodsLv;
	private TextView mechantRecommendGoodsTv;
	/**
	 * Same instance the goods adapter reads; replies append to it or clear it rather than
	 * replacing it.
	 */
	private List<Goods> goodsList;
	private List<Comment> commentList;
	private MyInnerAdapter mMyInnerAdapter;
	CommentAdapter mCommentAdapter;
	private String merchantId;
	private String cellsId;
	/**
	 * Reused by both the comments and the goods requests and cleared at the start of each, so only
	 * the keys of the latest request remain.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private List<AdvertData> goodsPicsList = new ArrayList<AdvertData>();
	private static Handler handler;
	private String proSchemaName = "";
	/**
	 * Placeholder avatar for loading, empty URL and failure; images are cached in memory and on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_userpic)
			.showImageForEmptyUri(R.drawable.default_userpic)
			.showImageOnLoading(R.drawable.default_userpic).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	private List<Map<String, Object>> data;
	private String merchanName;
	private String productName;
	private String goodsId;
	/**
	 * Goods page size sent to the server. With 3 per page, after the first page offset becomes 4
	 * (goodsList.size() + 1).
	 */
	private String pageSize = "3";
	private int offset = 1;
	/**
	 * Paging info from the last goods reply; totalRecord decides whether more pages are requested.
	 */
	private Page page;

	
	private PopupWindow popupWindow;
	private ChildViewPager viewPager;

	/**
	 * Start and end time strings of the last row bound by getView, re-parsed by the matching
	 * ticking handler each second.
	 */
	private String startTimeXianShi;
	private String endTimeXianShi;
	private String startTimeGroup;
	private String endTimeGroup;
	/**
	 * Offset read from mTimeDiff after the first goods item's server time is set; subtracted from
	 * the device clock to get cTime.
	 */
	private long diffTime;
	private long cTime;
	private String serverTime;
	private PtrFrameLayout mPtrFrameLayout;
	
	/**
	 * Parses the goods start and end dates, e.g. "2020-01-01 10:00:00"; a string in another shape
	 * throws ParseException.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	/**
	 * True only for a pull-to-refresh reload, so the goods reply clears the old list instead of
	 * appending to it.
	 */
	private boolean isPullToRefresh = false;
	TimeDiff mTimeDiff;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_details);
		handler = new Handler();
		initTitleView();
		mTimeDiff = new TimeDiff();
		// Both ids come from the launching intent; cellsId is used only by the back button.
		merchantId = getIntent().getStringExtra("merchantId");
		cellsId= getIntent().getStringExtra("cellsId");
		goodsList = new ArrayList<Goods>();
		commentList = new ArrayList<Comment>();
		// The comments adapter is built before initView so the comment list view can be given it
		// there.
		mCommentAdapter = new CommentAdapter(commentList);
		initView();
		initEvent();
		// Starts the request chain with the loading dialog shown; the later requests in the chain
		// run without one.
		getMerchantDetails(true);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	}

	/**
	 * Binds the views and wires both list adapters; must run before initEvent, which attaches
	 * listeners to these fields.
	 */
	private void initView() {
		merchantCallLayout = (LinearLayout) findViewById(R.id.merchant_call_layout);
		merchantName = (TextView) findViewById(R.id.merchant_name);
		merchantTime = (TextView) findViewById(R.id.merchant_time);
		merchantPhone = (TextView) findViewById(R.id.merchant_phone);
		merchantAddr = (TextView) findViewById(R.id.merchant_addr);
		merchantScore = (TextView) findViewById(R.id.score);
		merchant_goal = (TextView) findViewById(R.id.merchant_goal);
		ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		//ptr
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		 goodsLv = (ListView)findViewById(R.id.goods_lv);
			
		// Keeps the pull-to-refresh header visible for at least 1000 ms even when the reply comes
		// back sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);


			// A zero-height header occupies position 0 of the goods list, which is why the click
			// handler subtracts one from each position.
			View headerMarginView=new View(MerchantDetailsActivity.this);
			AbsListView.LayoutParams headerMarginParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
			headerMarginView.setLayoutParams(headerMarginParams);
			goodsLv.addHeaderView(headerMarginView);

			viewPager = (ChildViewPager) findViewById(R.id.viewPager_menu);
			mMyInnerAdapter = new MyInnerAdapter(goodsList);
			goodsLv.setAdapter(mMyInnerAdapter);

			commentLv = (WholeListView) findViewById(R.id.merchant_comment_lv);
			
			commentLv.setAdapter(mCommentAdapter);
			mechantRecommendGoodsTv= (TextView) findViewById(R.id.mechantRecommendGoodsTv);
			loadMoreScrollView = (LoadMoreScrollView) findViewById(R.id.bsc_root);
			loadButton = (Button) findViewById(R.id.load_more_btn);
	}

	/**
	 * Always asks for page 1 with 2 comments; the full list opens in another screen via the
	 * all-comments label.
	 */
	private void getPingjiaList(){
		paramsMap.clear();
		paramsMap.put("offset", "1");
		paramsMap.put("pagesize", "2");
		paramsMap.put("merchantUserId", merchantId);
		try {
			CallServices.getPingjiaList(this, paramsMap,
					baseHanlder, false, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the title and shows the right-hand button as a share action.
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("商户详情");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_share));
	}

	/**
	 * Attaches every click, refresh and scroll listener. The refresh and load-more paths both end
	 * in successCallBack.
	 */
	private void initEvent() {
		merchant_goal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MerchantDetailsActivity.this,AllPingjiaActivity.class);
				// Only opens the comments screen once details have loaded, because the total count
				// and average score come from merchant.
				if (null != merchant) {
					int sums = merchant.sums;
					intent.putExtra("goodsName", merchant.storeName);
					intent.putExtra("merchantId", merchantId);
					// The total is passed as a string, e.g. sums 12 becomes "12".
					intent.putExtra("pageTotalRecord", ""+sums);
					intent.putExtra("merCommentAug", merchant.merCommentAug);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
			}
		});
		
		merchantCallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNoticeDialog();
			}
		});
		
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Marks this load as a refresh so the goods reply replaces the list instead of
				// appending to the rows already shown.
				isPullToRefresh = true;
				resetParamsToDefault();
				getMerchantDetails(true);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows the pull gesture only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If the "active" preference is false and a cellsId came with the intent, stores
				// it and opens the home screen before this one finishes.
				if(!PreferencesUtils.getBoolean(MerchantDetailsActivity.this, "active") && !StringUtils.isEmpty(cellsId)){
					PreferencesUtils.putString(MerchantDetailsActivity.this, "cellsId", cellsId);
					Intent intent = new Intent(MerchantDetailsActivity.this, HomeMainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(merchant!=null) {
					// Share link: the share base URL plus the merchant number and a millisecond
					// timestamp; the image is the first merchant image, or only the base URL when
					// there is none.
					String merchantUrl = CallServices.baseUrlShare + "merchantManager/details.xhtml?merchantNo=";
					String imgURL = getResources().getString(  
						    R.string.img_list_base_url) + ((merchant.merchantImgs != null && !merchant.merchantImgs.isEmpty()) ? merchant.merchantImgs.get(0) : "");
					String shareUrl= merchantUrl+merchant.merchantNo + "&timeStamp="+System.currentTimeMillis();
					new ShareUtil(MerchantDetailsActivity.this, merchant.storeName,merchant.storeName, imgURL, shareUrl).useDefaultShare();
				}
				
			}
		});
		// Rows whose isGroup is "1" open group-buy details and all others open goods details, each
		// given the product number, name and description.
		goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// position is offset by the empty header view
				if ("1".equals(goodsList.get(position-1).isGroup)) {
				intent= new Intent(MerchantDetailsActivity.this,
						GroupBuyDetailsActivity.class);
				intent.putExtra("goodsId", goodsList.get(position-1).productNo);
				intent.putExtra("goodsName", goodsList.get(position-1).productName);
				intent.putExtra("goodsDesc", goodsList.get(position-1).productDesc);
				} else {
					intent = new Intent(MerchantDetailsActivity.this,
							GoodsDetailsActivity.class);
					intent.putExtra("goodsId", goodsList.get(position-1).productNo);
					intent.putExtra("goodsName", goodsList.get(position-1).productName);
					intent.putExtra("goodsDesc", goodsList.get(position-1).productDesc);
				}
				if (null != intent) {
					startActivity(intent);
				}
			}

		});
		// Scroll-to-bottom paging: requests the next goods page only while fewer goods are held
		// than the server's totalRecord.
		loadMoreScrollView.setOnLoadMoreLintener(new LoadMoreScrollView.OnLoadMoreListener() {
			
			@Override
			public void onScrollBottomListener() {
				// No page info exists until the first goods reply, so earlier bottom scrolls do
				// nothing.
				if (null != page) {
					if (goodsList.size() < page.totalRecord) {
						loadMoreScrollView.loadStart();
						// The server offset is 1-based and counts items, so after 3 loaded goods
						// the next request uses offset 4.
						offset = goodsList.size() + 1;
						isPullToRefresh = false;
						getRecommetGoodsList(merchantId,false);
					}
				}
			}
		});
		
	}

	/**
	 * Feeds goodsPicsList, filled from the merchant images in successCallBack, into the image
	 * pager.
	 */
	private void initViewPager() {
		RecycleViewPagerUtils recycleViewPagerUtils = new RecycleViewPagerUtils();
		recycleViewPagerUtils.initViewPager(getBaseContext(), viewPager,
				goodsPicsList, null);
	}

	/**
	 * The merchant id goes out as the merchantNo query parameter; alert chooses whether the
	 * loading dialog is shown.
	 */
	private void getMerchantDetails(boolean alert) { 
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("merchantNo", ""+merchantId);
		try {
			CallServices.getMerchantDetails(this, params,
					baseHanlder, alert, getResources().getString(
							R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current offset and pageSize; the reply is handled in the getRecommetGoodsLists
	 * branch of successCallBack.
	 */
	private void getRecommetGoodsList(String merchantId,boolean alert) {
		paramsMap.clear();
		paramsMap.put("merchantNo", ""+merchantId);
		paramsMap.put("offset", ""+offset);
		paramsMap.put("pagesize", pageSize);
		try {
			CallServices.getRecommetGoodsLists(this, paramsMap,
					baseHanlder, alert, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void getGoodsPics() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goodsId", goodsId);
		try {
			CallServices.getGoodsPics(this, params, baseHanlder,
					true, getResources().getString(
							R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	String commentCount ;
	/**
	 * Fills the header from merchant, then requests comments and builds the image pager,
	 * continuing the load chain.
	 */
	private void updateUI() {
		if (null != merchant) {
			merchantName.setText(merchant.storeName);
			merchantAddr.setText(merchant.merchantAddr);
			merchantPhone.setText(merchant.mobile + "(点击可直接拨打)");
				//取float精度一位
				BigDecimal bd = new BigDecimal(merchant.merCommentAug).setScale(1,  
				         BigDecimal.ROUND_HALF_UP);  
				// bd is merCommentAug rounded half-up to one decimal, e.g. "4.25" becomes 4.3 and
				// shows as 4.3分; the rating bar below gets the unrounded float.
				merchantScore.setText(bd + "分");
				merchantTime.setText("营业时间：" + merchant.businessHours);
				ratingbar.setRating(Float.parseFloat(merchant.merCommentAug));
				// Requesting comments here is what leads on to the goods request, because the
				// comments reply starts it.
				getPingjiaList();
				initViewPager();
		}
	}

	/**
	 * Asks for confirmation before calling the merchant's mobile number.
	 */
	private void showNoticeDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要拨打电话吗?");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				// Guards against the dialog being confirmed before any details have loaded.
				if (merchant == null) {
					return;
				}
				// ACTION_CALL places the call straight away instead of only opening the dialer
				// with the number.
				Intent intent = new Intent(Intent.ACTION_CALL,  
						Uri.parse("tel:"+merchant.mobile));  
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	/**
	 * 初始化控件
	 */
	@Override
	public void initControl() {
		super.initControl();
	}

	@Override
	protected void onDestroy() {
		// Clears the pending ticks of both countdown handlers; each tick posts the next one, so
		// without this they would keep running after the screen is gone.
		mMyInnerAdapter.handlerGroupBuy.removeCallbacksAndMessages(null);
		mMyInnerAdapter.handlerXianShi.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	/**
	 * Handles every reply of this screen, choosing the branch by method name, and always ends by
	 * closing the refresh and load-more indicators.
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (null != mBaseData) {
			// code 0 means success. Any other code shows the server's desc text. A null data field
			// on a successful merchant details reply is taken as a closed merchant, and the screen
			// finishes.
			int code = Integer.parseInt(mBaseData.code);
			if (null != mBaseData.data) {
				// jb is the reply's data parsed as a JSON object, used by the goods and comments
				// branches to read "page" and "list".
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				
				
				switch (code) {
				case 0:
					if ("getMerchantDetails".equals(method)) {
						merchant = JSON.parseObject(mBaseData.data.toString(),
								Merchants.class);// 商户的详细信息
				// Rebuilds the pager image list from the merchant images, skipping empty entries,
				// before updateUI builds the pager from it.
				if(merchant.merchantImgs!=null){
					goodsPicsList.clear();
					for (int i = 0; i < merchant.merchantImgs.size(); i++) {
						if (StringUtils.isEmpty(merchant.merchantImgs.get(i))) {
							continue;
						}
						AdvertData ad = new AdvertData();
						ad.advertPicUrl = merchant.merchantImgs.get(i);
						goodsPicsList.add(ad);
					}
				}
						updateUI();
						// sums is the merchant's total comment count, shown in the all-comments
						// label, e.g. "所有评价(12)".
						commentCount = ""+merchant.sums;
						merchant_goal.setText("所有评价("+commentCount+")");
					} else if ("getRecommetGoodsLists".equals(method)) {
						// The page object is stored each time, so the newest totalRecord drives
						// paging and hiding the load button.
						page = JSON.parseObject(jb.getString("page"), Page.class);
						List<Goods> pageDataList = new ArrayList<Goods>();
						// An empty or missing list leaves pageDataList empty, so nothing is
						// appended, but the page info is still updated.
						if (!StringUtils.isEmpty(jb.getString("list"))) {
							pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
						}
						// A refresh clears the goods list here, after the reply arrives, so the
						// old rows stay visible while the request runs.
						if (isPullToRefresh) {
							goodsList.clear();
						}
						goodsList.addAll(pageDataList);
						// The first item's serverTime sets the clock offset that every countdown
						// uses; replies without one keep the previous diffTime.
						if (goodsList.size() > 0 && goodsList.get(0).serverTime != null) {
							serverTime = goodsList.get(0).serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}
						
						// The recommended-goods heading is hidden while the list is empty.
						if (goodsList.size() <= 0) {
							mechantRecommendGoodsTv.setVisibility(View.GONE);
						}else {
							mechantRecommendGoodsTv.setVisibility(View.VISIBLE);
						}
						// Passes the same list object back to the adapter and redraws it, which
						// also restarts the countdown ticks in getView.
						mMyInnerAdapter.updateDatas(goodsList);
						mMyInnerAdapter.notifyDataSetChanged();
						HttpRequests.stopProgressDialog();
						
					}else if ("getPingjiaList".equals(method)) {
						// Comments are replaced only when the reply has a list; otherwise the old
						// ones stay and a no-more-data toast is shown.
						if (!StringUtils.isEmpty(jb.getString("list"))) {
							commentList.clear();
							commentList.addAll(JSON.parseArray(jb.getString("list"), Comment.class));
						}else {
							ToastUtils.show(this, "无更多数据");
						}
						mCommentAdapter.updateDatas(commentList);
						mCommentAdapter.notifyDataSetChanged();
						// Goods are requested only after comments arrive, and that request
						// rebuilds paramsMap for its own keys.
						getRecommetGoodsList(merchantId,	false);
					}
					break;

				default:
					HttpRequests.stopProgressDialog();
					ToastUtils.show(this, mBaseData.desc);
					break;
				}
			}else if (code != 0) {
				HttpRequests.stopProgressDialog();
				ToastUtils.show(this, mBaseData.desc);
			}else if ("getMerchantDetails".equals(method)) {
				ToastUtils.show(this, "该商户已关闭");
				finish();
			}
		}
		// Runs for every reply, even an unparseable one, so the refresh header and load-more state
		// never stay stuck.
		onRefreshLoadComplete();
	}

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

	/**
	 * Ends the pull-to-refresh and load-more states after each reply or failure.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		loadMoreScrollView.loadFinish();
		// Hides the load button only when the count matches totalRecord exactly, e.g. 7 of 7.
		if (page != null &&  goodsList.size() == page.totalRecord) {
			loadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Restarts paging from the first item and shows the load button again before a refresh reload.
	 */
	private void resetParamsToDefault() {
		offset = 1;
		loadButton.setVisibility(View.VISIBLE);
	}

	private boolean isEmptyData() {
		return goodsList.size() < 0 ? true : false;
	}

	private boolean hasMoreData() {
		return false;
	}

	/**
	 * Pads a time part to two digits: 5 gives "05", 12 gives "12", and any negative value gives
	 * "00".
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
	 * Countdown parts shared by getView and both handlers; each computation overwrites them before
	 * they are displayed.
	 */
	long days;
	long hours;
	long hours1;
	long minutes;
	long seconds;
	/**
	 * Holders of the last row of each type bound by getView; the ticking handlers update these
	 * holders.
	 */
	InnerViewHolder h = null;
	GroupViewHolder g = null;
	/**
	 * View cache for a normal goods row, kept in the row's tag so a recycled view skips its
	 * findViewById calls.
	 */
	private static class InnerViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView vipPriceTv;
		TextView realPriceTv;
		TextView totalSaleNumTv;
		View goods_devider;
		TextView daojishiTv;//倒计时
		TextView daojishitipTv;
	}
	/**
	 * View cache for a group-buy row, with two price and minimum-quantity tiers plus the quantity
	 * already grouped.
	 */
	private static class GroupViewHolder {
		ImageView goodsImg;
		TextView titleTv;
		TextView bzjPriceTv1;
		TextView bzjPriceTv;
		TextView groupbuyNumTv;
		TextView groupbuyNum1Tv;
		TextView groupbuyNum2Tv;
		TextView daojishiTv;//倒计时
		TextView daojishitipTv;
	}
	
	/**
	 * Renders goods in two layouts chosen by isGroup and starts a one-second countdown tick for
	 * each layout it binds.
	 */
	private class MyInnerAdapter extends BaseAdapter {

		private List<Goods> mGoodsList;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		/**
		 * Replaces the list reference only; the caller must call notifyDataSetChanged for the
		 * change to show.
		 */
		public void updateDatas(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows rather than throwing.
			return mGoodsList == null ? 0 : mGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("devlog", "position" + position);
			return position;
		}
		
		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_GROUPBUY = 1;
		private static final int TYPE_COUNT = 2;
		@Override
		public int getItemViewType(int position) {
			// Only isGroup "1" gives the group-buy layout; "0", null or any other value uses the
			// normal layout.
			return "1".equals(mGoodsList.get(position).isGroup)?TYPE_GROUPBUY:"0".equals(mGoodsList.get(position).isGroup)?TYPE_NORMAL:TYPE_NORMAL;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}
		/**
		 * Goods of the last group-buy and normal rows bound, read by the matching ticking
		 * handlers.
		 */
		Goods gGoods = null;
		Goods nGoods = null;
		private int currentType;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The type picks which holder a recycled view is cast to; getViewTypeCount returning 2
			// keeps recycled views of one layout from being handed to the other.
			currentType = getItemViewType(position);
			if (currentType == TYPE_GROUPBUY) {
				// A recycled view reuses its tagged holder; a new view is inflated and tagged so
				// later passes can reuse it.
				if (null != convertView && null != convertView.getTag()) {
					g = (GroupViewHolder) convertView.getTag();
				}else {
					convertView = getLayoutInflater().inflate(R.layout.groupbuy_item, null);
					g = new GroupViewHolder();
					g.goodsImg = (ImageView) convertView
							.findViewById(R.id.groupbuy_goods_img);
					g.titleTv = (TextView) convertView
							.findViewById(R.id.groupbuy_goods_title);
					g.bzjPriceTv1 = (TextView) convertView
							.findViewById(R.id.groupbuy_bzj_price_tv1);
					g.bzjPriceTv = (TextView) convertView
							.findViewById(R.id.groupbuy_bzj_price_tv);
					g.daojishiTv = (TextView) convertView
							.findViewById(R.id.groupbuy_daojishi);
					g.daojishitipTv = (TextView) convertView
							.findViewById(R.id.groupbuy_daojishi_tip);
					g.groupbuyNumTv = (TextView) convertView
							.findViewById(R.id.groupbuy_num_tv);
					g.groupbuyNum1Tv = (TextView) convertView
							.findViewById(R.id.groupbuy_num1_tv);
					g.groupbuyNum2Tv = (TextView) convertView
							.findViewById(R.id.groupbuy_num2_tv);
					convertView.setTag(g);
				}
				// groupBuying holds the price tiers; tier 0 fills the first price row and tier 1
				// the second.
				gGoods = mGoodsList.get(position);	
				List<GroupBuyVos> gList =  gGoods.groupBuying;
				if (mGoodsList.size() > 0) {
					ImageLoader.getInstance().displayImage(
							getResources().getString(  
									    R.string.img_list_base_url)
									+ gGoods.productImg, g.goodsImg, options);
				}
				
				g.titleTv.setText(gGoods.productName);
				// Prices are divided by 100 before formatting, e.g. salePrice 1999 becomes 19.99.
				if (gList != null && gList.size() >= 1) {
					g.groupbuyNumTv.setText("起团量："
							+ gList.get(0).minAmount);
					g.bzjPriceTv.setText(Html.fromHtml("团购价：<font color='#FF0000'>"
							+ Util.convert(gList.get(0).salePrice / (float)100) + "元</font>"));

				}
				// A second price tier is only filled when the server sends at least two group-buy
				// entries. Otherwise the second tier texts are cleared.
				if (gList != null && gList.size() >= 2) {
					g.groupbuyNum1Tv.setText("起团量："
							+ gList.get(1).minAmount);
					g.bzjPriceTv1.setText(Html.fromHtml("团购价：<font color='#FF0000'>"
							+ Util.convert(gList.get(1).salePrice / (float)100) + "元</font>"));
				} else {
					g.groupbuyNum1Tv.setText("");
					g.bzjPriceTv1.setText("");
				}
				g.groupbuyNum2Tv.setText("已团量："
						+ (StringUtils.isEmpty(gGoods.alreadyGroup)?"0":gGoods.alreadyGroup));
				// The group-buy dates are stored in fields so handlerGroupBuy can re-parse them on
				// each tick.
				startTimeGroup = gGoods.groupValidDate.toString();
				endTimeGroup = gGoods.groupInvalidDate.toString();
				long currentDiff = 0;
				try {
					// cTime is device time corrected by the server offset. Before the start the
					// countdown reads "离开抢" with the time until start; between start and end it
					// reads "离结束" with the time left; otherwise both texts are hidden.
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeGroup);
					Date d2 = df.parse(endTimeGroup);
					
					//毫秒ms
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					

					
				    if (cTime < startMillis && "1".equals(gGoods.isGroup)) {
				    	g.daojishiTv.setVisibility(View.VISIBLE);
				    	g.daojishitipTv.setVisibility(View.VISIBLE);
				    	g.daojishitipTv.setText("离开抢:");
				    	currentDiff = startMillis - cTime;	    	
			    }else if ((startMillis < cTime && cTime < endMillis) && "1".equals(gGoods.isGroup)) {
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
				
				
				
				// Splits currentDiff in milliseconds into parts, e.g. 90061000 ms is 1 day, 1 h, 1
				// min, 1 s, shown as "1天01:01:01".
				days = currentDiff / (1000 * 60 * 60 * 24);
				hours = (currentDiff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60)+days*24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				// When neither timed state applies, currentDiff stays 0 and the hidden view gets
				// "0天00:00:00".
				g.daojishiTv.setText(days + "天" + convert(hours) + ":"
						+ convert(minutes) + ":" + convert(seconds));
				// Dropping any pending tick before posting one means many bound rows still leave
				// at most one queued tick for this layout.
				handlerGroupBuy.removeMessages(9999);
				handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
				
			}else if (currentType == TYPE_NORMAL) {
				if (null != convertView && null != convertView.getTag()) {
					h = (InnerViewHolder) convertView.getTag();
				}else {
					convertView = getLayoutInflater().inflate(R.layout.goods_item, null);
					h = new InnerViewHolder();
					h.goodsImg = (ImageView) convertView
							.findViewById(R.id.hui_goods_img);
					h.titleTv = (TextView) convertView
							.findViewById(R.id.hui_goods_title);
					h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
					h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
					h.totalSaleNumTv = (TextView) convertView.findViewById(R.id.hui_total_sale_num);
					h.goods_devider = convertView.findViewById(R.id.goods_item_divider);
					h.daojishiTv = (TextView) convertView
							.findViewById(R.id.hui_daojishi);
					h.daojishitipTv = (TextView) convertView
							.findViewById(R.id.hui_daojishi_tip);
					convertView.setTag(h);
				}
				nGoods = mGoodsList.get(position);	
				
				// The struck-through market price shows only when it is above the sale price; the
				// view stays INVISIBLE otherwise so the layout keeps its space.
				if (nGoods.salePrice < nGoods.marketPrice) {
					h.realPriceTv.setVisibility(View.VISIBLE);
				} else {
					h.realPriceTv.setVisibility(View.INVISIBLE);
				}
				// Normal-row images ask for a 220×164 size through query parameters appended to
				// the image URL.
				if (mGoodsList.size() > 0) {
					ImageLoader.getInstance().displayImage(
							getResources().getString(  
									    R.string.img_list_base_url)
									+ nGoods.productImg+"?w=220&h=164", h.goodsImg, options);
				}
				
				h.titleTv.setText(nGoods.productName);
				// Unlike the group-buy prices, these prices go to Util.convert without dividing by
				// 100.
				h.vipPriceTv.setText(Util.convert(nGoods.salePrice)+"元");
				h.realPriceTv.setText(Util.convert(nGoods.marketPrice)+"元");
				h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加中间横线
				h.totalSaleNumTv.setText("已售"+nGoods.salesVolume);
				//倒计时
				long currentDiff = 0;
				// The same countdown logic as the group-buy row, but it is driven by the purchase
				// flag and the validDate/invalidDate strings.
				startTimeXianShi = nGoods.validDate.toString();
				endTimeXianShi = nGoods.invalidDate.toString();
				try {
					cTime = System.currentTimeMillis() - diffTime;
					Date d1 = df.parse(startTimeXianShi);
					Date d2 = df.parse(endTimeXianShi);
					
					//毫秒ms
					long startMillis = d1.getTime();
					long endMillis = d2.getTime();
					

					
				    if (cTime < startMillis && "1".equals(nGoods.purchase)) {
				    	h.daojishiTv.setVisibility(View.VISIBLE);
				    	h.daojishitipTv.setVisibility(View.VISIBLE);
				    	h.daojishitipTv.setText("离开抢:");
				    	currentDiff = startMillis - cTime;	    	
			    }else if ((startMillis < cTime && cTime < endMillis) && "1".equals(nGoods.purchase)) {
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
				hours = (currentDiff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60)+days*24;
				minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				h.daojishiTv.setText(days + "天" + convert(hours) + ":"
						+ convert(minutes) + ":" + convert(seconds));
				// Queues the next normal-row tick, handled by handlerXianShi.
				handlerXianShi.removeMessages(9999);
				handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
				
			}
			

			return convertView;
		}
		
		 /**
		  * Group-buy countdown tick: recomputes the remaining time from the last stored dates,
		  * updates the holder g, redraws the list and posts itself again every second until
		  * onDestroy clears it.
		  */
		 public Handler handlerGroupBuy = new Handler(){
		        @SuppressWarnings("deprecation")
				@Override
		        public void handleMessage(Message msg) {
					long currentDiff;
		            switch (msg.what) { 
		            case 9999:
		            	currentDiff = 0;
		            	// Unlike getView, this test includes the exact start moment (startMillis
		            	// <= cTime) in the running state.
		            	cTime = System.currentTimeMillis() - diffTime;
		            	Date d1 = null;
		            	Date d2 = null;
		    			try {
		    				d1 = df.parse(startTimeGroup);
		    				d2 = df.parse(endTimeGroup);
		    			} catch (ParseException e) {
		    				e.printStackTrace();
		    			}
		    			//毫秒ms
		    			long startMillis = d1.getTime();
		    			long endMillis = d2.getTime();

		        		if (cTime < startMillis && "1".equals(gGoods.isGroup)) {
		        			g.daojishiTv.setVisibility(View.VISIBLE);
					    	g.daojishitipTv.setVisibility(View.VISIBLE);
					    	g.daojishitipTv.setText("离开抢:");
					    	currentDiff = startMillis - cTime;	    	
					    }else if ((startMillis <= cTime && cTime < endMillis) && "1".equals(gGoods.isGroup)) {
					    	currentDiff = endMillis - cTime;
					    	g.daojishiTv.setVisibility(View.VISIBLE);
					    	g.daojishitipTv.setVisibility(View.VISIBLE); 	
					    	g.daojishitipTv.setText("离结束:");
					    } else {
					    	g.daojishiTv.setVisibility(View.GONE);
					    	g.daojishitipTv.setVisibility(View.GONE); 
					    }
						
						
						days = currentDiff / (1000 * 60 * 60 * 24);
						hours = (currentDiff - days * (1000 * 60 * 60 * 24))
								/ (1000 * 60 * 60);
						hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
								/ (1000 * 60 * 60)+days*24;
						minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
								* (1000 * 60 * 60))
								/ (1000 * 60);
						seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
								* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
						g.daojishiTv.setText(days + "天" + convert(hours) + ":"
								+ convert(minutes) + ":" + convert(seconds));
						// Redrawing the list runs getView again, which removes and reposts message
						// 9999 itself.
						mMyInnerAdapter.notifyDataSetChanged();
		            	// Posts the next tick one second later; together with getView's repost,
		            	// the queue still holds only one 9999 message after getView's
		            	// removeMessages.
		            	handlerGroupBuy.sendEmptyMessageDelayed(9999, 1000);
		          
		            break; 					
		            } 
		        } 
		    }; 
		    
		    
		    /**
		     * Normal-goods countdown tick; works the same way as handlerGroupBuy but reads
		     * nGoods.purchase and updates the holder h.
		     */
		    public Handler handlerXianShi = new Handler(){
		        @SuppressWarnings("deprecation")
				@Override
		        public void handleMessage(Message msg) {
					long currentDiff;
		            switch (msg.what) { 
		            case 9999:
		            	currentDiff = 0;
		            	cTime = System.currentTimeMillis() - diffTime;
		                	Date d1 = null;
		                	Date d2 = null;
		        			try {
		        				d1 = df.parse(startTimeXianShi);
		        				d2 = df.parse(endTimeXianShi);
		        			} catch (ParseException e) {
		        				e.printStackTrace();
		        			}
		        			//毫秒ms
		        			long startMillis = d1.getTime();
		        			long endMillis = d2.getTime();
		        			
		        			
		        			if (cTime < startMillis && "1".equals(nGoods.purchase)) {
		        				h.daojishiTv.setVisibility(View.VISIBLE);
		                    	h.daojishitipTv.setVisibility(View.VISIBLE);
		                    	h.daojishitipTv.setText("离开抢:");
		                    	currentDiff = startMillis - cTime;	    	
		                    }else if ((startMillis <= cTime && cTime < endMillis) && "1".equals(nGoods.purchase)) {
		                    	currentDiff = endMillis - cTime;
		                    	h.daojishiTv.setVisibility(View.VISIBLE);
		                    	h.daojishitipTv.setVisibility(View.VISIBLE); 	
		                    	h.daojishitipTv.setText("离结束:");
		                    } else {
		                    	h.daojishiTv.setVisibility(View.GONE);
		                    	h.daojishitipTv.setVisibility(View.GONE); 
		                    }
		        			
		        			
		        			days = currentDiff / (1000 * 60 * 60 * 24);
		        			hours = (currentDiff - days * (1000 * 60 * 60 * 24))
		        					/ (1000 * 60 * 60);
		        			hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
		        					/ (1000 * 60 * 60)+days*24;
		        			minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
		        					* (1000 * 60 * 60))
		        					/ (1000 * 60);
		        			seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
		        					* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
		        			h.daojishiTv.setText(days + "天" + convert(hours) + ":"
		        					+ convert(minutes) + ":" + convert(seconds));
		        			mMyInnerAdapter.notifyDataSetChanged();
		                	handlerXianShi.sendEmptyMessageDelayed(9999, 1000);
		          
		            break; 					
		            } 
		        } 
		    }; 
		    
	}


	/**
	 * View cache for one comment row: avatar, name, time, text, rating and divider.
	 */
	private static class CommentViewHolder {
		ImageView commetnImg;
		TextView userNameTv;
		TextView commentTimeTv;
		TextView commentContentTv;
		RatingBar ratingBar;		
		View commentDevider;
	}
	/**
	 * Shows the comments loaded by getPingjiaList; at most two are requested.
	 */
	private class CommentAdapter extends BaseAdapter {

		private List<Comment> mCommentList;

		public CommentAdapter(List<Comment> tempCommentList) {
			mCommentList = tempCommentList;
		}

		public void updateDatas(List<Comment> tempCommentList) {
			mCommentList = tempCommentList;
		}

		@Override
		public int getCount() {
			return mCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("devlog", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder h;
			if (null != convertView && null != convertView.getTag()) {
				h = (CommentViewHolder) convertView.getTag();
			}else {
				convertView = getLayoutInflater().inflate(R.layout.listview_item2, null);
				h = new CommentViewHolder();
				h.commetnImg = (ImageView) convertView
						.findViewById(R.id.comment_user_img);				
				h.userNameTv = (TextView) convertView
						.findViewById(R.id.comment_username_tv);
				h.commentTimeTv = (TextView) convertView
						.findViewById(R.id.comment_time_tv);
				h.commentContentTv = (TextView) convertView
						.findViewById(R.id.comment_content_tv);
				h.ratingBar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
				convertView.setTag(h);
			}
			
			
			Comment mComment = mCommentList.get(position);
			
			ImageLoader.getInstance().displayImage(
							getResources().getString(  
				    R.string.img_list_base_url)+mComment.userPic, h.commetnImg, options);
			h.userNameTv.setText(mComment.commentUserName);
			h.commentTimeTv.setText(mComment.commentTime);
			h.commentContentTv.setText(mComment.commentContent);
			// The comment's star rating comes from commentType parsed as a float, e.g. "4" gives
			// four stars.
			h.ratingBar.setRating(Float.parseFloat(mComment.commentType));

			return convertView;
		}
	}
	
	UMSocialService mController;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
		// A status of 200 counts as a successful share; any other status takes the failure branch.
		// Only the WEIXIN and WEIXIN_CIRCLE targets are logged.
		switch (arg1) {
		case 200:
			if (arg0 == SHARE_MEDIA.WEIXIN) {
				L.d("微信成功");
			}else if (arg0 == SHARE_MEDIA.WEIXIN_CIRCLE) {
				L.d("微信朋友圈成功");
			}
			break;
		default:
			if (arg0 == SHARE_MEDIA.WEIXIN) {
				L.d("微信失败");
			}else if (arg0 == SHARE_MEDIA.WEIXIN_CIRCLE) {
				L.d("微信朋友圈失败");
			}
			break;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics SDK can measure time
		// spent on this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
