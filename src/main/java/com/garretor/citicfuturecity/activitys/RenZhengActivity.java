/*
 * Shows a paged list of properties for the user's cell, read as cellsId from preferences, and lets
 * the user dial a property's mobile number after confirming in a dialog. onCreate loads page 1.
 * Pull-to-refresh resets to page 1 and replaces the rows, while load-more appends the next page.
 * queryData sends offset, cellsId and pagesize through CallServices, and the reply arrives in
 * successCallBack or failCallBack, which both finish in onRefreshLoadComplete to stop the spinners
 * and move offSet. propertyList, page, offSet, pageLoaded and isPullToRefresh are the state these
 * steps share.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.Property;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 认证身份：列出物业，点击可拨打物业电话
 * 
 */
public class RenZhengActivity extends BaseActivity{
    private PtrFrameLayout mPtrFrameLayout;// 下拉刷新控件
    private ListView mPullRefreshListView;
    private MyInnerAdapter myInnerAdapter;
    /**
     * The same list instance is handed to the adapter, so clearing or adding to it and then
     * calling notifyDataSetChanged updates the rows without calling updateDatas.
     */
    private List<Property> propertyList ;
    private TextView userNameTv ;
    LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Sent as text under the key "pagesize"; resetParamsToDefault sets it back to "10".
     */
    private String pageSize="10";//默认一页有十条数据
    /**
     * One-based page number sent as "offset". It starts at 1, returns to 1 on pull-to-refresh, and
     * only onRefreshLoadComplete raises it.
     */
    private int offSet=1;
    /**
     * Paging info from the last successful code-0 reply; it stays null until then, so hasMoreData
     * reports false before any page arrives.
     */
    Page page ;
    private RequestParams params;
    private String sessionId;
    View menuView;
    View contentView;
    private String userId = "";
    /**
     * Reused for every request and cleared in queryData before it is filled.
     */
    Map<String,Object> paramsMap = new HashMap<String,Object>();
    /**
     * True only for a pull refresh, so successCallBack clears the old rows first; load-more sets
     * it false. The first load from onCreate leaves it false and appends to the empty list.
     */
    private boolean isPullToRefresh = false;
    /**
     * Set by a code-0 reply and cleared in onRefreshLoadComplete, so each completion advances
     * offSet at most once and only after a page arrived.
     */
    private boolean pageLoaded = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId stays "" when the stored value is empty.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this,"userId"))) {
            userId = PreferencesUtils.getString(this,"userId");
        }
        setContentView(R.layout.activity_renzheng);
        initTitleView();
        // Must exist before initView, which wraps this list in the adapter.
        propertyList = new ArrayList<Property>();
        initView();
        initEvent();
        userNameTv.setText("HI,"+PreferencesUtils.getString(this,"nickName")+"  您还未认证身份");
        // Passes true as the alert flag together with the loading text; refresh and load-more pass
        // false.
        queryData(true);
	}
	
	/**
	 * 初始化标题控件
	 */
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("认证身份");
        leftBtn.setImageResource(R.drawable.actionbar_back);
	}

    private void initView(){
        userNameTv = (TextView)findViewById(R.id.renzheng_username_tv);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);
        // Keeps the refresh header visible for at least 1000 ms even when the reply is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        // A zero-height header takes list position 0, so item positions in the click listener are
        // shifted by one.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mPullRefreshListView.addHeaderView(headerMarginView);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        myInnerAdapter = new MyInnerAdapter(propertyList);
        mPullRefreshListView.setAdapter(myInnerAdapter);
    }

    private void initEvent(){
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the library check on the list view allows pulling
                // down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isPullToRefresh = true;
                // Back to page 1 before the request, so the reply is treated as the first page.
                resetParamsToDefault();
                queryData(false);
            }
        });

        // for load more
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                isPullToRefresh = false;
                // Requests the current offSet, which the previous completion already advanced.
                queryData(false);
            }
        });

        mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position 0 is the header. With 3 properties, positions 1, 2 and 3 map to indices 0,
            // 1 and 2, and any other position is ignored.
            if (position>=1&&position<=propertyList.size()) {
            	Property property = propertyList.get(position-1);
            	// The property's propertyMobile becomes the number used in the dial intent.
            	showNoticeDialog(property.propertyMobile);
            }
        }
    }

    private void resetParamsToDefault(){
        pageSize = "10";
        offSet = 1;
    }

    private void showNoticeDialog(final String tel){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要拨打电话吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL places the call directly instead of opening the dialer, using a tel:
                // URI built from the raw number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + tel));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void queryData(boolean alert){
        // Clearing keeps keys from a previous request out of this one.
        paramsMap.clear();
        paramsMap.put("offset",""+offSet);
        // Read on every request, so a changed cellsId is used from the next query on.
        paramsMap.put("cellsId",PreferencesUtils.getString(RenZhengActivity.this,"cellsId"));
        paramsMap.put("pagesize",pageSize);
        // The reply comes back through baseHanlder into successCallBack or failCallBack.
        CallServices.getProperty(this, paramsMap, baseHanlder, alert, "加载中...");
    }

    private void onRefreshLoadComplete(){
        mPtrFrameLayout.refreshComplete();
        // Runs after both success and failure, so the pull-to-refresh spinner and the load-more
        // footer always stop. isEmptyData and hasMoreData are read before offSet advances below;
        // after a failed page, offSet is that page, which can be asked for again.
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), pageLoaded ? hasMoreData() : page != null && offSet <= page.totalPage);
        // offSet moves to the next page only after a page was loaded and while the server reports
        // more pages. Example: with
        // totalPage 3, offSet goes 1 to 2 to 3 and then stays at 3, so a later load-more asks for
        // page 3 again.
        if (pageLoaded && hasMoreData()) {
            offSet++;
        }
        // Cleared here so a later failure cannot advance offSet on the strength of an earlier
        // success.
        pageLoaded = false;
    }

    private boolean isEmptyData(){
        // Passed to loadMoreFinish as the empty flag.
        return propertyList.size()==0;
    }

    private boolean hasMoreData(){
        // Example: totalPage 3 with offSet 2 gives true, and offSet 3 gives false.
        return page!=null&&offSet<page.totalPage;
    }

    private class MyInnerAdapter extends BaseAdapter{

        private List<Property> mPropertyList;

        public void updateDatas(List<Property> tempPropertyList){
            // Only swaps the reference; the rows change after notifyDataSetChanged.
            mPropertyList = tempPropertyList;
        }

        public MyInnerAdapter(List<Property> tempPropertyList){
            mPropertyList = tempPropertyList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mPropertyList==null? 0:mPropertyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions here are adapter positions starting at 0; the header offset is only
            // handled in the click listener.
            return mPropertyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("dev","position"+position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            InnerViewHolder h;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated.
            if (convertView == null||convertView.getTag()==null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_renzheng_item, null);
                h = new InnerViewHolder();
                h.nameTv = (TextView) convertView.findViewById(R.id.ItemTextView);
                convertView.setTag(h);
            }else{
                h = (InnerViewHolder) convertView.getTag();
            }
            Property mProperty = mPropertyList.get(position);
            // Each row shows only propertyName.
            h.nameTv.setText(mProperty.propertyName);
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void showList(int rowNum, int itemId, int lvId) {
        super.showList(rowNum, itemId, lvId);
    }

    /***
     * 请求成功 刷新界面显示
     */
    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            // With null data, neither the list nor page changes and pageLoaded stays false, but
            // the completion below still runs.
            if (mBaseData.data != null) {
                JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                switch (code) {
                	case 0:
                        // page is parsed before the rows, so onRefreshLoadComplete uses the new
                        // totalPage.
                        page = JSON.parseObject(jb.getString("page"), Page.class);
                        pageLoaded = true;
                        List<Property> pageDataList = new ArrayList<Property>();
                        // An empty list string shows a toast and leaves the rows as they are, but
                        // pageLoaded is already true, so offSet may still advance.
                        if (!StringUtils.isEmpty(jb.getString("list"))) {
                            pageDataList = JSON.parseArray(jb.getString("list"), Property.class);
                            // Rows are cleared only once new data has arrived, so a refresh that
                            // returns no list keeps the old rows.
                            if (isPullToRefresh) {
                                propertyList.clear();
                            }
                            propertyList.addAll(pageDataList);
                        }else{
                            ToastUtils.show(this,"无更多数据");
                        }
                        myInnerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // Any nonzero code shows the server's desc and leaves pageLoaded false.
                        ToastUtils.show(this, mBaseData.desc);
                        break;
                }
            }
        }
        // Closes the progress dialog before the list controls are reset.
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }

    /***
     * 请求失败
     */
    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        // The list and page stay as they were; only the spinners are stopped.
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
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private static class InnerViewHolder {
        /**
         * Holds the row's text view so reused rows skip findViewById.
         */
        TextView nameTv;
    }

}
