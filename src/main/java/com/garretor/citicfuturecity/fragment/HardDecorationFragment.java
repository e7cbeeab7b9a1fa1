/*
 * Shows a paged list of renovation standard records with pull-to-refresh and scroll-to-load-more,
 * but never fetches data itself. Each gesture posts the same RefreshEvent on the default EventBus,
 * with eventType 1 for refresh or 2 for load more. Results come back through the public setData,
 * initData and onRefreshLoadComplete methods. The isPullToRefresh flag makes initData either
 * replace or extend the list, and onRefreshLoadComplete moves offSet on while page.totalRecord
 * reports more records. Tapping a row opens the details activity for that record.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.RenovationStardardDetailsActivity;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.entity.RenovationStardard;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 硬装列表数据展示
 */
public class HardDecorationFragment extends BaseFragment {

    private static final String TAG = "RenovationStardardFragment";

    /**
     * The adapter holds this same list object, and initData changes it in place, so the adapter
     * always reads the current records.
     */
    private List<RenovationStardard> stardardsList = new ArrayList<RenovationStardard>();
    private MyInnerAdapter myInnerAdapter;
    private ListView mPullRefreshListView;
    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    public int pageSize = 10;
    /**
     * Index of the next record to request, counted from 1. onRefreshLoadComplete moves it on and
     * resetParamsToDefault sets it back to 1.
     */
    public int offSet = 1;
    /**
     * Decides whether initData replaces the list (true) or appends to it (false). The refresh
     * gesture and onResume set it to true; the load-more gesture sets it to false.
     */
    public boolean isPullToRefresh = false;
    /**
     * Supplies totalRecord for hasMoreData; while it is null the list reports that no more records
     * exist.
     */
    private Page page;

    /**
     * A single instance is reused for every post, and only its eventType changes between gestures.
     */
    RefreshEvent mRefreshEvent;
    private Activity mActivity;

    private String mMsgName;
    private TextView mMsgTv;

    /**
     * Holder for the row being bound; each getView call assigns it before any use.
     */
    InnerViewHolder h = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renovation_list, container, false);
        // Must exist before initEvents, because both gesture handlers post this object; initViews
        // must also run first, since initEvents uses the views it finds.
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

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        mPullRefreshListView = (ListView) view.findViewById(R.id.load_more_list_view);
        // Keeps the refresh indicator showing for at least 1000 ms, even when the data arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        // A zero-height header takes ListView position 0, so every record sits one position later
        // than its list index.
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0)); // 通过这个设置header的高度
        mPullRefreshListView.addHeaderView(headerMarginView);
        
        
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        myInnerAdapter = new MyInnerAdapter(stardardsList);
        mPullRefreshListView.setAdapter(myInnerAdapter);
    }

    /**
     * 设置列表数据源
     * 
     * @param tempstardardsList
     */
    public void initData(List<RenovationStardard> tempstardardsList) {

        // A refresh drops the old records, while load more appends. For example, 10 shown records
        // plus a 10-record page make 20.
        if (isPullToRefresh) {
            stardardsList.clear();
        }
        stardardsList.addAll(tempstardardsList);

        if (myInnerAdapter != null) {
            // Passes the list the adapter already holds; notifyDataSetChanged is what redraws the
            // rows.
            myInnerAdapter.updateDatas(stardardsList);
            myInnerAdapter.notifyDataSetChanged();
        }
    }

    private void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // 下拉刷新
                isPullToRefresh = true;
                mRefreshEvent.eventType = 1;
                EventBus.getDefault().post(mRefreshEvent);
            }

        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 加载更多
                isPullToRefresh = false;
                mRefreshEvent.eventType = 2;
                EventBus.getDefault().post(mRefreshEvent);
            }

        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), RenovationStardardDetailsActivity.class);
                // arg2 includes the header view, so position 1 maps to index 0. The record goes in
                // as an Intent extra, so RenovationStardard is Serializable or Parcelable.
                intent.putExtra("renovationStardard", stardardsList.get(arg2 - 1));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public void setData(Page p) {
        this.page = p;
    }

    public void onRefreshLoadComplete() {
        try {
            mPtrFrameLayout.refreshComplete();
            // Reports emptiness and remaining records, both judged against offSet before it moves.
            // With totalRecord 25 and offSet 21, it still reports more and offSet becomes 26; the
            // next completion then reports none.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if (hasMoreData()) {
                // Paging advances only while more records remain: with pageSize 10, offSet
                // becomes 11; the next completion gives offSet 21.
                offSet = stardardsList.size() + 1;
            }
        } catch (Exception e) {
        }
    }

    private boolean isEmptyData() {
        return stardardsList.size() == 0;
    }

    private boolean hasMoreData() {
        // More records exist while offSet is still below totalRecord.
        return page == null ? false : offSet < page.totalRecord;
    }

    private class MyInnerAdapter extends BaseAdapter {
        private List<RenovationStardard> mStardardsList;

        public MyInnerAdapter(List<RenovationStardard> tempstardardsList) {
            this.mStardardsList = tempstardardsList;
        }

        public void updateDatas(List<RenovationStardard> tempstardardsList) {
            this.mStardardsList = tempstardardsList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mStardardsList == null ? 0 : mStardardsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStardardsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("matt", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a row that already carries a holder tag. Otherwise it inflates a new row and
            // caches its child views in a holder as the tag.
            if (convertView != null && convertView.getTag() != null) {
                h = (InnerViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.renovation_stardard_item_listview, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) convertView.findViewById(R.id.stardardTitleTxt);
                h.nameTv = (TextView) convertView.findViewById(R.id.stardardNameTxt);
                h.fanliTv = (TextView) convertView.findViewById(R.id.stardardFanLiTxt);
                h.ratingBar = (RatingBar) convertView.findViewById(R.id.stardardRatingbar);
                h.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
                convertView.setTag(h);
            }
            RenovationStardard mRenovationStardard = mStardardsList.get(position);
            h.titleTv.setText(mRenovationStardard.standarName);
            h.nameTv.setText(mRenovationStardard.standarCompName);

            // A rebate of zero or less hides the rebate text; otherwise it shows as an approximate
            // percentage, so "3.5" gives "返利：约3.5%". A null or non-numeric rebateInfo makes
            // parseFloat throw.
            Float fanli = Float.parseFloat(mRenovationStardard.rebateInfo);
            if (fanli <= 0) {
                h.fanliTv.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches, because a recycled row keeps whatever state
                // it had before.
                h.fanliTv.setVisibility(View.VISIBLE);
                h.fanliTv.setText("返利：约" + mRenovationStardard.rebateInfo + "%");
            }
            // The overall level is parsed the same way and sets the star rating.
            h.ratingBar.setRating(Float.parseFloat(mRenovationStardard.totaLevel));

            return convertView;
        }
    }

    private static class InnerViewHolder {
        TextView titleTv;
        TextView nameTv;
        TextView fanliTv;
        RatingBar ratingBar;
        ImageView stateImg;
    }

    /**
     * 重置默认参数
     */
    public void resetParamsToDefault() {
        // Resets only the paging values; the list contents and isPullToRefresh are left unchanged.
        pageSize = 10;
        offSet = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning to the screen, the next delivered data replaces the list instead of
        // extending it.
        isPullToRefresh = true;
    }

    // 按字符串倒序比较
    class MyComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            String s1 = (String) arg0;
            String s2 = (String) arg1;
            return s2.compareTo(s1);
        }
    }

}
