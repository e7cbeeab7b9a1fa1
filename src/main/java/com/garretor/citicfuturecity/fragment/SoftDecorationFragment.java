/*
 * Shows renovation standards as a flat pull-to-refresh list with a load-more footer. Each row
 * shows the name, the company, a rebate percentage and a star rating. A pull-down or a load-more
 * posts the shared RefreshEvent with eventType 1 or 2 and sets isPullToRefresh, which tells the
 * next initData whether to replace or append. onResume also sets that flag, so the first data
 * after returning to the fragment replaces the list. Tapping a row opens a details screen for that
 * standard, and onRefreshLoadComplete advances paging from the Page given to setData.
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
 * 软装
 */
public class SoftDecorationFragment extends BaseFragment {
    /**
     * Returned by getFragmentName; the string differs from the class name.
     */
    private static final String TAG ="OnlineRenovationStardardFragment" ;
    private Activity mActivity;
    private MyInnerAdapter myInnerAdapter;

    /**
     * Also the adapter's backing list, passed by reference, so in-place changes reach the list
     * view.
     */
    private List<RenovationStardard> stardardsList = new ArrayList<RenovationStardard>();
    public int pageSize = 10;
    public int offSet = 1;

    private Page page;
    /**
     * When true, the next initData clears the list before adding; when false, it appends.
     * Pull-down, load-more and onResume each set it.
     */
    public boolean isPullToRefresh = false;

    private ListView mPullRefreshListView;
    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Reused for every post, with eventType overwritten each time.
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
        // initViews must run before initEvents, because the handlers attach to the views it finds.
        View view = inflater.inflate(R.layout.fragment_renovation_list, container, false);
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
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // A zero-height header at position 0, added before setAdapter; it is why click positions
        // are offset by one.
        mPullRefreshListView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();

        // 注册listview的Adapter
        myInnerAdapter = new MyInnerAdapter(stardardsList);
        // The adapter shares stardardsList itself rather than a copy.
        mPullRefreshListView.setAdapter(myInnerAdapter);

    }

    /**
     * Example: holding 10 items, a load-more bringing 10 more leaves 20, while a pull-down
     * bringing 10 leaves 10. A null argument throws at addAll.
     */
    public void initData(List<RenovationStardard> tempOrdersList) {
        if(isPullToRefresh){
            stardardsList.clear();
        }
        stardardsList.addAll(tempOrdersList);

        if(myInnerAdapter!=null) {
            // Passes the same list the adapter already holds, then notifyDataSetChanged redraws
            // the rows.
            myInnerAdapter.updateDatas(stardardsList);
            myInnerAdapter.notifyDataSetChanged();
        }

    }

    private void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the ListView is scrolled to its top.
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

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 位置减一跳过顶部的空白header
                Intent intent = new Intent(getActivity(), RenovationStardardDetailsActivity.class);
                // The chosen standard goes under the key "renovationStardard"; this putExtra
                // overload needs RenovationStardard to be Serializable or Parcelable.
                intent.putExtra("renovationStardard", (RenovationStardard) stardardsList.get(i - 1));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }


    @Override
    public String getFragmentName() {
        return TAG;
    }

    public void setData(Page p){
        page = p;
    }
    /**
     * Advances paging only while more records remain. With the defaults, offSet becomes 11 and
     * then 21. Exceptions are swallowed.
     */
    public void onRefreshLoadComplete(){
        try {
            mPtrFrameLayout.refreshComplete();
            // Both flags are computed before offSet moves, so they reflect the request that just
            // finished.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if (hasMoreData()){
                // Example with totalRecord 15 and ten records per response: offSet goes from 1 to
                // 11, then to 16 once 15 items are held; at 16 the footer reports no more.
                offSet = stardardsList.size() + 1;
            }
        }catch (Exception e){

        }
    }
    private boolean isEmptyData(){
        return stardardsList.size()<0;
    }

    private boolean hasMoreData(){
       // True only after setData has supplied a Page whose totalRecord exceeds offSet.
       return page!=null && offSet < page.totalRecord;
    }

    public void resetParamsToDefault() {
        // Leaves isPullToRefresh unchanged; onResume and the refresh handler set it.
        pageSize = 10;
        offSet = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so the next initData replaces the list rather than appending to
        // it.
        isPullToRefresh = true;

    }

    /**
     * 为了满足格式要求而写的时间比较规则
     */
    class MyComparator implements Comparator {
        /**
         * Reverses String.compareTo, giving descending lexical order; a non-String argument makes
         * the cast throw ClassCastException.
         */
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            String p1 = (String) object1; // 强制转换
            String p2 = (String) object2;
            return p2.compareTo(p1);
        }
    }


    /**
     * listview的adapter
     */
    private class MyInnerAdapter extends BaseAdapter {

        private List<RenovationStardard> mStardardsList;
        public MyInnerAdapter(List<RenovationStardard> tempstardardsList) {
            mStardardsList = tempstardardsList;
        }

        public void updateDatas(List<RenovationStardard> tempstardardsList) {
            mStardardsList = tempstardardsList;
        }


        @Override
        public int getCount() {
            return mStardardsList == null ? 0 : mStardardsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStardardsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Logs each id lookup under the tag "adapter" and uses the position as the id.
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
                convertView = getActivity().getLayoutInflater().inflate(R.layout.renovation_stardard_item_listview, null);
                h = new InnerViewHolder();
                h.titleTv = (TextView) convertView.findViewById(R.id.stardardTitleTxt);
                h.nameTv = (TextView) convertView.findViewById(R.id.stardardNameTxt);
                h.fanliTv = (TextView) convertView.findViewById(R.id.stardardFanLiTxt);
                h.ratingBar = (RatingBar) convertView.findViewById(R.id.stardardRatingbar);
                h.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
                convertView.setTag(h);
            }
            RenovationStardard mRenovationStardard = (RenovationStardard)mStardardsList.get(position);

            h.titleTv.setText(mRenovationStardard.standarName);
            h.nameTv.setText(mRenovationStardard.standarCompName);
            // rebateInfo must be a numeric string; Float.parseFloat throws NumberFormatException
            // for other text and NullPointerException for null.
            Float fanli = Float.parseFloat(mRenovationStardard.rebateInfo);

            // Example: "0" or "-1" hides the rebate label, while "3.5" shows 返利：约3.5%, built from
            // the original string rather than the parsed value.
            if(fanli <= 0) {
                h.fanliTv.setVisibility(View.GONE);
            } else {
                h.fanliTv.setVisibility(View.VISIBLE);
                h.fanliTv.setText("返利："+"约"+mRenovationStardard.rebateInfo+"%");
            }

            // totaLevel is parsed the same way; for example "4.5" asks for four and a half stars,
            // rounded to the RatingBar's step size.
            h.ratingBar.setRating(Float.parseFloat(mRenovationStardard.totaLevel));

            return convertView;
        }
    }

    InnerViewHolder h = null;

    /**
     * Caches the views of one list row so that reused rows skip findViewById.
     */
    private static class InnerViewHolder{
        TextView titleTv;
        TextView nameTv;
        TextView fanliTv;
        RatingBar ratingBar;
        ImageView stateImg;

    }

}
