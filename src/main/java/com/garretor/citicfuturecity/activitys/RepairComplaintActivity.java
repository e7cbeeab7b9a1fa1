/*
 * Holds a two-tab pager, tab 0 for repair requests and tab 1 for complaints, each backed by its
 * own list fragment, and fetches the list of the selected tab through CallServices. The field pos
 * is the shared state: tab taps, page swipes, onResume and RefreshEvent messages all read or set
 * it to decide which request to send and which fragment gets the reply. successCallBack hands the
 * parsed list to the matching fragment, and resetAll ends that fragment's refresh state. The
 * action button opens a login, verification or submission screen depending on stored preferences
 * and on the current tab.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Complaint;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.entity.Repair;
import com.garretor.citicfuturecity.fragment.ComplaintFragment;
import com.garretor.citicfuturecity.fragment.OnlineRepairFragment;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RepairComplaintActivity extends BaseFragmentActivityTwo implements
		TopIndicator.OnTopIndicatorListener {

	/**
	 * Request parameters reused by every call; queryData clears the map first, so keys from an
	 * earlier request never carry over.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	private ViewPager mViewPager;
	private TabPagerAdapter mPagerAdapter;
	private TopIndicator mTopIndicator;
	/**
	 * Label order must match the fragment order in initFragments: index 0 is the repair list and
	 * index 1 the complaint list.
	 */
	private CharSequence mLabels[] = { "在线报修", "物业投诉" };	
	private Button actionBtn;
	// fragments
	List<Fragment> fragments;
	/**
	 * These references start as the instances built in initFragments, but instantiateItem
	 * overwrites them with the instances the pager actually shows.
	 */
	OnlineRepairFragment mOnlineRepairFragment;
	ComplaintFragment mComplaintFragment;

	/**
	 * Index of the selected tab, 0 or 1, set by onIndicatorSelected and onPageSelected and read by
	 * the action button, queryData, resetAll, onResume and the event handler.
	 */
	private int pos = 0;
	private String userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_list);
		super.onCreate(savedInstanceState);

		userId = PreferencesUtils.getString(this, "userId");

		// The list must exist before initView runs, because initFragments fills it and the
		// adapter's getItem and getCount read from it.
		fragments = new Vector<Fragment>();

		initTitleView();
		initView();
		initEvent();
	}

	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("报修投诉");
	}

	private void initView() {
		initFragments();
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// mViewPager must already be assigned here, because the TabPagerAdapter constructor
		// registers itself as the pager's page-change listener.
		mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
		mTopIndicator.init(this, mLabels);
		mTopIndicator.setOnTopIndicatorListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		actionBtn = (Button) findViewById(R.id.action_btn);
		
		actionBtn.setText("我要报修");
	}


	private void initFragments() {
		// Builds both fragments together and refills the list at indexes 0 and 1; if both
		// references are already set, nothing is rebuilt.
		if (mComplaintFragment == null || mOnlineRepairFragment == null) {
			mComplaintFragment = new ComplaintFragment();
			mOnlineRepairFragment = new OnlineRepairFragment();
			fragments.clear();
			fragments.add(0, mOnlineRepairFragment);
			fragments.add(1, mComplaintFragment);
		}
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both branches check the same things in the same order: no stored userId opens
				// login, customerType "0" opens RenZhengActivity, and anything else opens the
				// submission screen for the current tab.
				if (pos == 0) {
					MobclickAgent.onEvent(RepairComplaintActivity.this,"hfw018");
					if (StringUtils.isEmpty(PreferencesUtils.getString(RepairComplaintActivity.this, "userId"))) {
						Intent intent = new Intent(RepairComplaintActivity.this,
								LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					} else {								
						
						// Comparing the stored string on the left means a missing customerType
						// value is not caught by this check.
						if (PreferencesUtils.getString(RepairComplaintActivity.this, "customerType").equals("0")) {
							Intent intent = new Intent(RepairComplaintActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
						
							Intent intent = new Intent(
									RepairComplaintActivity.this,
									WuYeBaoXiuActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);

						}
					}
				} else {
					MobclickAgent.onEvent(RepairComplaintActivity.this,"hrw017");
					if (StringUtils.isEmpty(PreferencesUtils.getString(RepairComplaintActivity.this, "userId"))) {
						Intent intent = new Intent(RepairComplaintActivity.this,
								LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

					} else {
						
						if (PreferencesUtils.getString(RepairComplaintActivity.this, "customerType").equals("0")) {
							Intent intent = new Intent(RepairComplaintActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {

							Intent intent = new Intent(RepairComplaintActivity.this,
									WuYeTouShuActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}

				}
			}
		});
	}
	
	@Override
	public void onIndicatorSelected(int index) {
		// If the index differs from the current page, ViewPager.setCurrentItem fires
		// onPageSelected, and that listener resets and reloads the list; this method only updates
		// pos and the button label.
		pos = index;
		if(index == 0) {			
			actionBtn.setText("我要报修");
		}else {
			actionBtn.setText("我要投诉");
		}
		mViewPager.setCurrentItem(index);
	}

	private void queryData(boolean showDialog) {
		// Both tabs send the same "phone" parameter, read from the stored userName; only the
		// service call differs.
		paramsMap.clear();
			if (pos == 0) {
				paramsMap.put("phone",PreferencesUtils.getString(this, "userName"));
			} else if (pos == 1) {
				paramsMap.put("phone",PreferencesUtils.getString(this, "userName"));
			}

		try {
			if (pos == 0) {
				CallServices.getRepairList(RepairComplaintActivity.this,
						paramsMap, baseHanlder, showDialog, "加载中...");
			} else if (pos == 1) {
				CallServices.getComplantList(RepairComplaintActivity.this,
						paramsMap, baseHanlder, showDialog, "加载中...");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void successCallBack(String method, int status, String result) {
		super.successCallBack(method, status, result);
		// Example: for method "getRepairList" with code "0" and a JSON array in data, the array
		// becomes Repair objects for the repair fragment; a "getComplantList" reply goes to the
		// complaint fragment instead.
		BaseData mBaseData = JSON.parseObject(result, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				// The list is only refreshed when data is present, so an empty result leaves the
				// earlier list; the pull-to-refresh state ends either way.
				if (mBaseData.data != null
						&& !"".equals(mBaseData.data.toString())) {
					if ("getRepairList".equals(method)) {
						List<Repair> pageDataList = JSON.parseArray(
								mBaseData.data.toString(), Repair.class);
						mOnlineRepairFragment.initData(pageDataList);
					} else if ("getComplantList".equals(method)) {
						List<Complaint> pageDataList = JSON.parseArray(
								mBaseData.data.toString(), Complaint.class);
						mComplaintFragment.initData(pageDataList);
					} 
				}
				resetAll();
				break;
			// Code 1 changes neither the list nor the refresh state; any other code shows the
			// server's desc text.
			case 1:
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}

		// Runs after every reply, including one that parses to null, so the loading dialog never
		// outlives a successful response.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A failed request leaves the current list in place and only ends the refresh state of the
		// current tab.
		resetAll();
	}

	/**
	 * 重置
	 */
	private void resetAll() {
		// 重置
		if (pos == 0) {
			// Uses pos at the time the reply arrives, so only the selected tab's fragment is told
			// that loading has finished.
			mOnlineRepairFragment.onRefreshLoadComplete();
		} else if (pos == 1) {
			mComplaintFragment.onRefreshLoadComplete();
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

	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells ViewPager that no page keeps its position when the data set
			// changes, so every page is destroyed and built again.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter may return a fragment restored from saved state instead of
			// calling getItem, so the fields and the list are pointed at whatever instance it
			// returns.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				mOnlineRepairFragment = (OnlineRepairFragment) item;
			} else {
				mComplaintFragment = (ComplaintFragment) item;
			}
			fragments.set(position, (Fragment) item);
			return item;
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
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Swiping and tab taps both end here: the indicator, the button label and pos are
			// synced, the fragment's parameters are reset, and a load runs with a progress dialog.
			pos = position;
			mTopIndicator.setTabsDisplay(RepairComplaintActivity.this, position);
			if (position == 0) {
				actionBtn.setText("我要报修");
				mOnlineRepairFragment.resetParamsToDefault();
				queryData(true);
			} else if (position == 1) {
				actionBtn.setText("我要投诉");
				mComplaintFragment.resetParamsToDefault();
				queryData(true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here balances the register call in onResume, because greenrobot EventBus
		// throws an exception if the same subscriber is registered twice.
		EventBus.getDefault().unregister(this);
		MobclickAgent.onPause(this);
		// Reports the value from getDuraion, cast to int, as the value of the "shijian6" event.
		MobclickAgent.onEventValue(this, "shijian6", null, (int)getDuraion()); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the current tab every time the screen resumes, so the list is fresh after
		// returning from the submission or login screens.
		if (mComplaintFragment.mPtrFrameLayout == null
				|| mOnlineRepairFragment.mPtrFrameLayout == null) {
			initFragments();
		}
		EventBus.getDefault().register(this);
		// 重置
		if (pos == 0) {
			actionBtn.setText("我要报修");
			mOnlineRepairFragment.resetParamsToDefault();
			queryData(true);
		} else if (pos == 1) {
			actionBtn.setText("我要投诉");
			mComplaintFragment.resetParamsToDefault();
			queryData(true);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onEventMainThread(RefreshEvent event) {
		super.onEventMainThread(event);
		int type = event.eventType;
		// Type 1 resets the tab's parameters and reloads without a dialog; type 2 reloads with the
		// current parameters; any other type is ignored.
		if (type == 1) {
			if (pos == 0) {
				mOnlineRepairFragment.resetParamsToDefault();
				queryData(false);
			} else if (pos == 1) {
				mComplaintFragment.resetParamsToDefault();
				queryData(false);
			}
		} else if (type == 2) {
			if (pos == 0) {
				queryData(false);
			} else if (pos == 1) {
				queryData(false);
			}
		}
	}
}
