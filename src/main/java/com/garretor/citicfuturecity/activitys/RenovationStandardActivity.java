/*
 * Shows renovation standards in two tabs, hard and soft decoration, each a fragment in a ViewPager
 * kept in step with a TopIndicator. The field pos holds the selected tab, and it decides whose
 * paging values queryData sends and whose loading state resetAll ends. Tab changes, each resume
 * and each RefreshEvent post one request, whose method name carries the tab number.
 * successCallBack uses that number to hand the Page and list to the matching fragment. EventBus
 * registration is made in onResume and undone in onPause, so events only arrive while the screen
 * is in the foreground.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.entity.RenovationStardard;
import com.garretor.citicfuturecity.fragment.HardDecorationFragment;
import com.garretor.citicfuturecity.fragment.SoftDecorationFragment;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RenovationStandardActivity extends BaseFragmentActivityTwo implements TopIndicator.OnTopIndicatorListener {
	
	/**
	 * Reused by every request; queryData clears it first, so no key from the other tab is carried
	 * along.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	private TabPagerAdapter mPagerAdapter;
	private TopIndicator mTopIndicator;
	private ViewPager mViewPager;
	List<Fragment> fragments;
	/**
	 * Label order must match the fragment order in fragments: index 0 is hard decoration, index 1
	 * is soft.
	 */
	private CharSequence[] mLabels = new CharSequence[] { "硬装", "软装" };

	HardDecorationFragment mHardDecorationFragment;
	SoftDecorationFragment mSoftDecorationFragment;

	/**
	 * Only 0 and 1 are acted on; the indicator and onPageSelected set it, and it is read again
	 * when each reply comes back.
	 */
	private int pos = 0;// 初始化位置

	private String userId = "";
	
	/**
	 * Tab of the request most recently sent; it ends the request's method name, by which
	 * successCallBack routes the reply, so a reply goes to the fragment that asked for it.
	 */
	private String type = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_renovation_stardard_list);
		super.onCreate(savedInstanceState);
		userId = PreferencesUtils.getString(this, "userId");
		// Must exist before initView, because initFragments fills it.
		fragments = new Vector<Fragment>();
		initTitleView();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("装修标准");
	}

	/**
	 * Both fragments are rebuilt together if either is missing, and the list is cleared first so
	 * it always holds exactly these two in tab order; when both exist the call does nothing.
	 */
	private void initFragments() {
		if (mHardDecorationFragment == null || mSoftDecorationFragment == null) {
			mHardDecorationFragment = new HardDecorationFragment();
			mSoftDecorationFragment = new SoftDecorationFragment();
			fragments.clear();
			fragments.add(0, mHardDecorationFragment);
			fragments.add(1, mSoftDecorationFragment);
		}
	}

	private void initView() {
		initFragments();
		mViewPager = ((ViewPager) findViewById(R.id.view_pager));
		// The adapter's constructor calls mViewPager.setOnPageChangeListener, so mViewPager has to
		// be assigned before this line.
		mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
		mTopIndicator.init(this, mLabels);
		mTopIndicator.setOnTopIndicatorListener(this);
		mViewPager.setAdapter(mPagerAdapter);
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onIndicatorSelected(int index) {
		// pos is set before the page changes, so the onPageSelected query that may follow already
		// reads the new tab.
		pos = index;
		mViewPager.setCurrentItem(index);
	}

	/**
	 * 查询数据
	 * 
	 * @param isae
	 */
	
	private void queryData(boolean isae) {

		paramsMap.clear();
		if (pos == 0) {
			paramsMap.put("offset", "" + mHardDecorationFragment.offSet);
			paramsMap.put("pagesize", "" + mHardDecorationFragment.pageSize);
			type = "0";
			paramsMap.put("type", type);// 硬装
		} else if(pos == 1){
			paramsMap.put("offset", "" + mSoftDecorationFragment.offSet);
			paramsMap.put("pagesize", "" + mSoftDecorationFragment.pageSize);
			type = "1";
			paramsMap.put("type", type);// 软装
		}
		
		// The URL is CallServices.baseUrl followed by the renovation_stardard_list string
		// resource; isae is passed on unchanged.
		HttpRequests.post(this, "getRenovationStardardList" + type, baseHanlder, paramsMap,
				CallServices.baseUrl + getResources().getString(R.string.renovation_stardard_list), isae, "加载中...");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The reply's code string decides the branch: 0 loads data, while any other code shows
			// desc as a toast.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if (mBaseData.data != null
						&& !"".equals(mBaseData.data.toString())) {
					// The data object must carry "page", parsed as a Page, and "list", parsed as
					// RenovationStardard items.
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					if("getRenovationStardardList0".equals(method)){
						mHardDecorationFragment.setData(JSON.parseObject(
								jb.getString("page"), Page.class));
						List<RenovationStardard> pageDataList = JSON.parseArray(jb.getString("list"),
								RenovationStardard.class);
						mHardDecorationFragment.initData(pageDataList);
					}else if("getRenovationStardardList1".equals(method)){
						mSoftDecorationFragment.setData(JSON.parseObject(
								jb.getString("page"), Page.class));
						List<RenovationStardard> pageDataList = JSON.parseArray(jb.getString("list"),
								RenovationStardard.class);
						mSoftDecorationFragment.initData(pageDataList);
					}
				}
				// Ends the refresh indicator of the tab shown now, which can differ from the
				// tab whose data just arrived, also when the reply has no data.
				resetAll();
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// Reached whatever the code, and also when the body parses to null.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// Ends the visible tab's loading state after a failed request too.
		resetAll();
	}

	private void resetAll() {
		if (pos == 0) {
			mHardDecorationFragment.onRefreshLoadComplete();
		} else if( pos ==1){
			mSoftDecorationFragment.onRefreshLoadComplete();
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
	
	/**
	 * Also acts as the pager's page listener, which lets it reload a tab when the tab becomes
	 * selected.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so pages are rebuilt
			// whenever the data set is reported changed.
			return POSITION_NONE;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may return a restored instance instead of the list entry, so
			// the fields and the list are pointed at the instance really shown; any position other
			// than 0 is taken as the soft tab.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				mHardDecorationFragment = (HardDecorationFragment) item;
			} else {
				mSoftDecorationFragment = (SoftDecorationFragment) item;
			}
			fragments.set(position, (Fragment) item);
			return item;
		}

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 对应上面联动
		 */
		@Override
		public void onPageSelected(int position) {
			// Switching tabs resets that fragment's paging to defaults, marks it as a
			// pull-to-refresh and loads its first page.
			pos = position;
			mTopIndicator
					.setTabsDisplay(RenovationStandardActivity.this, position);
			if (position == 0) {
				mHardDecorationFragment.resetParamsToDefault();
				mHardDecorationFragment.isPullToRefresh = true;
				queryData(true);
			} else if (position == 1) {
				mSoftDecorationFragment.resetParamsToDefault();
				mSoftDecorationFragment.isPullToRefresh = true;
				queryData(true);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with register in onResume so no RefreshEvent is delivered while paused.
		EventBus.getDefault().unregister(this);
		MobclickAgent.onPause(this);
		// 统计停留时间
		MobclickAgent.onEventValue(RenovationStandardActivity.this, "shijian20",
				null, (int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHardDecorationFragment.mPtrFrameLayout == null
				|| mSoftDecorationFragment.mPtrFrameLayout == null) {
			initFragments();
		}
		EventBus.getDefault().register(this);
		initFragments();
		// Each resume reloads the visible tab from its default paging.
		if (pos == 0) {
			mHardDecorationFragment.resetParamsToDefault();
			mHardDecorationFragment.isPullToRefresh = true;
			queryData(true);
		} else if (pos == 1) {
			mSoftDecorationFragment.resetParamsToDefault();
			mSoftDecorationFragment.isPullToRefresh = true;
			queryData(true);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onEventMainThread(RefreshEvent event) {
		super.onEventMainThread(event);
		// This local shadows the field type, which queryData still sets.
		int type = event.eventType;
		if (type == 1) {
			if (pos == 0) {
				mHardDecorationFragment.resetParamsToDefault();
				queryData(true);
			} else if (pos == 1) {
				mSoftDecorationFragment.resetParamsToDefault();
				queryData(false);
			}
		} else if (type == 2) {
			if (pos == 0) {
				queryData(false);
			} else if(pos == 1){
				queryData(false);
			}
		}
	}

}
