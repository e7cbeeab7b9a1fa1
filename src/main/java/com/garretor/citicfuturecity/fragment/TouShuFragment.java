/*
 * Shows complaint records grouped by day in an outer ListView, one row per day, each holding an
 * inner ListView of that day's records; tapping a record opens BaoXiuTouSuDetailActivity.
 * Pull-to-refresh and load-more do not fetch anything here: they set isPullToRefresh and post the
 * shared mRefreshEvent on the default EventBus with eventType 1 or 2. Results come back through
 * initData, which rebuilds every day group from the accumulated ordersList. setData stores the
 * paging Page, and onRefreshLoadComplete then stops both spinners and advances offSet. setData
 * should come before onRefreshLoadComplete, because hasMoreData reads page.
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

public class TouShuFragment extends BaseFragment
{
    private ListView mPullRefreshListView;
    private MyOutterAdapter mMyOutterAdapter;
    private MyInnerAdapter myInnerAdapter;
    private Activity mActivity;
    /**
     * Last Page passed to setData; hasMoreData compares offSet against its totalRecord, and while
     * it is null no further page is reported.
     */
    private Page page;
    /**
     * Records from every page loaded so far; only a refresh clears it, so load-more results
     * accumulate here.
     */
    private List<BXTSBean> ordersList = new ArrayList<>();
    public int pageSize = 10;
    /**
     * Position of the next record to request, starting at 1; onRefreshLoadComplete moves it to
     * ordersList.size() + 1 and resetParamsToDefault puts it back to 1.
     */
    public int offSet = 1;

    /**
     * 对时间排序的set集合
     */
    private TreeSet mTimeSet = new TreeSet(new MyComparator());
    /**
     * 对数据分组存储的集合
     */
    private List<PropertyData> mGroupList = new ArrayList<PropertyData>();

    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Decides whether initData replaces or appends; the pull handler and resetParamsToDefault set
     * it true, the load-more handler sets it false.
     */
    public boolean isPullToRefresh = false;
    /**
     * One instance is reused for every post and only eventType is changed, so a subscriber that
     * keeps the object sees later changes.
     */
    RefreshEvent mRefreshEvent;
    private static final String TAG = "TouShuFragment";

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Created before initEvents because both handlers registered there post this object.
        mRefreshEvent = new RefreshEvent();
        initViews(view);
        // Must follow initViews, since it uses mPtrFrameLayout and loadMoreListViewContainer,
        // which are null until initViews looks them up.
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
        //---------------空视图----------------
        // use custom empty view
        TextView emptyView = new TextView(getActivity());
        // The empty view is added to the list's parent so setEmptyView can swap it in whenever the
        // outer adapter has no day groups; it starts GONE.
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("装修进展顺利,暂无投诉记录哦!");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) mPullRefreshListView.getParent()).addView(emptyView);
        mPullRefreshListView.setEmptyView(emptyView);

// delay to show loading
        mPtrFrameLayout.setLoadingMinTime(1000);

        //------------------加上一个空的headerView：
        View headerMarginView = new View(getActivity());
        // Zero-height header; adding it makes the ListView wrap the adapter, so outer positions
        // shift by one, but clicks are handled on the inner lists, which have no header.
        AbsListView.LayoutParams absListParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerMarginView.setLayoutParams(absListParams);
        mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // The default footer shows the load-more state reported by loadMoreFinish.
        loadMoreListViewContainer.useDefaultFooter();

        //分组适配器
        mMyOutterAdapter = new MyOutterAdapter();

        mPullRefreshListView.setAdapter(mMyOutterAdapter);

    }

    /**
     * Rebuilds the grouping from scratch on every call, scanning ordersList once per distinct day.
     * Example: four records, three on a later day and one on an earlier one, give two PropertyData
     * entries, the later day first with three records. A null tempOrdersList makes addAll throw.
     */
    public void initData(List<BXTSBean> tempOrdersList) {

        //当是刷新操作时，直接所有数据
        //当是加载更多时，就在原有的数据源上面插入
        if (isPullToRefresh) {
            if (ordersList != null) {
                ordersList.clear();
            }

            // mGroupList is cleared again below in either mode, so only the ordersList clear
            // decides replace versus append.
            if (mGroupList != null) {
                mGroupList.clear();
            }
        }

        ordersList.addAll(tempOrdersList);
        mTimeSet.clear();
        mGroupList.clear();

        Iterator<BXTSBean> it = ordersList.iterator();
        while (it.hasNext()) {
            BXTSBean order = it.next();
            // The TreeSet keeps each day string once and orders the strings with MyComparator,
            // that is, by reverse string comparison of what DateUtil.getDay returns.
            mTimeSet.add(DateUtil.getDay(order.complRepairTime));
        }

        Object[] timearray = mTimeSet.toArray();
        for (int i = 0; i < timearray.length; i++) {
            PropertyData pd = new PropertyData();
            List<Object> nLists = new ArrayList<>();
            it = ordersList.iterator();
            while (it.hasNext()) {
                BXTSBean record = it.next();
                String tempTime = DateUtil.getDay(record.complRepairTime);
                // Within a day, records keep their ordersList order, so appended pages follow
                // earlier ones.
                if (tempTime.equals(timearray[i].toString())) {
                    nLists.add(record);
                }
            }
            pd.time = timearray[i].toString();
            pd.list = nLists;
            mGroupList.add(pd);
        }

        /**
         * 刷新适配器
         */
        if (mMyOutterAdapter != null) {
            // The null check covers a call made before onCreateView has created the adapter.
            mMyOutterAdapter.notifyDataSetChanged();
        }

    }

    private void initEvents() {
        // 刷新时
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only lets a pull start when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Set before posting, so the initData call that follows clears the old data
                // instead of appending to it.
                isPullToRefresh = true;

                mRefreshEvent.eventType = 1;
                EventBus.getDefault().post(mRefreshEvent);
            }

        });

        //加载更多时
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                isPullToRefresh = false;
                mRefreshEvent.eventType = 2;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });

    }

    /**
     * Must be called before onRefreshLoadComplete for that response, because hasMoreData reads
     * page there.
     */
    public void setData(Page page) {
        this.page = page;
    }

    /**
     * 刷新加载完成
     */
    public void onRefreshLoadComplete() {
        // hasMoreData is checked against the old offSet before offSet moves. Example: 20 records
        // loaded with totalRecord 35 gives offSet 21, and 21 < 35 still reports more. Any
        // exception, such as null views when this runs before onCreateView, is ignored.
        try {
            //停止刷新
            mPtrFrameLayout.refreshComplete();
            //停止加载更多
            /**
             *
             参数1：判断数据是否为空
             参数2：判断是否还有更多数据
             */
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            //计算paageNo
            if (hasMoreData()) {            //有更多
                //跟上次请求的数据关联
                offSet = ordersList.size() + 1;
            }
        } catch (Exception mE) {
        }
    }


    /**
     * 判断数据是否为空
     */
    private boolean isEmptyData() {
        return ordersList.isEmpty();
    }

    /**
     * 判断可以加载更多
     *
     * @return
     */
    private boolean hasMoreData() {
        // With page null this returns false, so the footer reports no more data.
        return page != null && offSet < page.totalRecord;
    }

    /**
     * 重置参数的默认值
     */
    public void resetParamsToDefault() {
        // Restores first-page state; because isPullToRefresh becomes true, the next initData
        // replaces all data rather than appending.
        pageSize = 10;
        offSet = 1;
        isPullToRefresh = true;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * 按日期分组的外部适配器
     */
    private class MyOutterAdapter extends BaseAdapter {
        public MyOutterAdapter() {
        }

        @Override
        public int getCount() {
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGroupList.get(i);
        }

        @Override
        public long getItemId(int i) {
            Log.d("matt", "position" + i);
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            OutterViewHolder h = null;
            // A recycled row carries its OutterViewHolder as its tag, which saves looking the
            // views up again.
            if (view != null && view.getTag() != null) {
                h = (OutterViewHolder) view.getTag();
            } else {
                LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
                //从父容器中加载出item
                view = mLayoutInflater.inflate(R.layout.list_item_baoxiu_toushu, null);
                h = new OutterViewHolder();
                h.timeTv = (TextView) view.findViewById(R.id.order_time_tv);
                h.innerListView = (ListView) view.findViewById(R.id.commonOrderListItem);
                view.setTag(h);
            }
            final PropertyData pd = mGroupList.get(position);
            // 设置时间到头部View
            h.timeTv.setText(pd.time);
            // 设置内部Item

            myInnerAdapter = new MyInnerAdapter(pd.list);
            // A new inner adapter is built on every bind, so a recycled row always shows the
            // current day's records.
            h.innerListView.setAdapter(myInnerAdapter);
            // The listener captures this bind's pd, and rebinding a recycled row replaces it; i
            // indexes pd.list directly because the inner list has no header.
            h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), BaoXiuTouSuDetailActivity.class);
                    // The cast selects the Serializable or Parcelable putExtra overload, so
                    // BXTSBean must implement one of them.
                    intent.putExtra("BXTSBean", (BXTSBean) pd.list.get(i));
                    intent.putExtra("type", "tousu");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            return view;
        }
    }

    /**
     * Shared by all inner adapters: getView stores the current row's holder here and changeState
     * writes through it, so changeState must run right after getView has set it for the same row.
     */
    InnerViewHolder h = null;

    private class MyInnerAdapter extends BaseAdapter {
        private List<Object> mOrdersList;

        public MyInnerAdapter(List<Object> tempOrdersList) {
            this.mOrdersList = tempOrdersList;
        }

        /**
         * Replaces the list without calling notifyDataSetChanged, so the view refreshes only when
         * the caller notifies it.
         */
        public void updateDatas(List<Object> tempOrdersList) {
            this.mOrdersList = tempOrdersList;
        }

        @Override
        public int getCount() {
            return mOrdersList == null ? 0 : mOrdersList.size();
        }

        @Override
        public Object getItem(int i) {
            return mOrdersList.get(i);
        }

        @Override
        public long getItemId(int i) {
            Log.d("matt", "position" + i);
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            if (view != null && view.getTag() != null) {
                h = (InnerViewHolder) view.getTag();
            } else {
                LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
                //从父容器中加载出item
                view = mLayoutInflater.inflate(R.layout.list_item_inner_baoxiu_toushu, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) view.findViewById(R.id.baoxiu_toushu_title_txt);
                h.statusTv = (TextView) view.findViewById(R.id.baoxiu_toushu_state_txt);
                view.setTag(h);
            }

            // The cast holds because initData fills each group only with BXTSBean records.
            BXTSBean mBXTSBean = (BXTSBean) mOrdersList.get(i);
            h.titleTv.setText(mBXTSBean.complRepairContent);
            //根据不同的状态修改视图
            changeState(mBXTSBean.complRepairStatus);
            return view;
        }


        private void changeState(String status) {
            String statusTxt = "";
            // A null or non-numeric status throws NumberFormatException. Codes outside 0 to 3
            // leave the text empty and keep the color set by the row's previous use.
            int code = Integer.parseInt(status);
            switch (code) {
                case 0:
                    statusTxt = "未处理";
                    h.statusTv.setTextColor(getResources().getColor(R.color.weichuli));
                    break;
                case 1:
                    statusTxt = "处理中";
                    h.statusTv.setTextColor(getResources().getColor(R.color.chulizhong));
                    break;
                case 2:
                    statusTxt = "已处理";
                    h.statusTv.setTextColor(getResources().getColor(R.color.yichuli));
                    break;
                case 3:
                    statusTxt = "已完成";
                    h.statusTv.setTextColor(getResources().getColor(R.color.yiwancheng));
                    break;
            }
            h.statusTv.setText(statusTxt);
        }
    }


    private static class OutterViewHolder {
        TextView timeTv;
        ListView innerListView;
    }

    private static class InnerViewHolder {
        TextView titleTv;
        TextView statusTv;
    }

    /**
     * 对时间排序的类
     */
    class MyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            // Comparing s2 to s1 reverses natural order, so "b" sorts before "a" and the larger
            // string comes first.
            return s2.compareTo(s1);
        }
    }
}
