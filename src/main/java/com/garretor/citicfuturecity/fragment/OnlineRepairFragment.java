/*
 * Shows repair records grouped by day in a pull-to-refresh list with a load-more footer. A
 * pull-down or a load-more sets isPullToRefresh and posts the shared RefreshEvent on the default
 * EventBus with eventType 1 or 2. That flag decides whether the next initData call replaces or
 * appends the records. initData then rebuilds one PropertyData group per distinct day, and the
 * outer adapter draws each group as a day label over its own nested ListView of repairs. setData
 * should run before onRefreshLoadComplete, because the paging check reads the stored Page.
 */
package com.garretor.citicfuturecity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.RepairDetailsActivity;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.PropertyData;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.entity.Repair;
import com.garretor.citicfuturecity.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 报修
 */
public class OnlineRepairFragment extends BaseFragment {
    /**
     * Returned by getFragmentName as this fragment's name.
     */
    private static final String TAG ="OnlineRepairFragment" ;
    private Activity mActivity;

    private MyInnerAdapter myInnerAdapter;
    private MyOutterAdapter mMyOutterAdapter;

    /**
     * Every record received so far, in arrival order; initData regroups from it and
     * onRefreshLoadComplete derives offSet from its size.
     */
    private List<Repair> ordersList = new ArrayList<Repair>();
    /**
     * Public paging values: resetParamsToDefault restores pageSize 10 and offSet 1, and
     * onRefreshLoadComplete moves offSet to one past the number of records held.
     */
    public int pageSize = 10;
    public int offSet = 1;

    //--------------------相应时间后按时间的倒序排列
    private TreeSet mTimeSet = new TreeSet(new MyComparator());
    /**
     * One group per distinct day, in the TreeSet's order; the outer adapter reads it by position.
     */
    private List<PropertyData> mGroupList = new ArrayList<PropertyData>();
    private TextView mMsgTv;
    private String mMsgName;
    /**
     * Set through setData; hasMoreData stays false while it is null.
     */
    private Page page;
    /**
     * True after a pull-down or resetParamsToDefault, so the next initData drops the old records
     * first; false after a load-more, so new records are appended.
     */
    private boolean isPullToRefresh = false;


    /**
     * 最外层Listview
     */
    private ListView mPullRefreshListView;
    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * One instance per view, reused for every post; eventType is overwritten before each post, so
     * anything still holding a posted reference sees the latest value.
     */
    RefreshEvent mRefreshEvent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before initEvents, because the handlers are attached to the views it
        // looks up.
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mRefreshEvent = new RefreshEvent();
        initViews(view);
        initEvents();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        mPullRefreshListView = (ListView) view.findViewById(R.id.load_more_list_view);

        // 延迟时间
        mPtrFrameLayout.setLoadingMinTime(1000);

        // 使listview顶部空出一行位置
        View headerMarginView = new View(getActivity());
        // The header has zero height, so it takes no space but still occupies list position 0.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added before setAdapter; on older Android releases addHeaderView throws if an adapter is
        // already set.
        mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // The container's built-in footer shows the loading and no-more states.
        loadMoreListViewContainer.useDefaultFooter();

        // 注册最外层listeview的Adapter
        mMyOutterAdapter = new MyOutterAdapter();
        mPullRefreshListView.setAdapter(mMyOutterAdapter);

    }

    /**
     * Example: records on days D1, D2, D1, where D2 sorts after D1, give the groups D2:[second]
     * then D1:[first, third]. A null argument throws at addAll.
     */
    public void initData(List<Repair> tempOrdersList) {
        if(isPullToRefresh){
            if(ordersList !=null) {
                ordersList.clear();
            }
            if(mGroupList!=null) {
                mGroupList.clear();
            }
        }
        ordersList.addAll(tempOrdersList);

        // The day set and the groups are rebuilt from the whole record list on every call, so
        // records from a later page merge into day groups that already exist.
        mTimeSet.clear();
        mGroupList.clear();

        for(Repair r: ordersList) {
            // The TreeSet keeps each day string once and orders the days with MyComparator.
            mTimeSet.add(DateUtil.getDay(r.preparerDate));
        }

        //-------每个相应时间添加一个组信息
        Object[] timeArray = mTimeSet.toArray();
        for(int i = 0; i < timeArray.length; i++) {
            PropertyData pd = new PropertyData();
            List<Object> nLists = new ArrayList<Object>();
            // Every record is rescanned for each day; a record joins a group only when getDay
            // returns a string equal to that day's string.
            for(Object c: ordersList) {
                String tempTime = DateUtil.getDay(((Repair)c).preparerDate);
                if(tempTime.equals(timeArray[i].toString())) {
                    nLists.add(c);
                }
            }
            pd.time = timeArray[i].toString();
            pd.list = nLists;
            mGroupList.add(pd);
        }

        // The adapter is null only until initViews has run.
        if(mMyOutterAdapter !=null) {
            mMyOutterAdapter.notifyDataSetChanged();
        }

    }

    private void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the ListView is scrolled to its top; the check
                // uses the list rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the next initData as a replace, then posts eventType 1.
                isPullToRefresh = true;
                mRefreshEvent.eventType = 1;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // eventType 2 asks for the next page, which initData appends.
                isPullToRefresh =false;
                mRefreshEvent.eventType = 2;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public void setData(Page p){
        page = p;
    }
    /**
     * Advances paging only while more records remain. With pageSize 10, offSet becomes 11 and
     * then 21. Any exception from the
     * views is swallowed here.
     */
    public void onRefreshLoadComplete(){
        try {
            mPtrFrameLayout.refreshComplete();
            // Both flags are computed before offSet moves, so hasMoreData here uses the offset of
            // the request that just finished.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if (hasMoreData()){
                // Example with totalRecord 25 and ten records per response: offSet goes from 1 to
                // 11, then 21, then 26; at 26, hasMoreData is false and the footer reports no
                // more.
                offSet = ordersList.size() + 1;
            }
        }catch (Exception e){

        }
    }
    private boolean isEmptyData(){
        return ordersList.size()<0;
    }

    private boolean hasMoreData(){
       // True only after setData has supplied a Page whose totalRecord exceeds offSet.
       return page!=null && offSet < page.totalRecord;
    }

    public void resetParamsToDefault() {
        pageSize = 10;
        offSet = 1;
        // Also sets isPullToRefresh, so the next initData replaces the list.
        isPullToRefresh =true;
    }

    /**
     * 为了满足格式要求而写的时间比较规则
     */
    class MyComparator implements Comparator {
        /**
         * Reverses String.compareTo, so the TreeSet yields day strings in descending lexical
         * order; a non-String argument makes the cast throw ClassCastException.
         */
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            String p1 = (String) object1; // 强制转换
            String p2 = (String) object2;
            return p2.compareTo(p1);
        }
    }


    /**
     * 外层listview的adapter
     */

    private class MyOutterAdapter extends BaseAdapter {

        public MyOutterAdapter() {
        }

        @Override
        public int getCount() {
            // One outer row per day group.
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("adapter", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OutterViewHolder h;
            // A row without a holder tag is inflated fresh; a reused row keeps its holder and only
            // its content is rebound.
            if (convertView != null && convertView.getTag() != null) {
                h = (OutterViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_repair_complaint, null);
                h = new OutterViewHolder();
                h.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                h.innerListView = (ListView) convertView.findViewById(R.id.commonOrderListItem);
                convertView.setTag(h);
            }

            final PropertyData gd = mGroupList.get(position);   //得到item对象
            h.timeTv.setText(gd.time);      // 最外层listview的分组文字
            // Each bind builds a new inner adapter; the field keeps only the most recent one.
            myInnerAdapter = new MyInnerAdapter(gd.list);
            h.innerListView.setAdapter(myInnerAdapter);
            // gd is final, so the listener opens a Repair from the group this row was bound to;
            // this putExtra overload needs Repair to be Serializable or Parcelable.
            h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int innerposition, long l) {
                    Intent intent = new Intent(getActivity(), RepairDetailsActivity.class);
                    intent.putExtra("repair", (Repair) gd.list.get(innerposition));
                    startActivity(intent);
                    // Runs after startActivity so the slide animation applies to this transition.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            return convertView;
        }
    }

    /**
     * 内层listview的adapter
     */
    private class MyInnerAdapter extends BaseAdapter {

        /**
         * Holds the group's own list, not a copy, so changes to that list appear after
         * notifyDataSetChanged.
         */
        private List<Object> mOrdersList;
        public MyInnerAdapter(List<Object> tempOrdersList) {
            mOrdersList = tempOrdersList;
        }

        public void updateDatas(List<Object> tempOrdersList) {
            mOrdersList = tempOrdersList;
        }


        @Override
        public int getCount() {
            return mOrdersList == null ? 0 : mOrdersList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrdersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("adapter", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null && convertView.getTag() != null) {
                // The holder goes into the fragment-level field h, which each call overwrites
                // before use.
                h = (InnerViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_repair, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) convertView.findViewById(R.id.repair_title_txt);
                convertView.setTag(h);
            }
            // Items are stored as Object, so each one is cast back to Repair.
            Repair mRepair = (Repair)mOrdersList.get(position);
            h.titleTv.setText(mRepair.service);
            return convertView;
        }
    }

    InnerViewHolder h = null;
    /**
     * Uses the goods_default drawable while loading, on failure and for an empty URI, with memory
     * and disk caching and exact scaling.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    private static class InnerViewHolder{
        TextView titleTv;

    }

    /**
     * Caches the day label and the nested ListView of one outer row.
     */
    private static class OutterViewHolder{
        TextView timeTv;
        ListView innerListView;
    }

}
