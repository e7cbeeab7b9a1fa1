/*
 * Shows a paged list of limited-time sale goods with a live countdown on each row. Pages come from
 * CallServices through successCallBack or failCallBack, which append to or replace datalist and
 * move offSet and currage on. Pull-to-refresh and load-more are the two triggers for the next
 * request. getView and the handler share the time fields and the last bound holder h, and message
 * 9999 is the once-a-second tick. onStop cancels the tick and onRestart schedules it again.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.ImageButton;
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
 * Title:优惠资讯-限时抢界面.
 */
public class XianShiActivity extends BaseActivity{
	/**
	 * Its first row is a zero-height header view added in initView, so adapter positions are one
	 * lower than list positions.
	 */
	ListView xianShiGoods;
	
	private EditText etSearch;
	
	Page page;
	private MyInnerAdapter adapter;
	private ImageButton right_btn_one;
	CloudLifeApp myApp;
	private ShoppingCartCountUtils sccu;
	private List<Goods> datalist;
	String type;

	//pullRefresh
	private PtrFrameLayout mPtrFrameLayout;
	LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Only sent as the request's page size; onRefreshLoadComplete works out offsets with a fixed
	 * 10.
	 */
	private String pageSize = "10";
	/**
	 * One-based record offset of the next page: 1, 11, 21, …
	 */
	private int offSet = 1;
	/**
	 * Tells successCallBack and failCallBack whether the pending response replaces datalist
	 * (pull-to-refresh) or is appended to it (load-more).
	 */
	private boolean isPullToRefresh = false;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xianshi_goods);
		xianShiGoods=(ListView)findViewById(R.id.load_more_list_view);
		myApp=(CloudLifeApp)getApplicationContext();
		datalist = new ArrayList<Goods>();
		type = getIntent().getStringExtra("type");
		df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
		// Drops any countdown tick still queued, so the loop only restarts once a row is bound.
		handler.removeMessages(9999);
		getGoodsXianshi(true);
		// 初始化标头
		initTitleView();
		initView();
		// 添加事件
		event();
		mTimeDiff=new TimeDiff();
	}
	
	private void initView() {
		View headerMarginView = new View(this);
		// Width -1 is MATCH_PARENT and height is 0, so the header takes up no space but still
		// shifts every adapter position by one.
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
		xianShiGoods.addHeaderView(headerMarginView);
		
		mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLoadingMinTime(1000);
		loadMoreListViewContainer = (LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);
		// use default footer
		loadMoreListViewContainer.useDefaultFooter();
		// The adapter holds the same list object as datalist, so a clear() or addAll() on datalist
		// shows once notifyDataSetChanged is called.
		adapter = new MyInnerAdapter(datalist);
		xianShiGoods.setAdapter(adapter);
		right_btn_one = (ImageButton) findViewById(R.id.right_btn_one);
		right_btn_one.setVisibility(View.VISIBLE);
		right_btn_one.setImageResource(R.drawable.actionbar_cart);
	}
	
	/**
	 * 添加事件
	 */
	private void event() {

		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(XianShiActivity.this,GoodsSerchAllActivity.class);
				i.putExtra("searchType", "XianShiActivity");
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		xianShiGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops the countdown while the detail screen is in front; onRestart starts it
				// again on return.
				handler.removeMessages(9999);
				Intent intent=new Intent(XianShiActivity.this, GoodsDetailsActivity.class);
				// position - 1 skips the header view, so list position 1 maps to datalist index 0.
				intent.putExtra("goodsId", datalist.get(position-1).productNo);
				intent.putExtra("goodsName", datalist.get(position-1).productName);
				startActivity(intent);
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
	
				handler.removeMessages(9999);
			}
		});
		
		right_btn_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getBaseContext(), "yhzx002");
				Intent i = new Intent(XianShiActivity.this,ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, xianShiGoods, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				// Sets paging back to the first page before the request, and isPullToRefresh makes
				// the response replace the old rows.
				resetParamsToDefault();
				getGoodsXianshi(false);
			}
		});
		
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				isPullToRefresh = false;
				getGoodsXianshi(false);
			}
		});
	}
	
	/**
	 * Puts back the state of a fresh screen: offset 1, and currage 2 so the next successful load
	 * moves offSet to 11.
	 */
	private void resetParamsToDefault(){
		pageSize = "10";
		offSet = 1;
		currage = 2;
	}
	/**
	 * Reused for every request and cleared first, so no key from an earlier call is sent again.
	 */
	Map<String, Object> paramsMap=new HashMap<String, Object>();
	public  void getGoodsXianshi(boolean alert) {
		paramsMap.clear();
		paramsMap.put("pagesize", pageSize);
		paramsMap.put("offset", "" + offSet);
		// The product tag is fixed at "2" for every request from this screen.
		paramsMap.put("productTag", "2");
		try {
			// The response comes back through successCallBack or failCallBack. When alert is true
			// a progress dialog with the given text is shown; successCallBack closes it.
			CallServices.getGoodsXianshi(this,paramsMap,baseHanlder,alert,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		// The base title's right button is hidden. right_btn_one, set up in initView, acts as the
		// cart button.
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setImageResource(R.drawable.actionbar_cart);
		etSearch= (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shared by getView and the handler. They hold the window of the row bound most recently, and
	 * diffTime offsets the device clock. diffTime stays 0 until a page carrying serverTime
	 * arrives.
	 */
	private long startMillis,endMillis, sDiff ,cTime,diffTime;
	long days,hours, minutes, seconds,hours1,temp_one;
	/**
	 * Remaining time in ms. It keeps its old value when a row is outside any window.
	 */
	private  long currentDiff=0;
	private String startTiem,endTiem;
	String dts;
	SimpleDateFormat df ;
	// 最近绑定的列表项，倒计时刷新时使用
	InnerViewHolder h=null;
	private  class MyInnerAdapter extends BaseAdapter {
		private List<Goods> mGoodsList;

		public MyInnerAdapter(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		/**
		 * Replaces the list reference only. Callers must still call notifyDataSetChanged.
		 */
		public void updateDatas(List<Goods> tempGoodsList) {
			mGoodsList = tempGoodsList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
			return mGoodsList == null ? 0 : mGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("xianshi", "position" + position);
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder stored in a recycled view's tag. Otherwise it inflates a row and
			// caches its child views.
			if (convertView != null && convertView.getTag() != null) {
				h = (InnerViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.hui_goods_item, null);
				h = new InnerViewHolder();
				h.goodsImg = (ImageView) convertView.findViewById(R.id.hui_goods_img);
				h.titleTv = (TextView) convertView.findViewById(R.id.hui_goods_title);
				h.vipPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_vip_price);
				h.realPriceTv = (TextView) convertView.findViewById(R.id.hui_goods_real_price);
				h.daojishiTv = (TextView) convertView.findViewById(R.id.hui_daojishi);
				h.daojishitipTv = (TextView) convertView.findViewById(R.id.hui_daojishi_tip);
				h.merchantNameTv = (TextView) convertView.findViewById(R.id.hui_merchant_title);
				h.rattingBar = (RatingBar) convertView.findViewById(R.id.hui_vote_bar);
				h.goods_devider=convertView.findViewById(R.id.goods_item_divider);
				convertView.setTag(h);
			}
			final Goods mGoods = mGoodsList.get(position);
			// The market price is shown, struck through, only when the sale price is lower.
			if(mGoods.salePrice<mGoods.marketPrice){
				h.realPriceTv.setVisibility(View.VISIBLE);
			}else{
				h.realPriceTv.setVisibility(View.INVISIBLE);
			}
			h.realPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// An empty rating string shows zero stars. Any other value must parse as a float, or
			// parseFloat throws NumberFormatException.
			if(StringUtils.isEmpty(mGoods.goodsCommentAug)){
				h.rattingBar.setRating(0);
			}else{
				h.rattingBar.setRating(Float.parseFloat(mGoods.goodsCommentAug));
			}
			
			if(mGoodsList.size()>0){
				// The image URL is the list base URL string resource followed by the goods'
				// productImg path.
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+ mGoods.productImg, h.goodsImg, options);
			}
			
			h.titleTv.setText(mGoods.productName);
			h.vipPriceTv.setText(Util.convert(mGoods.salePrice)+"元");
			h.realPriceTv.setText(Util.convert(mGoods.marketPrice)+"元");
			h.merchantNameTv.setText(mGoods.merchanName);
			
			final InnerViewHolder h1=h;
				
				// Both dates must match df's pattern "yyyy-MM-dd HH:mm:ss". On a ParseException
				// the stack trace is printed and the countdown shows the previous currentDiff.
				startTiem = mGoods.validDate.toString();
				endTiem = mGoods.invalidDate.toString();
				try {
					  
					//获取当前时间
					cTime = System.currentTimeMillis()-diffTime;
					  Date d1 = df.parse(startTiem);
					  Date d2 = df.parse(endTiem);
					  
					  startMillis=d1.getTime();
					  endMillis=d2.getTime();
					 
					  
					  // Before the start it counts down to the start ("离开抢:"). Inside the window
					  // it counts down to the end ("离结束:"). Otherwise both countdown views are
					  // hidden.
					  if(cTime<startMillis){
						  h1.daojishiTv.setVisibility(View.VISIBLE);
						  h1.daojishitipTv.setVisibility(View.VISIBLE);
						  h1.daojishitipTv.setText("离开抢:");
						 currentDiff = startMillis-cTime;
					  }else if((startMillis<cTime)&&(cTime<endMillis)){
						  currentDiff= endMillis-cTime;
						  h1.daojishiTv.setVisibility(View.VISIBLE);
						  h1.daojishitipTv.setVisibility(View.VISIBLE);
						  h1.daojishitipTv.setText("离结束:");
					  }else{
						  h1.daojishiTv.setVisibility(View.GONE);
						  h1.daojishitipTv.setVisibility(View.GONE);
					  }
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
			 // Splits currentDiff into days, hours, minutes and seconds. For 90,061,000 ms: days
			 // 1, remainder 3,661,000 gives hours 1, then 61,000 gives minutes 1 and seconds 1,
			 // shown as "1天01:01:01".
			 days = currentDiff / (1000 * 60 * 60 * 24);
		     hours = (currentDiff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
		     hours1=(currentDiff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60)+days*24;
		     minutes = (currentDiff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60 ))/(1000* 60);
		     seconds = (currentDiff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000*60)) / 1000;

			h1.daojishiTv.setText(days + "天" + convert(hours) + ":"+ convert(minutes) + ":" +  convert(seconds));
			
			// Removing before posting means repeated binds leave one pending tick instead of many.
			handler.removeMessages(9999);
			handler.sendEmptyMessageDelayed(9999, 1000);
			
			return convertView;
		}

	}
	
	/**
	 * The once-a-second countdown loop. It recomputes the last bound row from startMillis and endMillis,
	 * calls notifyDataSetChanged so visible rows rebind with fresh times, and reschedules itself.
	 * It stops only when message 9999 is removed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				if (h == null) {
					break;
				}
				
				cTime = System.currentTimeMillis()-diffTime;
				// Uses startMillis and endMillis from the last row bound. notifyDataSetChanged
				// below then rebinds every visible row with its own dates.
				if(cTime<startMillis){
					 h.daojishiTv.setVisibility(View.VISIBLE);
					 h.daojishitipTv.setVisibility(View.VISIBLE);
					 h.daojishitipTv.setText("离开抢:");
					 currentDiff = startMillis-cTime;
				  }else if((startMillis<=cTime)&&(cTime<endMillis)){
					  currentDiff= endMillis-cTime;
					  h.daojishiTv.setVisibility(View.VISIBLE);
					  h.daojishitipTv.setVisibility(View.VISIBLE);
					  h.daojishitipTv.setText("离结束:");  
				 }else{
					  h.daojishiTv.setVisibility(View.GONE);
				 }
				
			 days = currentDiff / (1000 * 60 * 60 * 24);
		     hours = (currentDiff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
		     hours1=(currentDiff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60)+days*24;
		     minutes = (currentDiff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60 ))/(1000* 60);
		     seconds = (currentDiff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000*60)) / 1000;

				h.daojishiTv.setText(days + "天" + convert(hours) + ":"+ convert(minutes) + ":" +  convert(seconds));
				
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(9999, 1000);
				break;

			}
			}
		};
		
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
		 * Pads to two digits for the countdown: 5 gives "05", 42 gives "42", and any negative
		 * gives "00".
		 */
		private String convert(long l) {
			String temp;
			if (l < 0) {
				temp = "00";
			// 如果取出的在小于10的时候,手动加"0".
			} else if (l < 10) {
				temp = "0" + l;
			} else {
				// 如果取出的时间>=10则转换为String类型显示.
				temp = l + "";
			}
			return temp;
		}
		
		/**
		 * One-based number of the page to request next. onRefreshLoadComplete uses it to compute
		 * offSet as (currage - 1) * 10 + 1.
		 */
		int currage = 2;
		@Override
		public void successCallBack(String method, int status, String data) {
			super.successCallBack(method, status, data);
			BaseData mBaseData = JSON.parseObject(data, BaseData.class);
			if (mBaseData != null) {
				// The code string must be numeric, or parseInt throws. Only code 0 updates the
				// list; any other code just closes the dialog and ends the refresh.
				int code = Integer.parseInt(mBaseData.code);
				
				if (mBaseData.data != null) {
				
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					switch (code) {
					case 0:
						List<Goods> pageDataList = new ArrayList<Goods>();
						page = JSON.parseObject(jb.getString("page"),Page.class);
						pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
						// A refresh replaces the rows; a load-more appends the new page to them.
						if(isPullToRefresh){
							datalist.clear();
						}
						datalist.addAll(pageDataList);
						// The first item's serverTime sets the clock offset that getView and the
						// handler subtract from the device time.
						if(datalist.size()>0&&datalist.get(0).serverTime!=null){
							serverTime=datalist.get(0).serverTime;
							mTimeDiff.setServerTime(serverTime);
							diffTime = mTimeDiff.diffTime;
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			// Runs for every parsed response, including a null BaseData or null data, so the
			// spinner and footer are always reset.
			HttpRequests.stopProgressDialog();
			onRefreshLoadComplete();
		}
		
		private void onRefreshLoadComplete() {
			mPtrFrameLayout.refreshComplete();
			// Reports whether more pages remain, judged from the offset of the page just loaded.
			// With totalRecord 25, loads at offsets 1, 11 and 21 all report more and move offSet
			// to 11, 21 and 31. The load at 31 then reports none.
			loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			if(hasMoreData()){
				offSet = (currage-1)*10 +1;
			}
			// Incremented after every successful request. failCallBack does not come here.
			currage ++;
		}

		private boolean isEmptyData(){
			if(datalist.size()<0){
				return true;
			}else{
				return false;
			}
		}
		private boolean hasMoreData(){
			// Without page data, for example before the first success, no further page is
			// reported.
			if(page != null && offSet < page.totalRecord){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public void failCallBack(String method, String error) {
			super.failCallBack(method, error);
			// A failed refresh empties the list, so the next load starts again at the first page.
			if(isPullToRefresh){
				datalist.clear();
				adapter.notifyDataSetChanged();
			}
			// Ends the pull animation and the footer state without changing offSet or currage, so
			// a retried load-more asks for the same offset again.
			mPtrFrameLayout.refreshComplete();
			loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		}
		private String serverTime;
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
			// Reports the screen's duration value from getDuraion() as an event value, cast to
			// int.
			MobclickAgent.onEventValue(this, "shijian25",null, (int)getDuraion());
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			
			// Runs on every resume, so the cart badge reflects changes made on other screens.
			refreshShoppingCartCount();
		}
		@Override
		protected void onRestart() {
			super.onRestart();
			handler.removeMessages(9999);
			// Starts the tick again after returning, since onStop and the item click removed it.
			handler.sendEmptyMessageDelayed(9999, 1000);
		}
		@Override
		protected void onStop() {
			super.onStop();
			handler.removeMessages(9999);
		}
		//购物车数量变化监听
		private ShoppingCartCountChangeListener countChangeListener  = new ShoppingCartCountChangeListener() {
			@Override
			public void onCountChangeListener(int count) {
				TextView tv=(TextView)findViewById(R.id.tv_shopping_cart_count);
				
				// A count of zero hides the badge; any other count is shown as its number.
				if (count==0) {
					tv.setVisibility(View.GONE);
				}else{
					tv.setVisibility(View.VISIBLE);
					tv.setText(""+count);
				}
			}
		};
		
		/**
		 * 刷新购物车数量
		 */
		public void refreshShoppingCartCount(){
			// Builds a new helper on each call. The count arrives through countChangeListener.
			sccu = new ShoppingCartCountUtils(countChangeListener);
			ShoppingCartCountUtils.ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
			sccu.getShoppingCart(getBaseContext(),countHandler,false);
		}
		TimeDiff mTimeDiff;
		
}
