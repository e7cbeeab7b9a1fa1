/*
 * Shows repair records in a pull-to-refresh, load-more list grouped under one heading per day.
 * Pulling down posts the shared RefreshEvent on the default EventBus with eventType 1, and
 * reaching the end posts it with eventType 2. initData takes a batch of BXTSBean rows, keeps the
 * running list in ordersList and rebuilds the day groups in mGroupList. setData stores the Page
 * whose totalRecord onRefreshLoadComplete reads, so setData has to run before it for paging to
 * continue. The outer adapter draws one row per day, each holding an inner ListView whose adapter
 * draws that day's records with a colored status label. Tapping a record opens its detail screen.
 */
package com.garretor.citicfuturecity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.BaoXiuTouSuDetailActivity;
import com.garretor.citicfuturecity.entity.BXTSBean;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.PropertyData;
import com.garretor.citicfuturecity.entity.RefreshEvent;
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

public class BaoXiuFragment extends BaseFragment {
    private static final String TAG = "BaoXiuFragment";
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
    // 配置ImageLoader
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One RefreshEvent is made per view and reused for every post, and only eventType is changed
     * on it, so subscribers get 1 for a pull-to-refresh and 2 for a load-more on the same object.
     */
    RefreshEvent mRefreshEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mRefreshEvent = new RefreshEvent();
        // initViews must come first because initEvents attaches handlers to mPtrFrameLayout and
        // loadMoreListViewContainer, which are still null until initViews looks them up.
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

        // ListView.setEmptyView only toggles the visibility of a view, it does not add one, so
        // this TextView is added to the list's parent. It starts GONE and is shown by the list
        // while the adapter has no rows.
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("装修进展顺利,暂无报修记录哦!");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) mPullRefreshListView.getParent()).addView(emptyView);
        mPullRefreshListView.setEmptyView(emptyView);

        // Keeps the refresh header on screen for at least 1000 ms, even when a load finishes
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        // A zero-height header row, so it takes a list slot but shows nothing.
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        // The adapter reads mGroupList on each query instead of holding a copy, so whatever
        // initData rebuilds appears after notifyDataSetChanged.
        mMyOutterAdapter = new MyOutterAdapter();
        mPullRefreshListView.setAdapter(mMyOutterAdapter);
    }

    /**
     * Paging state: offSet is the 1-based index of the first record of the next page. With
     * pageSize 10, offSet runs 1, 11, 21.
     */
    private List<BXTSBean> ordersList = new ArrayList<BXTSBean>();
    public int pageSize = 10;
    public int offSet = 1;
    /**
     * Adds a batch to ordersList and regroups every held row by day. If isPullToRefresh is true,
     * the held rows are dropped first, so the batch replaces them; otherwise the batch is appended
     * after them. The flag is not reset here, so it keeps deciding later calls until a pull, a
     * load-more or resetParamsToDefault changes it. A null batch makes addAll throw.
     */
    public void initData(List<BXTSBean> tempOrdersList) {
        if (isPullToRefresh) {
            if (ordersList != null) {
                ordersList.clear();
            }
            if (mGroupList != null) {
                mGroupList.clear();
            }
        }
        ordersList.addAll(tempOrdersList);
        // The set and groups are rebuilt from the whole ordersList and not just the new batch, so
        // both are cleared every time; without this, days from earlier calls would show up twice.
        mTimeSet.clear();
        mGroupList.clear();
        Iterator iterator = ordersList.iterator();
        while (iterator.hasNext()) {
            BXTSBean bxtsBean = (BXTSBean) iterator.next();
            // The TreeSet holds each day string only once, in MyComparator order. For example,
            // three rows on days "b", "a", "b" leave the set as ["b", "a"].
            mTimeSet.add(DateUtil.getDay(bxtsBean.complRepairTime));
        }
        Object[] timeArray = mTimeSet.toArray();
        // For each day, every row is scanned again, so the cost is days times rows, and rows
        // inside a group keep their order from ordersList. Continuing the example, "b" gets two
        // rows and "a" gets one.
        for (int i = 0; i < timeArray.length; i++) {
            PropertyData pd = new PropertyData();
            List<Object> nLists = new ArrayList<Object>();
            iterator = ordersList.iterator();
            while (iterator.hasNext()) {
                Object c = iterator.next();
                String tempTime = DateUtil.getDay(((BXTSBean) c).complRepairTime);
                if (tempTime.equals(timeArray[i].toString())) {
                    nLists.add(c);
                }
            }
            pd.time = timeArray[i].toString();
            pd.list = nLists;
            mGroupList.add(pd);
        }

        // initData can run before onCreateView has made the adapter. The groups are still built,
        // and the adapter picks them up once it exists because it reads mGroupList directly.
        if(mMyOutterAdapter != null)
            mMyOutterAdapter.notifyDataSetChanged();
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
     * Set to true by a pull or by resetParamsToDefault and to false by a load-more. initData reads
     * it to choose between replacing the rows and appending to them.
     */
    public boolean isPullToRefresh = false;
    private void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the ListView itself instead of the content argument, so a refresh can
                // start only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before posting, so the flag is already in place for whatever batch comes
                // back to initData.
                isPullToRefresh = true;

                mRefreshEvent.eventType = 1;
                de.greenrobot.event.EventBus.getDefault().post(mRefreshEvent);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // False makes the next initData append the batch after the rows already held.
                isPullToRefresh = false;

                mRefreshEvent.eventType = 2;
                de.greenrobot.event.EventBus.getDefault().post(mRefreshEvent);
            }
        });
    }

    public String getFragmentName() {
        return TAG;
    }
    /**
     * Null until setData is called, and while it is null hasMoreData returns false.
     */
    private Page page;

    public void setData(Page pageData){
        page = pageData;
    }

    /**
     * Call after each load. Ends both spinners, then moves offSet just past the rows held, so a
     * failed load is asked for again. Example with pageSize 10 and totalRecord 25: offSet becomes
     * 11, then 21; after that 21 < 25 still holds, so offSet becomes 26 and the next check reports
     * no more data.
     */
    public void onRefreshLoadComplete() {
        try {
            mPtrFrameLayout.refreshComplete();
            // hasMoreData is checked here with the old offSet. With totalRecord 25 and offSet 1 it
            // gives true, so the footer keeps offering more, and only after that is offSet moved.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if(hasMoreData()){
                // The next offset comes from how many rows are actually held, not from adding
                // pageSize. After a pull-to-refresh replaces the rows, it starts again from the
                // new count; for example, 10 rows give offSet 11.
                offSet = ordersList.size() + 1;
            }
        } catch(Exception e) {
        }
    }




    private boolean isEmptyData(){
        return ordersList.size() < 0;
    }

    /**
     * True only when a Page has been set and offSet is still below totalRecord.
     */
    private boolean hasMoreData(){
        return (page != null && offSet < page.totalRecord);
    }

    /**
     * Goes back to the first page. Setting isPullToRefresh to true makes the next initData replace
     * the held rows instead of appending to them.
     */
    public void resetParamsToDefault(){
        pageSize = 10;
        offSet = 1;
        isPullToRefresh = true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Stored in each row view's tag so a recycled row can skip the findViewById lookups.
     */
    private static class OutterViewHolder {
        TextView timeTv;
        ListView innerListView;
    }

    /**
     * Draws one row per day group, with that day as the heading and an inner ListView for the
     * day's records.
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

        /**
         * A row is inflated with a null parent only when there is no tagged view to reuse. Every
         * bind, recycled or not, gets a new MyInnerAdapter, so the myInnerAdapter field ends up
         * holding the adapter of the row bound last.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OutterViewHolder h;
            if (convertView != null && convertView.getTag() != null) {
                // reuse the recycled view's ViewHolder object
                h = (OutterViewHolder) convertView.getTag();
            } else {
                // inflate new layout and setup its ViewHolder
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_baoxiu_toushu, null);
                h = new OutterViewHolder();
                h.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                h.innerListView = (ListView) convertView.findViewById(R.id.commonOrderListItem);
                convertView.setTag(h);
            }
            final PropertyData gd = mGroupList.get(position);
            h.timeTv.setText(gd.time);
            myInnerAdapter = new MyInnerAdapter(gd.list);
            h.innerListView.setAdapter(myInnerAdapter);
            // The listener is replaced on each bind and captures gd, so the clicked position
            // indexes that day's own list and not ordersList. The inner list has no header, so the
            // position lines up with gd.list.
            h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), BaoXiuTouSuDetailActivity.class);
                    intent.putExtra("BXTSBean", (BXTSBean) gd.list.get(position));
                    // The detail screen gets both the record and the "baoxiu" kind marker under
                    // these keys.
                    intent.putExtra("type", "baoxiu");
                    startActivity(intent);
                    // Applies the slide animation to the activity started just before it, so it
                    // has to stay directly after startActivity.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            return convertView;
        }
    }

    private static class InnerViewHolder {
        TextView statusTv;
        TextView titleTv;
    }

    /**
     * One holder field is shared by every inner adapter. getView assigns it and changeState reads
     * it, so changeState has to run after the assignment in the same getView call.
     */
    InnerViewHolder h = null;

    private MyInnerAdapter myInnerAdapter;

    /**
     * Holds a reference to the group's list, not a copy of it. updateDatas swaps the list without
     * notifying, so callers have to call notifyDataSetChanged themselves.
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
                convertView = BaoXiuFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_item_inner_baoxiu_toushu, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) convertView.findViewById(R.id.baoxiu_toushu_title_txt);
                h.statusTv = (TextView) convertView.findViewById(R.id.baoxiu_toushu_state_txt);
                convertView.setTag(h);
            }
            BXTSBean mBXTSBean = (BXTSBean) mOrdersList.get(position);

            h.titleTv.setText(mBXTSBean.complRepairContent);
            // Runs after h has been set for this row, so the status goes into this row's TextView.
            changeState(mBXTSBean.complRepairStatus);
            return convertView;
        }


        /**
         * Parses the status code as an int, so null or non-numeric text throws
         * NumberFormatException. Codes 0 to 3 each set a label and a color. Any other number
         * leaves the label empty and keeps whatever color the recycled view had.
         */
        private void changeState(String s){

            int state = Integer.parseInt(s);

            String statusText = "";
            switch (state) {
                case 0:
                    statusText = "未处理";
                    h.statusTv.setTextColor(getResources().getColor(R.color.weichuli));
                    break;
                case 1:
                    statusText = "处理中";
                    h.statusTv.setTextColor(getResources().getColor(R.color.chulizhong));
                    break;
                case 2:
                    statusText = "已处理";
                    h.statusTv.setTextColor(getResources().getColor(R.color.yichuli));
                    break;
                case 3:
                    statusText = "已完成";
                    h.statusTv.setTextColor(getResources().getColor(R.color.yiwancheng));
                    break;
            }

            h.statusTv.setText(statusText);
        }

    }


}
