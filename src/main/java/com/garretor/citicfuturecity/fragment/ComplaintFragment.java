/*
 * Shows complaint records in a pull-to-refresh, load-more list grouped under one heading per day.
 * Pull-down and reaching the end post one reused RefreshEvent on the default EventBus, with
 * eventType 1 and 2 respectively. initData merges each batch of Complaint rows into ordersList and
 * rebuilds the per-day groups read by the outer adapter. Each day row holds an inner ListView that
 * lists that day's complaint texts and opens ComplaintDetailsActivity on a tap. setData supplies
 * the Page, and onRefreshLoadComplete uses it to close the spinners and move offSet, so setData
 * must be called first.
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
import com.garretor.citicfuturecity.activitys.ComplaintDetailsActivity;
import com.garretor.citicfuturecity.entity.Complaint;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.PropertyData;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.utils.DateUtil;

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
 * 按日期分组显示投诉记录的Fragment
 */
public class ComplaintFragment extends BaseFragment {
    private static final String TAG = "ComplaintFragment";
    private TextView mMsgTv;
    private String mMsgName;
    private Activity mActivity;
    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private MyOutterAdapter mMyOutterAdapter;
    private ListView mPullRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A single instance is made per view and mutated before each post, so eventType is all that
     * tells a refresh apart from a load-more.
     */
    RefreshEvent mRefreshEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mRefreshEvent = new RefreshEvent();
        // The handlers in initEvents go on views that initViews finds, so swapping these two calls
        // would dereference null fields.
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
        // The refresh header stays up for at least 1000 ms, even when data returns sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        // A zero-height header row that takes the first list slot without showing anything.
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        // The adapter reads mGroupList each time it is queried, so rebuilding that list and
        // calling notifyDataSetChanged is enough to redraw.
        mMyOutterAdapter = new MyOutterAdapter();
        mPullRefreshListView.setAdapter(mMyOutterAdapter);
    }


    /**
     * offSet is the 1-based index of the next page's first record.
     * With pageSize 10 the values run offSet 1, 11, 21.
     */
    private List<Complaint> ordersList = new ArrayList<Complaint>();
    public int pageSize = 10;
    public int offSet = 1;
    /**
     * When isPullToRefresh is true, the held rows are discarded and the batch replaces them;
     * otherwise the batch is appended. The days and groups are then rebuilt from all held rows.
     * For example, complaints dated "b", "a", "b" give two groups: "b" with two entries, then "a"
     * with one. A null batch throws in addAll.
     */
    public void initData(List<Complaint> tempOrdersList) {
        if (isPullToRefresh) {
            if (ordersList != null) {
                ordersList.clear();
            }
            if (mGroupList != null) {
                mGroupList.clear();
            }
        }
        ordersList.addAll(tempOrdersList);
        // Both are rebuilt from the full ordersList on every call, so clearing them here keeps
        // earlier days from being listed twice.
        mTimeSet.clear();
        mGroupList.clear();
        Iterator iterator = ordersList.iterator();
        while (iterator.hasNext()) {
            Complaint complaint = (Complaint) iterator.next();
            mTimeSet.add(DateUtil.getDay(complaint.date));
        }
        // Each day triggers a full pass over ordersList, so the work is days times rows, and each
        // group keeps its records in list order.
        Object[] timeArray = mTimeSet.toArray();
        for (int i = 0; i < timeArray.length; i++) {
            PropertyData pd = new PropertyData();
            List<Object> nLists = new ArrayList<Object>();
            iterator = ordersList.iterator();
            while (iterator.hasNext()) {
                Object c = iterator.next();
                String tempTime = DateUtil.getDay(((Complaint) c).date);
                if (tempTime.equals(timeArray[i].toString())) {
                    nLists.add(c);
                }
            }
            pd.time = timeArray[i].toString();
            pd.list = nLists;
            mGroupList.add(pd);
        }

        // Guards against calls made before onCreateView has created the adapter; the groups built
        // meanwhile are shown once it exists.
        if(mMyOutterAdapter != null){
            mMyOutterAdapter.notifyDataSetChanged();
        }

    }

    // 复写Comparator中的compare方法
    class MyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s2.compareTo(s1);
        }
    }

    private TreeSet mTimeSet = new TreeSet(new MyComparator());
    private List<PropertyData> mGroupList = new ArrayList<PropertyData>();
    /**
     * Chooses between replacing and appending in initData. It becomes true on a pull or on
     * resetParamsToDefault and false on a load-more.
     */
    private boolean isPullToRefresh = false;
    private void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the ListView rather than the content argument, so a pull starts a refresh
                // only when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before the post so the resulting batch replaces the held rows.
                isPullToRefresh = true;
                mRefreshEvent.eventType = 1;
                de.greenrobot.event.EventBus.getDefault().post(mRefreshEvent);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // False makes the next initData append the batch to the rows already held.
                isPullToRefresh = false;
                mRefreshEvent.eventType = 2;
                de.greenrobot.event.EventBus.getDefault().post(mRefreshEvent);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    public String getFragmentName() {
        return TAG;
    }
    /**
     * Stays null until setData, and while it is null hasMoreData reports false.
     */
    private Page page;

    public void setData(Page pageData){
        page = pageData;
    }

    /**
     * Call after each load. When records remain, offSet moves just past the rows held; for example
     * after a first page of 10 it is 11. Exceptions are discarded.
     */
    public void onRefreshLoadComplete() {
        try {
            mPtrFrameLayout.refreshComplete();
            // hasMoreData is evaluated before offSet moves. With totalRecord 10 after the first
            // page of 10, offSet is still 1 and 1 < 10, so the footer still offers more; offSet
            // then becomes 11, and the next call finds 11 < 10 false.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if(hasMoreData()){
                // Derived from the rows held instead of adding pageSize, so it follows whatever
                // the loads actually returned.
                offSet = ordersList.size() + 1;
            }
        } catch(Exception e) {

        }
    }


    private boolean isEmptyData(){
        return ordersList.size() < 0;
    }

    /**
     * True only while a Page is set and offSet is below its totalRecord.
     */
    private boolean hasMoreData(){
        return (page != null && offSet < page.totalRecord);
    }

    /**
     * Returns to offSet 1, and turning isPullToRefresh on makes the next batch replace the held
     * rows.
     */
    public void resetParamsToDefault(){
        pageSize = 10;
        offSet = 1;
        isPullToRefresh = true;
    }


    /**
     * Kept in each row view's tag so reused rows skip findViewById.
     */
    private static class OutterViewHolder {
        TextView timeTv;
        ListView innerListView;
    }

    /**
     * Produces one row per day group from mGroupList: the day text plus an inner list of that
     * day's complaints.
     */
    private class MyOutterAdapter extends BaseAdapter

    {
        public MyOutterAdapter() {
        }

        @Override
        public int getCount() {
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("devlog", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OutterViewHolder h;
            if (convertView != null && convertView.getTag() != null) {
                // reuse the recycled view's ViewHolder object
                h = (OutterViewHolder) convertView.getTag();
            } else {
                // inflate new layout and setup its ViewHolder
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_repair_complaint, null);
                h = new OutterViewHolder();
                h.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                h.innerListView = (ListView) convertView.findViewById(R.id.commonOrderListItem);
                convertView.setTag(h);
            }
            final PropertyData pd = mGroupList.get(position);
            h.timeTv.setText(pd.time);
            // A new inner adapter is built on every bind, recycled or not, so myInnerAdapter
            // refers to the row bound most recently.
            myInnerAdapter = new MyInnerAdapter( pd.list);
            h.innerListView.setAdapter(myInnerAdapter);
            // The listener captures this row's pd, so the inner position indexes pd.list directly;
            // the inner list adds no header that would shift it.
            h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ComplaintDetailsActivity.class);
                    // The detail screen reads the selected record from the "complaint" extra.
                    intent.putExtra("complaint", (Complaint) pd.list.get(position));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            return convertView;
        }
    }

    private static class InnerViewHolder {
        TextView titleTv;
    }

    /**
     * Shared by every inner adapter. getView assigns it before filling the row, so it only holds
     * the row currently being bound.
     */
    InnerViewHolder h = null;

    private MyInnerAdapter myInnerAdapter;

    /**
     * Keeps a reference to the day's list, not a copy. updateDatas swaps the list without
     * notifying, so a redraw must be requested by the caller.
     */
    private class MyInnerAdapter extends BaseAdapter

    {
        private List<Object> mOrdersList;
        public MyInnerAdapter(List<Object> tempOrdersList ) {
            mOrdersList = tempOrdersList;
        }
        public void updateDatas(List<Object> tempOrdersList){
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
            Log.d("devlog", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView != null && convertView.getTag() != null) {
                // reuse the recycled view's ViewHolder object
                h = (InnerViewHolder) convertView.getTag();
            } else {
                // inflate new layout and setup its ViewHolder
                convertView = ComplaintFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_item_complaint, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) convertView.findViewById(R.id.complaint_title_txt);
                convertView.setTag(h);
            }
            // The cast assumes the group list holds Complaint objects, which initData guarantees
            // since it fills groups only from ordersList.
            Complaint mComplaint = (Complaint) mOrdersList.get(position);
            h.titleTv.setText(mComplaint.content);

            return convertView;
        }

    }

}
