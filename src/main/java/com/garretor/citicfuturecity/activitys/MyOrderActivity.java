/*
 * Shows the user's orders in three swipeable tabs (shopping orders, group-buy auctions and
 * property fees) and loads each tab's list from the server. Both the pager adapter and the top
 * indicator write the shared pos field. pos then decides which fragment's paging values go into
 * each request and which fragment a failure is reported to. Requests go out through HttpRequests
 * or CallServices with baseHanlder, and replies come back to successCallBack keyed by method name.
 * Reloads are driven by RefreshEvent codes on EventBus, which this activity receives only between
 * onResume and onPause.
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
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Orders;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.fragment.GroupBuyOrderFragment;
import com.garretor.citicfuturecity.fragment.NormalOrderFragment;
import com.garretor.citicfuturecity.fragment.TenementOrderFragment;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseFragmentActivityTwo implements TopIndicator.OnTopIndicatorListener {
    private ViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;
    private TopIndicator mTopIndicator;
    /**
     * Indexed by tab: 0 shopping, 1 group buy, 2 property fees, in the same order as mLabels; the
     * adapter serves its pages straight from this list.
     */
    List<Fragment> fragments;
    GroupBuyOrderFragment mGroupBuyOrderFragment;
    NormalOrderFragment mNormalOrderFragment;
    TenementOrderFragment mTenementOrderFragment;
    /**
     * Reused by every request and cleared at the start of each one, so only one request's
     * parameters are held at a time.
     */
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    private Button actionBtn;
    private CharSequence[] mLabels = new CharSequence[]{"购物订单", "团购竞拍", "物业缴费"};
    /**
     * Index of the current tab, written by onIndicatorSelected and onPageSelected and read by
     * every request and refresh-complete path.
     */
    private int pos = 0;
    /**
     * Read once in onCreate and sent with every request.
     */
    private String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_list);
        super.onCreate(savedInstanceState);
        userId = PreferencesUtils.getString(this, "userId");
        fragments = new Vector<Fragment>();
        // The list must be filled before initView builds the adapter, because getItem and getCount
        // read it.
        initFragments();
        initTitleView();
        initView();
        initEvent();
    }

    /**
     * 初始化title
     */
    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("我的订单");
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
        mTopIndicator.init(this, mLabels);
        mTopIndicator.setOnTopIndicatorListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        actionBtn = (Button) findViewById(R.id.action_btn);
        actionBtn.setVisibility(View.GONE);
    }

    private void initFragments() {
        mTenementOrderFragment = new TenementOrderFragment();
        mNormalOrderFragment = new NormalOrderFragment();
        mGroupBuyOrderFragment = new GroupBuyOrderFragment();
        fragments.clear();
        fragments.add(0, mNormalOrderFragment);
        fragments.add(1, mGroupBuyOrderFragment);
        fragments.add(2, mTenementOrderFragment);
    }

    /**
     * Run from onResume. Any null fragment field is recreated and swapped into the same slot by
     * remove then add, so the indices stay 0, 1, 2. A fragment whose mPtrFrameLayout is still null
     * gets onAttach with this activity before the reload that onResume triggers reads its paging
     * values.
     */
    private void reinitFragments() {
        if (mNormalOrderFragment == null) {
            mNormalOrderFragment = new NormalOrderFragment();
            fragments.remove(0);
            fragments.add(0, mNormalOrderFragment);
        }
        if (mGroupBuyOrderFragment == null) {
            mGroupBuyOrderFragment = new GroupBuyOrderFragment();
            fragments.remove(1);
            fragments.add(1, mGroupBuyOrderFragment);
        }
        if (mTenementOrderFragment == null) {
            mTenementOrderFragment = new TenementOrderFragment();
            fragments.remove(2);
            fragments.add(2, mTenementOrderFragment);
        }
        if (mNormalOrderFragment.mPtrFrameLayout == null) mNormalOrderFragment.onAttach(this);
        if (mGroupBuyOrderFragment.mPtrFrameLayout == null) mGroupBuyOrderFragment.onAttach(this);
        if (mTenementOrderFragment.mPtrFrameLayout == null) mTenementOrderFragment.onAttach(this);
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
        // pos is set here as well as in onPageSelected; the reload itself happens through
        // onPageSelected when setCurrentItem moves the pager.
        pos = index;
        mViewPager.setCurrentItem(index);
    }

    /**
     * Builds the getOrderList request for tab 0 (orderType 1) or tab 2 (orderType 2) from that
     * fragment's offSet and pageSize, sent as strings; tab 1 loads through getTuanGouList instead.
     * Example: on tab 2 with offSet 0, the map holds offset "0", orderType "2", userId and type
     * "1", and the method name is getOrderList2.
     */
    private void queryData(boolean alert) {
        paramsMap.clear();
        if (pos == 0) {
            paramsMap.put("offset", mNormalOrderFragment.offSet + "");
            paramsMap.put("pagesize", mNormalOrderFragment.pageSize + "");
            paramsMap.put("orderType", "1");//非团购商品
        } else if (pos == 2) {
            paramsMap.put("offset", mTenementOrderFragment.offSet + "");
            paramsMap.put("pagesize", mTenementOrderFragment.pageSize + "");
            paramsMap.put("orderType", "2");//物业缴费
        }
        paramsMap.put("userId", userId);
        paramsMap.put("type", "1");

        // The tab goes into the method name, so its reply reaches that tab whatever is shown then.
        HttpRequests.post(this, "getOrderList" + pos, baseHanlder, paramsMap,
                CallServices.baseUrl + getResources().getString(R.string.my_order), alert, "加载中...");
    }

    /**
     * Sends only the first entry of the current tab's mOrderIds, together with that fragment's
     * optType, so the fragment must set both before posting the type-3 event. If the encoding
     * exception is thrown it is only printed, so no callback arrives and the list is not reloaded.
     */
    private void deleteOrder(boolean alert) {
        paramsMap.clear();
        if (pos == 0) {
            paramsMap.put("orderIds", mNormalOrderFragment.mOrderIds[0]);
            paramsMap.put("optType", mNormalOrderFragment.optType);
        } else if (pos == 1) {
            paramsMap.put("orderIds", mGroupBuyOrderFragment.mOrderIds[0]);
            paramsMap.put("optType", mGroupBuyOrderFragment.optType);
        } else if (pos == 2) {
            paramsMap.put("orderIds", mTenementOrderFragment.mOrderIds[0]);
            paramsMap.put("optType", mTenementOrderFragment.optType);
        }
        paramsMap.put("userId", userId);
        try {
            CallServices.deleteOrder(this, paramsMap, baseHanlder, alert, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Group-buy request on its own endpoint; its reply comes back as getTuanGouOrderList and is
     * handed to mGroupBuyOrderFragment.
     */
    private void getTuanGouList(boolean alert) {
        paramsMap.clear();
        paramsMap.put("offset", mGroupBuyOrderFragment.offSet + "");
        paramsMap.put("pagesize", mGroupBuyOrderFragment.pageSize + "");
        paramsMap.put("userId", userId);
        paramsMap.put("type", "1");
        try {
            CallServices.getTuanGouOrderList(this, paramsMap, baseHanlder, alert, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // code is a string that must hold an integer, or parseInt throws before the progress
        // dialog is stopped.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            switch (code) {
                case 0:
                    // A successful delete shows a toast and reloads the current tab from its first
                    // page via getData.
                    if ("deleteOrder".equals(method)) {
                        ToastUtils.show(this, "删除成功");
                        getData();
                    }
                    if (mBaseData.data != null) {
                        // data holds a page entry, parsed into Page for the fragment's paging, and
                        // a list entry, parsed into Orders for its rows; each tab then runs
                        // setData, initData and onRefreshLoadComplete in that order.
                        JSONObject jb = JSON.parseObject(mBaseData.data.toString());

                        if ("getTuanGouOrderList".equals(method)) {
                            mGroupBuyOrderFragment.setData(JSON.parseObject(jb.getString("page"), Page.class));
                            List<Orders> pageDataList = JSON.parseArray(jb.getString("list"), Orders.class);
                            mGroupBuyOrderFragment.initData(pageDataList);
                            mGroupBuyOrderFragment.onRefreshLoadComplete();
                        } else if (method.startsWith("getOrderList")) {//普通订单
                            // getOrderList serves both tab 0 and tab 2; the tab it was sent for ends
                            // the method name and picks the fragment that gets the result.
                            if ("getOrderList0".equals(method)) {
                                mNormalOrderFragment.setData(JSON.parseObject(jb.getString("page"), Page.class));
                                List<Orders> pageDataList = JSON.parseArray(jb.getString("list"), Orders.class);
                                mNormalOrderFragment.initData(pageDataList);
                                mNormalOrderFragment.onRefreshLoadComplete();
                            } else if ("getOrderList2".equals(method)) {
                                mTenementOrderFragment.setData(JSON.parseObject(jb.getString("page"), Page.class));
                                List<Orders> pageDataList = JSON.parseArray(jb.getString("list"), Orders.class);
                                mTenementOrderFragment.initData(pageDataList);
                                mTenementOrderFragment.onRefreshLoadComplete();
                            }
                        }

                    }
                    break;
                default:
                    // Any nonzero code only shows the server's desc text; the fragments are not
                    // updated and their refresh indicator is not ended here.
                    ToastUtils.show(this, mBaseData.desc);
                    break;
            }
            // The dialog is stopped whenever the body parsed to a BaseData, whatever the code.
            HttpRequests.stopProgressDialog();
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        resetAll();
    }

    /**
     * Ends the pull-to-refresh on the fragment of the tab shown now, which may not be the tab
     * whose request failed if the user switched tabs meanwhile.
     */
    private void resetAll() {
        if (pos == 0) {
            mNormalOrderFragment.onRefreshLoadComplete();
        } else if (pos == 1) {
            mGroupBuyOrderFragment.onRefreshLoadComplete();
        } else if (pos == 2) {
            mTenementOrderFragment.onRefreshLoadComplete();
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
        // Paired with the register call in onResume, so RefreshEvents are handled only while the
        // activity is in the foreground.
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPause(this);
        MobclickAgent.onEventValue(this, "shijian36", null, (int) getDuraion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragments are checked before the refresh below reads their offSet and pageSize.
        reinitFragments();
        MobclickAgent.onResume(this);
        // Registering before posting lets this activity receive its own type-1 event, so every
        // resume reloads the current tab from its first page.
        EventBus.getDefault().register(this);
        RefreshEvent mRefreshEvent = new RefreshEvent();
        mRefreshEvent.eventType = 1;
        EventBus.getDefault().post(mRefreshEvent);
    }

    @Override
    public void onEventMainThread(RefreshEvent event) {
        super.onEventMainThread(event);
        // Type 1 reloads from the start. Type 2 requests with the fragment's current offSet and
        // pageSize without resetting them. Type 3 deletes. Any other type does nothing.
        int type = event.eventType;
        //1：刷新列表页数据
        if (type == 1) {
            getData();
        } else if (type == 2) {
            if (pos == 0) {//普通订单
                queryData(false);
            } else if (pos == 1) {
                getTuanGouList(false);
            } else if (pos == 2) {
                queryData(false);
            }
        } else if (type == 3) {
            deleteOrder(true);
        }
    }

    /**
     * Resets the current tab's paging through resetParamsToDefault before requesting, so a swipe,
     * a resume or a delete always starts that tab over; tabs 0 and 2 share queryData, and tab 1
     * uses getTuanGouList.
     */
    private void getData() {
        if (pos == 0) {
            mNormalOrderFragment.resetParamsToDefault();
            queryData(false);
        } else if (pos == 1) {
            mGroupBuyOrderFragment.resetParamsToDefault();
            getTuanGouList(false);
        } else if (pos == 2) {
            mTenementOrderFragment.resetParamsToDefault();
            queryData(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves the three fragments from the list and also acts as the pager's page-change listener.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The constructor registers itself on mViewPager, so mViewPager must be assigned
            // before the adapter is created, as initView does.
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may return a fragment restored from saved state without
            // calling getItem, so the typed fields and the list are pointed at the instance
            // actually shown. Any position other than 0 or 1 is taken as the property-fee tab.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mNormalOrderFragment = (NormalOrderFragment) item;
            } else if (position == 1) {
                mGroupBuyOrderFragment = (GroupBuyOrderFragment) item;
            } else {
                mTenementOrderFragment = (TenementOrderFragment) item;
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
            // Stays 3 once initFragments has run, since reinitFragments only replaces entries in
            // place.
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and indicator taps both end up here: pos, the indicator highlight and a fresh
            // first-page load follow the page now shown.
            pos = position;
            mTopIndicator.setTabsDisplay(MyOrderActivity.this, position);
            getData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
