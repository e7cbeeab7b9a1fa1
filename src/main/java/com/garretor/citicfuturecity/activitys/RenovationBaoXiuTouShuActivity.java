/*
 * Shows a repair list and a complaint list as two tabs of a ViewPager, each backed by its own
 * fragment, with a top indicator and one action button whose label and target follow the shown
 * tab. Resuming the screen, selecting a page or receiving a RefreshEvent calls queryData for the
 * tab in pos. queryData posts that tab's paging values under a method name ending in pos.
 * successCallBack routes the parsed page and list back to the matching fragment by that name, then
 * resetAll ends its refresh. A second request, isHasRenovationOrder, shows or hides the action
 * button, and both requests share paramsMap and the base handler.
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
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BXTSBean;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.fragment.BaoXiuFragment;
import com.garretor.citicfuturecity.fragment.TouShuFragment;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 装修 报修投诉
 */
public class RenovationBaoXiuTouShuActivity extends BaseFragmentActivityTwo
		implements TopIndicator.OnTopIndicatorListener {

	private ViewPager mViewPager;
	private TabPagerAdapter mPagerAdapter;
	private TopIndicator mTopIndicator;
	private Button actionBtn;
	/**
	 * Shared by queryData and isHasRenovationOrder; each clears it before filling, so the two
	 * requests never mix keys.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/**
	 * Order matches the fragment indices and pos: index 0 is repair, index 1 is complaint.
	 */
	private CharSequence[] mLabels = { "报修", "投诉" };
	List<Fragment> fragments;
	BaoXiuFragment mBaoXiuFragment;
	TouShuFragment mTouShuFragment;

	/**
	 * Index of the shown tab, kept in step by onIndicatorSelected and onPageSelected and read by
	 * every request and callback.
	 */
	private int pos = 0;
	private String userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_baoxiu_toushu_list);
		super.onCreate(savedInstanceState);
		// Read once here; queryData sends this cached value, while the action button reads the
		// preference again on every click.
		userId = PreferencesUtils.getString(this, "userId");
		// Must exist before initView, because the adapter's getCount and getItem read this list.
		fragments = new Vector<Fragment>();
		initTitleView();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("报修投诉");
	}

	private void initView() {

		initFragments();

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter constructor registers itself as page listener on mViewPager, so mViewPager
		// must already be assigned above.
		mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
		mTopIndicator.init(this, mLabels);

		mTopIndicator.setOnTopIndicatorListener(this);

		// 绑定数据
		mViewPager.setAdapter(mPagerAdapter);
		actionBtn = (Button) findViewById(R.id.action_btn);
		actionBtn.setText("我要报修");
	}

	private void initFragments() {
		// Builds both fragments together and rewrites the list only when either reference is
		// missing, keeping list index and field in step.
		if (mBaoXiuFragment == null || mTouShuFragment == null) {
			mBaoXiuFragment = new BaoXiuFragment();
			mTouShuFragment = new TouShuFragment();
			fragments.clear();
			fragments.add(0, mBaoXiuFragment);
			fragments.add(1, mTouShuFragment);
		}
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Branches on pos: logs an analytics event, then goes to login if no userId is stored, to
		// RenZhengActivity if customerType is "0", otherwise to the submit screen with type
		// "baoxiu" or "tousu".
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pos == 0) {
					MobclickAgent.onEvent(RenovationBaoXiuTouShuActivity.this,
							"hfw015");
					if (StringUtils.isEmpty(PreferencesUtils.getString(
							RenovationBaoXiuTouShuActivity.this,
							"userId"))) {
						Intent intent = new Intent(
								RenovationBaoXiuTouShuActivity.this,
								LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (PreferencesUtils.getString(
								RenovationBaoXiuTouShuActivity.this,
								"customerType").equals("0")) {
							Intent intent = new Intent(
									RenovationBaoXiuTouShuActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							Intent intent = new Intent(
									RenovationBaoXiuTouShuActivity.this,
									BaoXiuTouShuSubmitActivity.class);
							intent.putExtra("type", "baoxiu");
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				} else {
					MobclickAgent.onEvent(RenovationBaoXiuTouShuActivity.this,
							"hfw016");
					if (StringUtils.isEmpty(PreferencesUtils.getString(
							RenovationBaoXiuTouShuActivity.this,
							"userId"))) {
						Intent intent = new Intent(
								RenovationBaoXiuTouShuActivity.this,
								LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (PreferencesUtils.getString(
								RenovationBaoXiuTouShuActivity.this,
								"customerType").equals("0")) {
							Intent intent = new Intent(
									RenovationBaoXiuTouShuActivity.this,
									RenZhengActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							Intent intent = new Intent(
									RenovationBaoXiuTouShuActivity.this,
									BaoXiuTouShuSubmitActivity.class);
							intent.putExtra("type", "tousu");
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
		pos = index;
		if (index == 0) {
			actionBtn.setText("我要报修");
		} else {
			actionBtn.setText("我要投诉");
		}
		// ViewPager calls onPageSelected only when the item actually changes, and that callback
		// loads the data; tapping the tab already shown does not reload it.
		mViewPager.setCurrentItem(index);
	}

	@SuppressWarnings("deprecation")
	private void queryData(boolean alert) {
		paramsMap.clear();
		// pos decides which tab's paging state is sent and ends the request's method name, by
		// which successCallBack picks the fragment that gets the reply; resetAll uses the pos
		// current when the reply arrives.
		if (pos == 0) {
			paramsMap.put("offset", mBaoXiuFragment.offSet + "");
			paramsMap.put("pagesize", mBaoXiuFragment.pageSize
					+ "");
			paramsMap.put("complRepairType", "1");
		} else {
			paramsMap.put("offset", mTouShuFragment.offSet + "");
			paramsMap.put("pagesize", mTouShuFragment.pageSize
					+ "");
			paramsMap.put("complRepairType", "0");
		}

		paramsMap.put("userId", userId);
		HttpRequests.post(this, "getBaoXiuTouSuList" + pos, baseHanlder, paramsMap,
				CallServices.baseUrl + getResources().getString(R.string.baoxiutousu_list), alert, "加载中...");
	}

	@SuppressWarnings("deprecation")
	private void isHasRenovationOrder() {
		paramsMap.clear();
		paramsMap.put("userId", userId);
		CallServices.isHasRenovationOrder(this, paramsMap, baseHanlder, false,
				"加载中...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void successCallBack(String method, int status, final String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The reply code is parsed as an int and chooses the branch below.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:

				// When data is null or empty, neither fragment's list is touched; the refresh
				// indicator is stopped either way.
				if (mBaseData.data != null
						&& !"".equals(mBaseData.data.toString())) {
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					List<BXTSBean> pageDataList = new ArrayList<BXTSBean>();

					// The method name, not pos, picks the fragment, so a reply still lands in the
					// tab that asked for it after a swipe.
					if ("getBaoXiuTouSuList0".equals(method)) {// 报修

						// The fragment receives its paging info first, then the list rows parsed
						// from "list".
						mBaoXiuFragment.setData(JSON.parseObject(
								jb.getString("page"), Page.class));

						pageDataList.clear();
						pageDataList = JSON.parseArray(jb.getString("list"),
								BXTSBean.class);
						mBaoXiuFragment.initData(pageDataList);
					} else if ("getBaoXiuTouSuList1".equals(method)) {// 投诉

						mTouShuFragment.setData(JSON.parseObject(
								jb.getString("page"), Page.class));

						pageDataList.clear();
						pageDataList = JSON.parseArray(jb.getString("list"),
								BXTSBean.class);
						mTouShuFragment.initData(pageDataList);
					}
				}
				resetAll();
				break;

			// Hides the button only for the order-check reply; the refresh indicator is not
			// stopped in this branch.
			case 222222:
				if ("isHasRenovationOrder".equals(method)) {
					actionBtn.setVisibility(View.GONE);
				}
				break;

			case 222223:
				if ("isHasRenovationOrder".equals(method)) {
					actionBtn.setVisibility(View.VISIBLE);
				}
				break;

			// Any other code shows the server's desc as a toast, and resetAll is not called.
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// Runs for every reply, including one whose body parses to null.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// On failure the shown tab's refresh indicator is still ended, so pull-to-refresh does not
		// stay spinning.
		resetAll();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	/**
	 * Acts on the tab shown now, which may differ from the tab that sent the request.
	 */
	private void resetAll() {
		if (pos == 0) {
			mBaoXiuFragment.onRefreshLoadComplete();
		} else {
			mTouShuFragment.onRefreshLoadComplete();
		}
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
		// Paired with the register call in onResume, so events arrive only while this screen is in
		// the foreground.
		EventBus.getDefault().unregister(this);
		MobclickAgent.onPause(this);
		// Reports the duration returned by getDuraion as the event value.
		MobclickAgent.onEventValue(this, "shijian21", null,
				(int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBaoXiuFragment.mPtrFrameLayout == null
				|| mTouShuFragment.mPtrFrameLayout == null) {
			initFragments();
		}
		EventBus.getDefault().register(this);
		// On every resume: checks whether the button should show, then reloads the current tab
		// from its default paging with the progress dialog.
		isHasRenovationOrder();
		if (pos == 0) {
			actionBtn.setText("我要报修");
			mBaoXiuFragment.resetParamsToDefault();
			queryData(true);
		} else {
			actionBtn.setText("我要投诉");
			mTouShuFragment.resetParamsToDefault();
			queryData(true);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onEventMainThread(RefreshEvent event) {
		super.onEventMainThread(event);
		int type = event.eventType;
		// Type 1 resets the current tab's paging before querying; type 2 queries with the
		// fragment's current offset. In both cases queryData reads pos itself, so the two type-2
		// branches send the same request shape.
		if (type == 1) {
			if (pos == 0) {
				mBaoXiuFragment.resetParamsToDefault();
				queryData(false);
			} else {
				mTouShuFragment.resetParamsToDefault();
				queryData(false);
			}
		} else if (type == 2) {
			if (pos == 0) {
				queryData(false);
			} else {
				queryData(false);
			}

		}
	}

	/**
	 * 
	 * @Description: pager 页面适配器
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			// Registering here ties page swipes to onPageSelected below.
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild the pages instead of keeping
			// existing ones.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter may restore a fragment from saved state instead of calling
			// getItem, so the returned instance replaces the field and list entry to keep the code
			// talking to the fragment on screen.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				mBaoXiuFragment = (BaoXiuFragment) item;
			} else {
				mTouShuFragment = (TouShuFragment) item;
			}
			fragments.set(position, (Fragment) item);
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment; positions outside 0 and 1 would fail the list lookup.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe updates pos, the indicator and the button label, then reloads that tab from
			// its default paging with the progress dialog.
			pos = position;
			mTopIndicator.setTabsDisplay(
					RenovationBaoXiuTouShuActivity.this, position);
			if (position == 0) {
				actionBtn.setText("我要报修");
				mBaoXiuFragment.resetParamsToDefault();
				queryData(true);
			} else {
				actionBtn.setText("我要投诉");
				mTouShuFragment.resetParamsToDefault();
				queryData(true);
			}
		}
	}
}
