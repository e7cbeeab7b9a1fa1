/*
 * Hosts the home screen: a three-page swipe pager (the HomeLifeFragment, HomeServiceFragment and
 * HomeCiticHuiFragment pages) and a row of tab labels kept in step with it, plus the cart, message
 * and search buttons in the title bar. Its data comes from a chain of CallServices requests. Every
 * response returns to successCallBack, which uses the method name to fill a fragment and often to
 * start the next request, so the order of loading is fixed by that dispatch. The request builders
 * share paramsMap and the hot-goods paging fields. A daemon Timer and onResume both post message 1
 * to uiHandler, which checks the login session and logs in again when it has expired.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.AdvertData;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GoodsTeye;
import com.garretor.citicfuturecity.entity.Merchants;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.UpdateManager;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.CustomProgressHomeDialog;
import com.garretor.citicfuturecity.views.MyViewPager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * [HomeMainActivity]：【云生活-house】
 * 
 */
public class HomeMainActivity extends BaseFragmentActivity  {

	private MyViewPager mPageVp;

	private TextView mTabContactsTv;
	private TextView mTabChatTv;
	private TextView mTabFriendTv;

	private HomeLifeFragment mChatFg;
	private HomeServiceFragment mFriendFg;
	private HomeCiticHuiFragment mContactsFg;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private HomeFragmentAdapter mFragmentAdapter;
	/**
	 * Index of the page last shown; updated both by swiping and by the tab labels in
	 * LayoutOnclick.
	 */
	private int currentIndex;
	private int i;
	/**
	 * Set only by LayoutOnclick, to the same 0 to 2 page index as currentIndex.
	 */
	public int MARK = 0;
	ViewGroup tabView;
	LinearLayout ll_ziying;
	CloudLifeApp myApp;
	
	/**
	 * Hot-goods paging: each getGoodsHot request asks for pageSize items starting at the 1-based
	 * offSet, which successCallBack moves forward together with currage.
	 */
	private int pageSize = 4;
	private int offSet = 1;
	Page page;
	
	/**
	 * One map is reused by most request builders, which clear it first. synShoppingCart is the
	 * exception and adds its keys to whatever is already in it.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	
	/**
	 * Read by GridViewAdapter.getView while rows are being built. Each setGridViewBy method sets
	 * it before it calls getView, so the price format matches the list being drawn.
	 */
	boolean isTuangou = false;
	/**
	 * Holds every hot-goods page loaded so far; pages are appended, and the whole list is bound to
	 * the grid again after each page.
	 */
	public List<Goods> hotGoods = new ArrayList<Goods>();
	
	/**
	 * Image options for goods pictures; options1 is used for category icons and options2 for the
	 * user avatar. Each shows its own placeholder while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder() 
    .showImageOnFail(R.drawable.goods_default)                                                                                                              
    .showImageForEmptyUri(R.drawable.goods_default)
    .showImageOnLoading(R.drawable.goods_default)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
	
	private DisplayImageOptions options1 = new DisplayImageOptions.Builder() 
    .showImageOnFail(R.drawable.cate_default)                                                                                                              
    .showImageForEmptyUri(R.drawable.cate_default)
    .showImageOnLoading(R.drawable.cate_default)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
	
	private DisplayImageOptions options2 = new DisplayImageOptions.Builder() 
    .showImageOnFail(R.drawable.default_userpic)                                                                                                              
    .showImageForEmptyUri(R.drawable.default_userpic)
    .showImageOnLoading(R.drawable.default_userpic)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
	
	/**
	 * items and itemsVaule are static and are never assigned in this class.
	 */
	public static String[] items;
	public static String[] itemsVaule;
	
	HttpUtils http;
	
	private EditText etSearch;
	private ShoppingCartCountUtils sccu;
	/**
	 * Set once a synShoppingCart call succeeds, so later logins in the same activity don't sync
	 * the cart again.
	 */
	private boolean isSynShoppingCart = false;

	/**
	 * Last garretor JSON string received, passed straight to the third page.
	 */
	private String garretorDataStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// contentView and tabView are set up before super.onCreate runs. The tabView inflated from
		// its own layout is replaced at once by the tab bar found inside contentView, so the
		// slide-in animation plays on the bar that is actually shown.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (ViewGroup)inflater.inflate(R.layout.hemo_activity_main, null);
		tabView = (ViewGroup) inflater.inflate(R.layout.hemo_activity_main_top_tab, null);
		
		
		tabView = (ViewGroup) contentView.findViewById(R.id.tabView);
			
		YoYo.with(Techniques.SlideInDown)
	    .duration(2000)
	    .playOn(tabView);
		
		super.onCreate(savedInstanceState);
		initTitleView();
		findById();
		init();

		// The version check is held back 6000 ms, so it doesn't compete with the first burst of
		// page requests.
		uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	checkVersion();
            }
        }, 6000);
		
		// Sends message 1 at once and then every 10 * 60 * 1000 = 600000 ms. The Timer thread only
		// posts to uiHandler, so the login check itself runs in onUIHandleMessage.
		timer.schedule(task, 0, 10 * 60 * 1000);

		merchantsList = new ArrayList<Merchants>();
		getALLData(true);
	}
	
	/**
	 * Starts the four independent loading chains: categories, then flash-sale goods, group-buy
	 * goods, Hui categories, activity ids and about info; ziyin goods, then hot goods; and the two
	 * advert lists. Only the about response dismisses the dialog, and any failed request dismisses
	 * it too.
	 */
	public void getALLData(boolean isAlert) {
		if(isAlert) {
			startProgressDialog(this);
		}
		getGoodsCatelist();
		getGoodsZiyin();
		adertList_shenghuo();
		adertList_server();
	}
	
	
	
	/**
	 * Also called from every onResume, so the avatar is fetched again from the stored userPic path
	 * each time the screen returns and the click listeners are set again.
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();
		etSearch = (EditText) findViewById(R.id.etSearch);
		
		titleTxt.setText("中信云生活");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtn.setImageResource(R.drawable.actionbar_msg);
		
		String myPic = PreferencesUtils.getString(this, "userPic");
		ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+myPic,
				leftBtn, options2);
		// The avatar area opens or closes the side menu, and each button also records an analytics
		// event before it acts.
		userPicLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMenuDrawer.toggleMenu();
				MobclickAgent.onEvent(HomeMainActivity.this, "yhzx001");
			}
		});
		
		rightBtnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(HomeMainActivity.this, "yhzx002");
				Intent i = new Intent(HomeMainActivity.this, ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(HomeMainActivity.this, "yhzx003");
				Intent i = new Intent(HomeMainActivity.this, SystemMsgActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(HomeMainActivity.this, GoodsSerchAllActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	private void findById() {
		i = 0;
		mTabContactsTv = (TextView) findViewById(R.id.id_contacts_tv);
		mTabChatTv = (TextView) findViewById(R.id.id_chat_tv);
		mTabFriendTv = (TextView) findViewById(R.id.id_friend_tv);
		mPageVp = (MyViewPager) findViewById(R.id.id_page_vp);
	}

	/**
	 * Builds the three pages in the order life, service, Hui; this index order is relied on by
	 * updateUiState, LayoutOnclick and the page-change switch.
	 */
	private void init() {
		mFriendFg = new HomeServiceFragment();

		// The Hui page asks for its data through this callback when it wants a refresh. That data
		// is never loaded in getALLData; it comes only from these two requests.
		mContactsFg = new HomeCiticHuiFragment(new HomeCiticHuiFragment.RefreshData() {
			@Override
			public void onRefreshData() {
				getGarretorHuiList();
				adertList_zhongx();
			}
		});

		mChatFg = new HomeLifeFragment();

		mFragmentList.add(mChatFg);
		mFragmentList.add(mFriendFg);
		mFragmentList.add(mContactsFg);

		mFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(),
				mFragmentList);

		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		updateUiState(0);

		// Keeps the tab labels and currentIndex in step when the user swipes, and records a
		// per-page analytics value.
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener
				() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						switch (arg0) {
						case 0:
							updateUiState(0);
							MobclickAgent.onEventValue(HomeMainActivity.this, "hsh001", null, 0);
							break;
						case 1:
							updateUiState(1);
							MobclickAgent.onEventValue(HomeMainActivity.this, "hfw001", null, 0);
							break;
						case 2:
							updateUiState(2);
							MobclickAgent.onEventValue(HomeMainActivity.this, "zxh001", null, 0);
							break;
						default:
							break;
						}
						currentIndex = arg0;
					}
				});
	}

	/**
	 * Click handler for the three tab containers. It shows the matching fragment, records the
	 * index in MARK and currentIndex, restyles the labels and moves the pager, which in turn fires
	 * onPageSelected.
	 */
	public void LayoutOnclick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_chat_ll:
			getSupportFragmentManager().beginTransaction().show(mChatFg)
					.commit();
			MARK = 0;
			currentIndex = MARK;
			updateUiState(0);
			mPageVp.setCurrentItem(0);
			break;
		case R.id.id_tab_friend_ll:
			getSupportFragmentManager().beginTransaction().show(mFriendFg)
					.commit();
			MARK = 1;
			currentIndex = MARK;
			updateUiState(1);
			mPageVp.setCurrentItem(1);
			break;
		case R.id.id_tab_contacts_ll:
			getSupportFragmentManager().beginTransaction().show(mContactsFg)
					.commit();
			MARK = 2;
			currentIndex = MARK;
			updateUiState(2);
			mPageVp.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
	}

	/**
	 * 更新顶部标签的选中状态
	 * 
	 * @param pos
	 */
	private void updateUiState(int pos) {
		// The selected label gets white text on main_tab_bg and the other two get black text on a
		// transparent background. Any pos other than 0 to 2 leaves them as they are.
		switch (pos) {
		case 0:
			mTabChatTv.setTextColor(getResources().getColor(R.color.white));
			mTabChatTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_tab_bg));
			mTabFriendTv.setTextColor(getResources().getColor(R.color.black));
			mTabFriendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));
			mTabContactsTv.setTextColor(getResources().getColor(R.color.black));
			mTabContactsTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));
			break;
		case 1:
			mTabFriendTv.setTextColor(getResources().getColor(R.color.white));
			mTabFriendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_tab_bg));
			mTabChatTv.setTextColor(getResources().getColor(R.color.black));
			mTabChatTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));
			mTabContactsTv.setTextColor(getResources().getColor(R.color.black));
			mTabContactsTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));

			break;
		case 2:
			mTabContactsTv.setTextColor(getResources().getColor(R.color.white));
			mTabContactsTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_tab_bg));
			mTabFriendTv.setTextColor(getResources().getColor(R.color.black));
			mTabFriendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));
			mTabChatTv.setTextColor(getResources().getColor(R.color.black));
			mTabChatTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_img));
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取活动ID列表
	 */
	public void getActivityIdlist() {
		// Called only after the Hui categories arrive. Its success hands the data to the service
		// page and then requests the about info, which ends the loading chain.
		RequestParams params = new RequestParams();
		try {
			CallServices.getActivityIdlist(this, params, baseHanlder, false,
					getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取一级大分类列表
	 */
	public void getGoodsCatelist() {

		// Top-level categories for the life page: parent id 0, position 0, up to 8, which matches
		// the cap of 8 in GridViewTyepAdapter.getCount.
		paramsMap.clear();
		paramsMap.put("pidCagyId", "0");
		paramsMap.put("position", "0");
		paramsMap.put("pagesize", "8");
		CallServices.getGoodsCatelist(this, paramsMap, baseHanlder, false,
				"加载中...");
	}
	
	/**
	 * 获取特页面一级大分类列表
	 */
	public void getHuiGoodsCatelist() {

		// Same parent id as getGoodsCatelist but position 1 and up to 100 entries; the result goes
		// to the service page.
		paramsMap.clear();
		paramsMap.put("pidCagyId", "0");
		paramsMap.put("position", "1");
		paramsMap.put("pagesize", "100");
		CallServices.getHuiGoodsCatelist(this, paramsMap, baseHanlder, false,
				"加载中...");
	}
	
	
	/**
	 * Because super is not called, the fragment manager's state is not saved either; on
	 * re-creation, init builds fresh fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用super，不保存任何状态
	}
	/**
	 * 图片列表
	 */
	private void adertList_shenghuo() {
		// The three advert requests differ only in the place value; each response fills the banner
		// of a different page.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("place", "practicalLive");
		try {
			CallServices.adertList_shenghuo(this, params, baseHanlder, false,
					getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片列表
	 */
	private void adertList_server() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("place", "practicalService");
		try {
			CallServices.adertList_server(this, params, baseHanlder, false,
					getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片列表
	 */
	private void adertList_zhongx() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("place", "citic");
		try {
			CallServices.adertList_zhongx(this, params, baseHanlder, false,
					getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 中信汇
	 */
	public void getGarretorHuiList() {

		RequestParams params = new RequestParams();
		CallServices.getGarretorHui(this, params, baseHanlder, false,
				"加载中...");
	}
	
	public void getAboutGarretor() {

		RequestParams params = new RequestParams();
		CallServices.getAboutGarretor(this, params, baseHanlder, false,
				"加载中...");
	}

	/**
	 * 获取热卖商品
	 */
	public void getGoodsHot(boolean isAlert) {

		// Uses the current paging window; for example, on the first call offSet is 1 and pageSize
		// is 4, so items 1 to 4 are requested. isAlert is passed through as the request's loading
		// flag.
		paramsMap.clear();
		paramsMap.put("offset", offSet+"");
		paramsMap.put("pagesize", pageSize+"");
		try {
		CallServices.getGoodsHot(this, paramsMap, baseHanlder, isAlert,
				"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取商品自营
	 */
	public void getGoodsZiyin() {
		// First eight goods with storeCert 1; its success draws the ziying row and then asks for
		// the first hot-goods page.
		paramsMap.clear();
		paramsMap.put("offset", "1");
		//自营商品
		paramsMap.put("storeCert", "1");
		paramsMap.put("pagesize", "8");
		try {
			CallServices.getGoodsZiyin(this, paramsMap, baseHanlder, false,
					"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends no parameters. Its response data is a bare JSON array, so successCallBack does not
	 * read it as an object.
	 */
	public void getTuangouGoods() {
		RequestParams params = new RequestParams();
		try {
			CallServices.getTuangouGoods(this, params, baseHanlder, false,
					"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品限时特卖
	 */
	public void getGoodsXianshi() {
		// First six goods with productTag 2. Its success draws the xianshi row and then requests
		// group-buy goods.
		paramsMap.clear();
		paramsMap.put("offset", "1");
		//限时特卖商品
		paramsMap.put("productTag", "2");
		paramsMap.put("pagesize", "6");
		try {
			CallServices.getGoodsXianshi(this, paramsMap, baseHanlder, false,
					"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 版本升级
	 */
	private void checkVersion() {
		RequestParams params = new RequestParams();

		// The installed version code goes to the server with terType 1, and the reply decides
		// whether UpdateManager offers an update.
		params.addQueryStringParameter("verNo", "" + Util.getVerCode(this));
		params.addQueryStringParameter("terType", "1");
		
		try {
			CallServices.checkVersion(this, params, baseHanlder, false,
					getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initControl() {
		super.initControl();
	}

	@Override
	public void setTranslucentStatus(boolean on) {
		super.setTranslucentStatus(on);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its thread, so no further message 1 is posted after
		// destruction.
		timer.cancel();
		stopProgressDialog();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The EventBus subscription exists only while the activity is resumed, so RefreshEvents
		// posted while it is paused are not received here.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		initTitleView();
		// Checks the login session at once on each resume, in addition to the ten-minute timer.
		uiHandler.sendEmptyMessage(1);
		// The cart badge is fetched again on every resume, since the cart may have changed on
		// another screen.
		refreshShoppingCartCount();
	}
	
	/**
	 * Fills ll_ziying by hand rather than through an AdapterView. Every item after the first is
	 * preceded by a spacer 10 dp wide and 1 px high; for example, 3 goods give 5 children: item,
	 * spacer, item, spacer, item.
	 */
	void setGridViewByZiYing(final List<Goods> pageDataList) {
		isTuangou = false;
		int interval = LocalDisplay.dip2px(10);
		GridViewAdapter adapter = new GridViewAdapter(HomeMainActivity.this, pageDataList,0);
		// The container is looked up on first use and cached.
		if(ll_ziying == null) {
			ll_ziying = (LinearLayout) findViewById(R.id.ll_ziying);
		}
		ll_ziying.removeAllViews(); 
		for (int i = 0; i < pageDataList.size(); i++) {
			final int index = i;
			if (i != 0) {
				View intervalView = new View(getBaseContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(interval, 1);
				ll_ziying.addView(intervalView, lp);
			}
			// No convertView is passed, so every call inflates a fresh row; rows are not reused.
			final View v = adapter.getView(i, null, null);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeMainActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("goodsId", pageDataList.get(index).productNo);
					intent.putExtra("goodsName", pageDataList.get(index).productName);
					startActivity(intent);
				}
			});
			
			ll_ziying.addView(v);
		}
	}
	
	
	  /**
	   * Same spacer-and-item layout as the ziying row, but built inside the life page's
	   * ll_tuangou. isTuangou is set to true first, so each row shows the tuan icon and its price
	   * divided by 100. Clicks open the group-buy details.
	   */
	  void setGridViewByTuangou(final List<Goods> pageDataList) {
		  isTuangou = true;
		  int interval = LocalDisplay.dip2px(10);
		  GridViewAdapter adapter = new GridViewAdapter(HomeMainActivity.this, pageDataList,0);
		  mChatFg.ll_tuangou.removeAllViews(); 
		  for (int i = 0; i < pageDataList.size(); i++) { 
		  final int index = i;
		  if (i != 0) { 
			  View intervalView = new View(getBaseContext()); 
			  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(interval, 1);
			  mChatFg.ll_tuangou.addView(intervalView, lp); 
			  } 
		  final View v = adapter.getView(i, null, null); 
		  v.setOnClickListener(new View.OnClickListener() {
			  @Override public void onClick(View v) {
				  Intent intent = new Intent(HomeMainActivity.this, GroupBuyDetailsActivity.class);
				  intent.putExtra("goodsId", pageDataList.get(index).productNo);
				  intent.putExtra("goodsName", pageDataList.get(index).productName);
				  startActivity(intent); 
				  } 
			  });
		  
		  mChatFg.ll_tuangou.addView(v);
		  
		  }  
		  
		  // Second argument 1 marks the group-buy list; setListSize(..., 0) is used for the
		  // xianshi list.
		  mChatFg.setListSize(pageDataList.size(),1);
		  
		  }
	  
	
	  /**
	   * Builds the xianshi row in the life page with adapter type 1, which gives its number badge
	   * the xianshi background; prices are used as they are because isTuangou is reset.
	   */
	  void setGridViewByXianshi(final List<Goods> pageDataList) {
		  isTuangou = false;
		  int interval = LocalDisplay.dip2px(10); 
		  GridViewAdapter adapter = new GridViewAdapter(HomeMainActivity.this,pageDataList, 1); 
		  mChatFg.ll_xianshi.removeAllViews(); 
		  for (int i = 0; i < pageDataList.size(); i++) { 
			  final int index = i;
			  if (i != 0) { 
				  View intervalView = new View(getBaseContext()); 
				  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(interval, 1);
				  mChatFg.ll_xianshi.addView(intervalView, lp); 
				  } 
			  final View v = adapter.getView(i, null, null); 
			  v.setOnClickListener(new View.OnClickListener() {
				  @Override public void onClick(View v) { 
					  Intent intent = new
					  Intent(HomeMainActivity.this, GoodsDetailsActivity.class);
					  intent.putExtra("goodsId", pageDataList.get(index).productNo);
					  intent.putExtra("goodsName",
					  pageDataList.get(index).productName); startActivity(intent); 
					  } 
				  });
			  
			  mChatFg.ll_xianshi.addView(v);
					  
			  // The container is measured with UNSPECIFIED specs after each item is added, so its
			  // size includes every item added so far.
			  int w = View.MeasureSpec.makeMeasureSpec(0,
			  View.MeasureSpec.UNSPECIFIED); 
			  int h = View.MeasureSpec.makeMeasureSpec(0,
			  View.MeasureSpec.UNSPECIFIED); 
			  mChatFg.ll_xianshi.measure(w, h);
			  }
	  
		  mChatFg.setListSize(pageDataList.size(),0);
		  }
	 
	
	
	/**
	 * Binds the accumulated hotGoods list to the grid. A click reads pageDataList at the clicked
	 * position, and since that is the same hotGoods list, indexes stay valid as pages are
	 * appended.
	 */
	void setGridViewByHot(final List<Goods> pageDataList){

		HotGridViewAdapter adapter = new HotGridViewAdapter(HomeMainActivity.this, pageDataList);
		mChatFg.hot_grid.setAdapter(adapter); 
	    mChatFg.hot_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
	        @Override   
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,   
	                long arg3) {   
	        	Intent intent = new Intent(HomeMainActivity.this, GoodsDetailsActivity.class);
	        	intent.putExtra("goodsId", pageDataList.get(arg2).productNo);
	        	intent.putExtra("goodsName", pageDataList.get(arg2).productName);
	        	startActivity(intent);
	        }   
	    });  
    }
	
	/**
	 * Binds the category grid, which shows at most 8 entries.
	 */
	void setGridViewByType(List<GoodsTeye> pageDataList) {
		GridViewTyepAdapter adapter = new GridViewTyepAdapter(HomeMainActivity.this, pageDataList);
		mChatFg.gview.setAdapter(adapter);
		mChatFg.gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GoodsTeye g = (GoodsTeye) arg0.getItemAtPosition(arg2);
				// Entries whose isCagy is "1" open the generic category screen with the id, name
				// and English name, and record an event for five known English names. Other
				// entries are routed by gdsCagyEname to their own screens, and an unmatched one
				// starts nothing.
				if(g != null && "1".equals(g.isCagy)) {
					Intent intent = new Intent(HomeMainActivity.this, HuiLifeActivity.class);
					intent.putExtra("goodsTypeId", g.gdsCagyId);
					intent.putExtra("goodsTypeName", g.gdsCagyName);
					intent.putExtra("goodsTypeEName", g.gdsCagyEname);
					if("meishicanyin".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(HomeMainActivity.this, "hsh006");
					}else if("muyingqinzi".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(HomeMainActivity.this, "hsh007");
					}else if("chaoshibaihuo".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(HomeMainActivity.this, "hsh008");
					}else if("shengxianshuiguo".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(HomeMainActivity.this, "hsh005");
					}else if("shenghuofuwu".equals(g.gdsCagyEname)) {
						MobclickAgent.onEvent(HomeMainActivity.this, "hsh009");
					}
					startActivity(intent);
				}else if("tuangoujingpai".equals(g.gdsCagyEname)) {
					MobclickAgent.onEvent(HomeMainActivity.this, "hsh003");
					Intent intent = new Intent(HomeMainActivity.this, GroupBuyActivity.class);
					startActivity(intent);
				}else if("zhongxinziying".equals(g.gdsCagyEname)) {
					MobclickAgent.onEvent(HomeMainActivity.this, "hsh004");
					Intent intent = new Intent(HomeMainActivity.this, ZhongXingActivity.class);
					startActivity(intent);
				}else if("xianshiqianggou".equals(g.gdsCagyEname)) {
					MobclickAgent.onEvent(HomeMainActivity.this, "hsh002");
					Intent intent = new Intent(HomeMainActivity.this, XianShiActivity.class);
					startActivity(intent);
				}
				// Runs for every click, even when no activity was started.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	
	/**
	 * Adapter for the hot-goods grid; it reuses convertView through a ViewHolder kept in the row's
	 * tag.
	 */
	public class HotGridViewAdapter extends BaseAdapter {   
	    
	   
	    List<Goods> list;
		Context context;
	    public HotGridViewAdapter(Context _context,List<Goods> _list) {
	    	list =_list;
			context =_context;
		}
	    
	    /** 
	     *  
	     * 获取Item 
	     * @see android.widget.Adapter#getItem(int) 
	     */  
	    public Object getItem(int position) {   
	        return list.get(position);   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取Item的 id 
	     *  
	     * @see android.widget.Adapter#getItemId(int) 
	     */  
	    public long getItemId(int id) {   
	        return id;   
	    }   
	  
	  

	    /* 
	     * (non-Javadoc) 
	     *  
	     *  获取总的数目 
	     * @see android.widget.Adapter#getCount() 
	     */  
	    public int getCount() {   
	        return list.size();   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取View 
	     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
	     */  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
			ViewHolder holder = null;
	        if (convertView == null) {   
	        	convertView = LayoutInflater.from(context).inflate(R.layout.hot_recomd_list_item, null);
	        	holder = new ViewHolder();
	        	
	        	holder.recomd_name=(TextView)convertView.findViewById(R.id.recomd_name);
	        	holder.recomd_price = (TextView)convertView.findViewById(R.id.recomd_price);
	            holder.recomd_ima=(ImageView)convertView.findViewById(R.id.recomd_image);
	            
	            convertView.setTag(holder); 
	        }else {
				holder = (ViewHolder) convertView.getTag();
			}
	        Goods goods = list.get(position);
	        holder.recomd_name.setText(""+goods.productName);
	        // salePrice is passed to Util.convert unscaled; only GridViewAdapter divides by 100,
	        // and only for group-buy goods.
	        holder.recomd_price.setText(Util.convert(list.get(position).salePrice)+"元");
	        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+list.get(position).productImg+"?w=468&h=350",
					holder.recomd_ima, options);
			return convertView;
	    }   
	      
	    private class ViewHolder{
			
		    TextView recomd_name;
	        TextView recomd_price;
	        ImageView recomd_ima;
		}
	}   
    
	
	
	/**
	 * Builds the rows for the ziying, xianshi and group-buy strips. type chooses the number badge
	 * background, and the outer isTuangou field chooses how the price is shown.
	 */
	public class GridViewAdapter extends BaseAdapter {   
	    
	   
	    List<Goods> list;
		Context context;
		/**
		 * 0 selects main_ziying_num_bg; any other value selects main_xianshi_num_bg.
		 */
		private int type = 0;//0自营 1特卖
	    public GridViewAdapter(Context _context,List<Goods> _list, int tempType) {
	    	list =_list;
			context =_context;
			type = tempType;
		}
	    
	    /** 
	     *  
	     * 获取Item 
	     * @see android.widget.Adapter#getItem(int) 
	     */  
	    public Object getItem(int position) {   
	        return list.get(position);   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取Item的 id 
	     *  
	     * @see android.widget.Adapter#getItemId(int) 
	     */  
	    public long getItemId(int id) {   
	        return id;   
	    }   
	  
	  

	    /* 
	     * (non-Javadoc) 
	     *  
	     *  获取总的数目 
	     * @see android.widget.Adapter#getCount() 
	     */  
	    public int getCount() {   
	        return list.size();   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取View 
	     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
	     */  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	    	LayoutInflater layoutInflater = LayoutInflater.from(context);
	    	
	    	ViewHolder v;  
	        if (convertView == null) {   
	        	v = new ViewHolder();
	        	convertView = layoutInflater.inflate(R.layout.recomd_list_item, null);
	            v.recomdName = (TextView) convertView.findViewById(R.id.recomd_name);
	            v.recomdNameNum = (TextView) convertView.findViewById(R.id.recomd_name_num);
	            v.recomdImg = (ImageView) convertView.findViewById(R.id.recomd_image);
	            v.recomdPrice = (TextView) convertView.findViewById(R.id.recomd_price);
	            v.imageTuan = (ImageView) convertView.findViewById(R.id.imageTuan);
	            convertView.setTag(v); 
	        }else {
				v = (ViewHolder) convertView.getTag();
			}
	        // The tuan icon is hidden first and shown again only for group-buy, so a reused row
	        // never keeps it.
	        v.imageTuan.setVisibility(View.GONE);
	        if(type == 0) {
		        v.recomdNameNum.setBackgroundResource(R.drawable.main_ziying_num_bg);
	        }else {
		        v.recomdNameNum.setBackgroundResource(R.drawable.main_xianshi_num_bg);
	        }
	        if(isTuangou) {
	        	v.imageTuan.setVisibility(View.VISIBLE);
	        	
	        	// For group-buy goods salePrice is divided by 100.0 before formatting; for
	        	// example, 1990 becomes 19.9 before Util.convert.
	        	v.recomdPrice.setText(Util.convert(list.get(position).salePrice/100.0)+"元");
	        }else {
	        	v.recomdPrice.setText(Util.convert(list.get(position).salePrice)+"元");
	        }
	        v.recomdName.setText(list.get(position).productName);
	        String pics = list.get(position).productImg+"?w=359&h=270";
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url)+pics, v.recomdImg, options);
			// The badge shows the 1-based position: the first item reads "1".
			v.recomdNameNum.setText(position + 1 + "");

			
			
			return convertView;
	    }   
	      
	    
	}   
    
	/**
	 * Row holder used by GridViewAdapter; HotGridViewAdapter has its own private holder.
	 */
	private class ViewHolder{
	    TextView recomdName;
	    TextView recomdNameNum;
	    ImageView recomdImg;
	    ImageView imageTuan;
	    TextView recomdPrice;

	}
	  
	
	
	public class GridViewTyepAdapter extends BaseAdapter {   
	    
	   
	    List<GoodsTeye> list = new ArrayList<GoodsTeye>();
		Context context;
	    public GridViewTyepAdapter(Context _context,List<GoodsTeye> _list) {
	    	list =_list;
			context =_context;
		}
	    
	    /** 
	     *  
	     * 获取Item 
	     * @see android.widget.Adapter#getItem(int) 
	     */  
	    public Object getItem(int position) {   
	        return list.get(position);   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取Item的 id 
	     *  
	     * @see android.widget.Adapter#getItemId(int) 
	     */  
	    public long getItemId(int id) {   
	        return id;   
	    }   
	  
	  

	    /* 
	     * (non-Javadoc) 
	     *  
	     *  获取总的数目 
	     * @see android.widget.Adapter#getCount() 
	     */  
	    public int getCount() {   
	        // Caps the grid at 8 cells: a list of 12 shows 8 and a list of 5 shows 5.
	        return list.size() < 8  ? list.size() : 8;   
	    }   
	  
	    /* 
	     * (non-Javadoc) 
	     *  
	     * 获取View 
	     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
	     */  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	    	 // Inflates a new cell on every call and ignores convertView; each cell loads a big
	    	 // and a small icon from the same base URL.
	    	 View view=LayoutInflater.from(context).inflate(R.layout.fragment_grid_item, null);
	    	 TextView recomd_name = (TextView) view.findViewById(R.id.text1);
	    	 ImageView recomd_ima=(ImageView)view.findViewById(R.id.image1);
	    	 ImageView recomd_ima2=(ImageView)view.findViewById(R.id.image2);
	    	 GoodsTeye mGoodsTeye = list.get(position);
	    	 recomd_name.setText(mGoodsTeye.gdsCagyName);
	    	 ImageLoader.getInstance()
		    	.displayImage(getResources().getString(R.string.img_list_base_url) + mGoodsTeye.bigIcon,
		    			recomd_ima, options1);
	    	 ImageLoader.getInstance()
		    	.displayImage(getResources().getString(R.string.img_list_base_url) + mGoodsTeye.smallIcon,
		    			recomd_ima2, options1);
	         
			return view;
	    }   
	      
	}   
	
	
	/**
	 * Dispatches every successful response by method name. Code 0 handles data, and a code 0
	 * response with null data marks a completed cart sync or a valid session. Code 2 on
	 * checkLoginStatus means the session expired and starts reLogin. Other codes are ignored.
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if(mBaseData != null) {
			// code must be a numeric string, since Integer.parseInt throws on anything else.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if("getActivityIdlist".equals(method)) {
					if(mBaseData.data != null) {
						String time = mBaseData.data.toString();
						mFriendFg.setActivityNewHint(time);
					}
					if(mFriendFg.adapter != null)
						mFriendFg.adapter.notifyDataSetChanged();

					getAboutGarretor();
				}else {
					if(mBaseData.data != null) {
						JSONObject jb = null;
						// Every method except getTuangouGoods returns a JSON object, so jb is
						// parsed once here and used by the branches below.
						if(!"getTuangouGoods".equals(method)) {
							jb = JSON.parseObject(mBaseData.data.toString());
						}
						if("getGoodsZiyin".equals(method)) {
							List<Goods> pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
							
							setGridViewByZiYing(pageDataList);
							// The first hot-goods page is requested only after the ziying row is
							// drawn.
							getGoodsHot(false);
						}else if("getGoodsHot".equals(method)) {
							// page supplies totalRecord, which hasMoreData compares with offSet.
							page = JSON.parseObject(jb.getString("page"), Page.class);
							
							List<Goods> pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
							hotGoods.addAll(pageDataList);
							setGridViewByHot(hotGoods);
							
							// offSet is compared before it is moved on. With pageSize 4 and
							// totalRecord 6: the first reply has offSet 1 < 6, so offSet becomes
							// (2-1)*4+1 = 5 and currage becomes 3. The second reply has 5 < 6, so
							// offSet becomes 9 and currage 4. The third reply has 9 >= 6, so the
							// load-more button is hidden.
							if (hasMoreData()) {
								offSet = (currage - 1)*pageSize + 1;//热卖商品用这个
		            			currage = currage + 1;
							} else {
								offSet = offSet + pageDataList.size() + 1;
								mChatFg.loadMoreBtnMain.setVisibility(View.GONE);
							}
							mChatFg.myScrollView.loadFinish();
						}else if("getTuangouGoods".equals(method)) {
							List<Goods> pageDataList = JSON.parseArray(mBaseData.data.toString(), Goods.class);
							
							// Only the first six group-buy goods are shown.
							if(pageDataList.size() > 6)
								 pageDataList = pageDataList.subList(0, 6);
							setGridViewByTuangou(pageDataList);
							getHuiGoodsCatelist();
						}else if("getGoodsXianshi".equals(method)) {
							List<Goods> pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
							
							setGridViewByXianshi(pageDataList);
							getTuangouGoods();
						}else if("getGoodsCatelist".equals(method)) {
							List<GoodsTeye> pageDataList = JSON.parseArray(jb.getString("goodsCatetory"), GoodsTeye.class);
							setGridViewByType(pageDataList);
							getGoodsXianshi();
						}else if ("getHuiGoodsCatelist".equals(method)) {
							List<GoodsTeye> pageDataList = JSON.parseArray(jb.getString("goodsCatetory"), GoodsTeye.class);
							mFriendFg.initData(pageDataList);
							getActivityIdlist();
							
						}else if("getGarretorHui".equals(method)) {
							garretorDataStr = jb.getString("garretor");
							mContactsFg.updateUiFromMain(garretorDataStr);
						}else if("getAboutGarretor".equals(method)) {
							// The about response is the last step of the category chain, so the
							// dialog and the life page's refresh indicator are ended here. The tel
							// and content values are stored in preferences.
							stopProgressDialog();
							mChatFg.onRefreshLoadComplete();
							String tel = jb.getString("tel");
							String aboutContent = jb.getString("content");
							PreferencesUtils.putString(this, "tel", tel);
							PreferencesUtils.putString(this, "aboutContent", aboutContent);
							
						}else if("adertList_shenghuo".equals(method)) {
							goodsPicsList1 = JSON.parseArray(jb.getString("advert"), AdvertData.class);
							mChatFg.initViewPager(goodsPicsList1);
						}else if("adertList_server".equals(method)) {
							goodsPicsList2 = JSON.parseArray(jb.getString("advert"), AdvertData.class);
							mFriendFg.initViewPager(goodsPicsList2);
						}else if("adertList_zhongx".equals(method)) {
							goodsPicsList3 = JSON.parseArray(jb.getString("advert"), AdvertData.class);
							mContactsFg.updateUiFromMainAder(goodsPicsList3);
						}else if ("checkVersion".equals(method)) {
							String versionNo = jb.getString("versionNo");
							String versionName = jb.getString("versionName");
							String versionPath = jb.getString("versionPath");
							String versionDesc = jb.getString("versionDesc");
							String type = jb.getString("type");

							// The server's versionPath goes in as "url", alongside a fixed app
							// name; checkUpdate(false) compares and prompts inside UpdateManager.
							HashMap<String, String> mHashMap = new HashMap<String, String>();
							mHashMap.put("versionNo", versionNo);
							mHashMap.put("versionName", versionName);
							mHashMap.put("url", versionPath);
							mHashMap.put("type", type);
							mHashMap.put("name", "CITIC_Smart_Community");
							mHashMap.put("versionDesc", versionDesc);
							new UpdateManager(this, mHashMap).checkUpdate(false);
						}
						else if("login".equals(method)) {
							L.d("matt", "login");
							// Triggered by the reLogin request. The cart is synced at most once
							// per activity, guarded by isSynShoppingCart.
							if(!isSynShoppingCart)
								synShoppingCart();
						}
					}else {
						// These two methods answer with null data on success, so they are handled
						// in this branch.
						if("synShoppingCart".equals(method)) {
							isSynShoppingCart = true;
						}else if("checkLoginStatus".equals(method)) {
							L.d("matt", "用户会话有效");
						}
					}
				}
				break ;
			case 2:
				if("checkLoginStatus".equals(method)) {
					L.d("matt", "登陆超时");
					reLogin();
				}
				break;
			default:
				break;
			}

		}
	}

	private boolean isEmptyData() {
		return hotGoods.size() < 0 ? true
				: false;
	}
	
	/**
	 * False until a hot-goods page has been received; after that, true while offSet is below
	 * page.totalRecord.
	 */
	private boolean hasMoreData() {
		return page == null ? false
				: (offSet >= page.totalRecord ? false : true);
	}

	/**
	 * Returns a new array one longer than arr with str at the end; arr must not be null, and it is
	 * left unchanged.
	 */
	private static String[] insert(String[] arr, String str) {
	     int size = arr.length;   //原数组长度
	     String[] tmp = new String[size + 1];   //新数组，长度比原数组多1
	     System.arraycopy(arr, 0, tmp, 0, size); 
	     tmp[size] = str;   //数组最后一个位置赋值
	     return tmp;
	 }


	List<Merchants> merchantsList;
	private List<AdvertData> goodsPicsList1,goodsPicsList2, goodsPicsList3;

	/**
	 * Any failed request ends the refresh and load-more indicators and dismisses the dialog,
	 * whichever chain it belonged to.
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		mChatFg.onRefreshLoadComplete();
		mChatFg.myScrollView.loadFinish();
		stopProgressDialog();
	}


	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		// Message 1 comes from the timer task and from onResume.
		if (1 == msg.what) {
			checkLoginStatus();
		}
		
		super.onUIHandleMessage(msg);
	}

	/**
	 * Sends an empty map. The reply comes back in successCallBack with code 0 if the session is
	 * valid and code 2 if it has expired.
	 */
	private void checkLoginStatus() {
		paramsMap.clear();

		CallServices.checkLoginStatus(this, paramsMap, baseHanlder, false, "...");
	}
	
	private void synShoppingCart() {
		// Adds the device registration id and the stored userId to paramsMap without clearing it
		// first.
		paramsMap.put("deviceId", UmengRegistrar.getRegistrationId(getBaseContext()));
		paramsMap.put("userId", PreferencesUtils.getString(getBaseContext(), "userId"));
		
		CallServices.synShoppingCart(this, paramsMap, baseHanlder, false, "登录中...");
	}

	/**
	 * Logs in again with the stored userName and pwd, or empty strings if none are stored, plus
	 * the device token. A successful reply then leads to synShoppingCart.
	 */
	private void reLogin() {
		String device_token = UmengRegistrar.getRegistrationId(this);
		String userName = PreferencesUtils.getString(this, "userName", "");
		String pwd = PreferencesUtils.getString(this, "pwd", "");
		paramsMap.clear();
		paramsMap.put("phone", userName);
		paramsMap.put("pwd", pwd);
		paramsMap.put("deviceToken", device_token);
		paramsMap.put("phone_type", "android");
		paramsMap.put("userType", "3");

		CallServices.login(this, paramsMap, baseHanlder, false, "登陆中...");
	}

	@Override
	protected void onStart() {
		// The preference is set before super.onStart, on every start.
		PreferencesUtils.putBoolean(this, "active", true);
		super.onStart();
	}

	/**
	 * Static, so one dialog is shared across instances of this activity. It is cleared by
	 * stopProgressDialog, so the next start creates a new one for the given context.
	 */
	private static CustomProgressHomeDialog progressDialog = null;


	/**
	 * Creates the dialog only when none exists. A second call before stop shows the same dialog
	 * again.
	 */
	public void startProgressDialog(Context c) {
		if (progressDialog == null) {
			progressDialog = CustomProgressHomeDialog.createDialog(c);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	/**
	 * Safe to call repeatedly: after the first call the field is null, so later calls do nothing.
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Returns paging to its first-page state (offSet 1, currage 2) and empties hotGoods, so a full
	 * reload doesn't append to old data.
	 */
	private void resetParamsToDefault() {
		offSet = 1;
		currage = 2;
		hotGoods.clear();
		if (goodsPicsList1 != null)
			goodsPicsList1.clear();
	}


	@Override
	public void onEventMainThread(RefreshEvent event) {
		// Type 1 reloads everything without the dialog, type 2 loads the next hot-goods page with
		// the current offSet, and other types are ignored here.
		super.onEventMainThread(event);
		int type = event.eventType;
		if(type == 1) {
			resetParamsToDefault();
			getALLData(false);
		} else if(type == 2) {
			getGoodsHot(false);
		}
	}

	/** 刷新购物车数量 */
	public void refreshShoppingCartCount() {
		// Creates a new helper each time; the count arrives later through countChangeListener.
		sccu = new ShoppingCartCountUtils(countChangeListener);
		ShoppingCartCountUtils.ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
		sccu.getShoppingCart(getBaseContext(), countHandler, false);

	}

	private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {

		@Override
		public void onCountChangeListener(int count) {
			TextView tv = (TextView) findViewById(R.id.tv_shopping_cart_count);
			// A count of zero hides the badge; any other count is shown as its number, for example
			// "3".
			if (count == 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(count + "");
			}

		}
	};

	/** 再按一次退出程序 */
	private long mExitTime;

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			// The first back press, or one more than 2000 ms after the last, only shows a toast
			// and records the time. A second press within 2000 ms finishes every activity held by
			// AppManager and then this one. Back is always consumed here.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
				stopProgressDialog();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Page number used to work out the next hot-goods offSet; resetParamsToDefault sets it back to
	 * 2.
	 */
	int currage = 2;
 
	
	/* 每隔10分钟检查一次登录状态 */

	private Timer timer = new Timer(true);
	 
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves the request to the UI
	 * thread.
	 */
	private TimerTask task = new TimerTask() {
		 
	public void run() {
		uiHandler.sendEmptyMessage(1); 
	}
	 
	};

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}


	/**
	 * Calls checkLoginStatus over and over while flag is true; setFlag(false) ends the loop.
	 */
	class MyThread implements Runnable {

		
		private boolean flag = true;
		@Override
		public void run() {
			while (flag) {
				 try {
					  checkLoginStatus();
					  L.d("matt", "run");
				 } 
				 catch (Exception e) {
					  Thread.currentThread().interrupt();
				  }
			 }
			
		}
		
		public void setFlag(boolean isValid) {
			flag = isValid;
		}
	}
}
