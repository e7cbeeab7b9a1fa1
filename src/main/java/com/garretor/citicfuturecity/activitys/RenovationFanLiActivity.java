/*
 * Shows a rebate query screen for the user id kept in preferences: a header with the order's
 * details and a paged list of rebate records. Each request sends offset, page size and user id
 * through CallServices. The reply comes back through successCallBack or failCallBack, which fill
 * the header, replace or extend rebateList, and then close the pull-to-refresh and load-more
 * indicators. The isPullToRefresh flag is set before each request and decides whether the reply
 * replaces the list or is appended to it. After each reply, offSet moves forward to pick the next
 * page.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.AdapterHolder;
import com.garretor.citicfuturecity.adapters.KJAdapter;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.Rebate;
import com.garretor.citicfuturecity.entity.RebateInfo;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.DG_ListView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 装修返利
 */
public class RenovationFanLiActivity extends BaseActivity {
	/**
	 * Set by the first load and by pull-to-refresh, so the reply replaces the list; cleared by
	 * load-more, so the reply is appended.
	 */
	private boolean isPullToRefresh;
	private Context mContext;
	private TextView textYeZhu,textShop,textTime,textManager,textCode,textRoomNum;
	private LinearLayout topLayout;
	private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
	private DG_ListView listView;
	private RebateAdapter rebateAdapter;
	private List<Rebate> rebateList;
	private String userId;

    /**
     * One map is shared by all requests; getDecorationRebate clears it and fills it again each
     * time.
     */
    Map<String, Object> paramsMap = new HashMap<String, Object>();

	private int pageSize = 10;// 每页要显示的数据量
	private int offSet = 1;   // 起始记录位置，从第1 条开始，以后每次移到下一页的首条

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovation_fanli);
		mContext = this;
		userId =  PreferencesUtils.getString(this, "userId");
		initTitleView();
        initView();
        initEvent();
		// The adapter is given this same list, so later changes to rebateList appear after
		// notifyDataSetChanged.
		rebateList = new ArrayList<Rebate>();
		rebateAdapter = new RebateAdapter(listView, rebateList, R.layout.list_rebate_item);
		listView.setAdapter(rebateAdapter);
		// The first load is posted half a second later and passes isAlert true; refresh and
		// load-more pass false.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isPullToRefresh = true;
				getDecorationRebate(true);
			}
		}, 500);
	}
	
	public void initView() {
		textYeZhu = (TextView) findViewById(R.id.textYeZhu);
		textShop = (TextView) findViewById(R.id.textShop);
		textTime = (TextView) findViewById(R.id.textTime);
		textManager = (TextView) findViewById(R.id.textManager);
		textCode = (TextView) findViewById(R.id.textCode);
		textRoomNum = (TextView) findViewById(R.id.textRoomNum);
		topLayout = (LinearLayout) findViewById(R.id.topLayout);

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		listView = (DG_ListView) findViewById(R.id.load_more_list_view);
		// This text is shown in place of the list while the adapter has no rows; it is also added
		// to the list's parent so that it is laid out.
		TextView textView = new TextView(mContext);
		textView.setText("暂无装修返利");
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		listView.setEmptyView(textView);
		((ViewGroup)listView.getParent()).addView(textView);
		listView.setEmptyView(textView);
	}

	public void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests listView itself, not the content view handed in, so a pull only starts
                // once the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isPullToRefresh = true;
                // Going back to offset 1 together with isPullToRefresh makes the reply replace the
                // whole list from the first record.
                resetParamsToDefault();
                getDecorationRebate(false);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // With, for example, totalRecord 25 and 25 rows held, no request is sent and
                // load-more is closed as having no more data; before the first reply, page is
                // null, so a request is always made.
                if(page!=null && page.totalRecord == rebateList.size()){
                    loadMoreListViewContainer.loadMoreFinish(false, false);
                }else{
                    isPullToRefresh = false;
                    getDecorationRebate(false);
                }
            }
        });
	}

    /**
     * 重置分页参数
     */
    private void resetParamsToDefault(){
        pageSize = 10;// 每页要显示的数据量
        offSet = 1;   // 起始记录位置
    }


    /**
     * 刷新或加载完成后更新分页状态
     */
    private void onRefreshLoadComplete(){
        mPtrFrameLayout.refreshComplete();
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
        // offSet is the 1-based index of the first record after the rows held: 11 after a first
        // page of 10. A reply with an error code adds no rows, so the same page is asked again.
        if(hasMoreData()){
            offSet = rebateList.size() + 1;
        }
    }

    /**
     * 判断列表数据是否为空
     */
    private boolean isEmptyData(){
        return rebateList.size() < 0;
    }

    Page page;

    /**
     * 判断是否有更多的数据需要加载
     */
    private boolean hasMoreData(){
        // Called before onRefreshLoadComplete moves offSet forward, so it compares the start of
        // the page just received. With totalRecord 25 and pages of 10: offsets 1, 11 and 21 all
        // give true, and offSet ends at 26. The next load-more then sees 25 rows held and stops.
        return page!=null && offSet < page.totalRecord;
    }

	
	/**
	 * Offset and page size are sent as strings. The result arrives later through baseHanlder in
	 * successCallBack or failCallBack. An exception thrown while starting the call is only
	 * printed.
	 */
	private void getDecorationRebate(boolean isAlert){
        paramsMap.clear();
		paramsMap.put("offset", "" + offSet);
        paramsMap.put("pagesize", "" + pageSize);
		paramsMap.put("userId",userId);
		try {
			CallServices.decorationRebate(this, paramsMap,baseHanlder,isAlert,getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A null orderInfo leaves the header as it was. Each field is joined to "", so a null field
	 * shows as the text "null".
	 */
	private void updateInfo(RebateInfo rebateInfo) {
		if(rebateInfo != null) {
			textYeZhu.setText(""+rebateInfo.contactPerson);
			textShop.setText(""+rebateInfo.storeName);
			textTime.setText(""+rebateInfo.contactTime);
			textManager.setText(""+rebateInfo.managerName);
			textCode.setText(""+rebateInfo.contractNo);
			textRoomNum.setText(""+rebateInfo.houseNumber);
		}
	}

	@Override
	public void successCallBack(String method, int status, String ret) {
		super.successCallBack(method, status, ret);
		System.out.println("data ----------------> "+ret);
		BaseData mBaseData = null;
		try {
			// If the reply cannot be parsed, mBaseData stays null, and only the progress dialog
			// and the indicators are closed below.
			mBaseData = JSON.parseObject(ret, BaseData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mBaseData!=null) {
            // The code arrives as a string. data is parsed again from its string form to get a
            // JSONObject whose keys can be read.
            int code = Integer.parseInt(mBaseData.code);
            if(mBaseData.data!=null){
                JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                switch (code) {
                    case 0:
                        updateInfo(JSON.parseObject(jb.getString("orderInfo"), RebateInfo.class));
                        List<Rebate> pageDataList = null;
                        // pageResult carries the paging metadata under "page" and the rows under
                        // "list". If it is missing, page keeps its earlier value and no rows are
                        // added.
                        JSONObject pageResult = JSON.parseObject(jb.getString("pageResult"));
                        if(pageResult != null){
                            page = JSON.parseObject(pageResult.getString("page"), Page.class);
                            pageDataList = JSON.parseArray(pageResult.getString("list"), Rebate.class);
                        }
                        // On refresh the list is cleared even when the new page is empty, so the
                        // empty view then shows.
                        if(isPullToRefresh){
                            rebateList.clear();
                        }
                        if (pageDataList != null && pageDataList.size() > 0) {
                            rebateList.addAll(pageDataList);
                        }
                        rebateAdapter.notifyDataSetChanged();
                        break;
                    default:
                        ToastUtils.show(RenovationFanLiActivity.this,mBaseData.desc);
                        break;
                }
                // The header is shown whenever data is present, even when the code is not 0; it is
                // hidden only when data is null.
                topLayout.setVisibility(View.VISIBLE);
            }else{
                topLayout.setVisibility(View.GONE);
            }
		}
        // Runs for every successful callback, whether the reply parsed or not, so the dialog and
        // indicators always close.
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
	}
	
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A failure leaves the list and offSet unchanged, so the next load-more asks for the same
		// page again.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("返利查询");
		rightBtnOne.setVisibility(View.GONE);
	}
	

	
	/**
	 * Binds one Rebate to each row. The two state colours are read once, when the adapter is
	 * built, using the activity context set in onCreate.
	 */
	private class RebateAdapter extends KJAdapter<Rebate>{
		private int color1 = mContext.getResources().getColor(R.color.color1);
		private int color2 = mContext.getResources().getColor(R.color.color2);
		public RebateAdapter(AbsListView view, Collection<Rebate> mDatas,
				int itemLayoutId) {
			super(view, mDatas, itemLayoutId);
		}
		@Override
		public void convert(AdapterHolder helper, Rebate item, boolean isScrolling) {
			helper.setText(R.id.textCode, ""+item.rebateNo);
			helper.setText(R.id.textTime, ""+item.rebateTime);
			// The amount is formatted by Util.convert and shown after a yuan sign.
			helper.setText(R.id.textRebate, "￥"+Util.convert(item.rebateMoney));
			TextView textView = (TextView) helper.getView(R.id.textState);
			LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.linearIndex);
			// Calling equals on the literal copes with a null rebateArrival. "1" shows as arrived
			// in color1; "0" shows as not arrived and any other value as unknown, both in color2.
			if("0".equals(item.rebateArrival)) {
				textView.setText("未到账");
				textView.setTextColor(color2);
				linearLayout.setBackgroundColor(color2);
			} else if("1".equals(item.rebateArrival)) {
				textView.setText("已到账");
				textView.setTextColor(color1);
				linearLayout.setBackgroundColor(color1);
			} else {
				textView.setText("未知状态");
				textView.setTextColor(color2);
				linearLayout.setBackgroundColor(color2);
			}
		}
		
	}


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // On each pause, sends the "shijian22" event with getDuraion cast to int as its value.
        MobclickAgent.onEventValue(this, "shijian22", null, (int) getDuraion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
