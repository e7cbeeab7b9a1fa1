/*
 * Shows group-buy orders in a pull-to-refresh, load-more list, grouped into one row per day, with
 * each row holding a nested ListView of that day's orders. Pulling down, scrolling to the end and
 * confirming a delete each set eventType on one shared RefreshEvent and post it to the default
 * EventBus. Loaded data comes back through setData(page), initData(list) and
 * onRefreshLoadComplete(). initData rebuilds the day groups from the whole accumulated order list,
 * and onRefreshLoadComplete advances offSet from the page's totalRecord. Tapping an order opens
 * GroupBuyOrderDetailsActivity with its order id, product id and image.
 */
package com.garretor.citicfuturecity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.GroupBuyOrderDetailsActivity;
import com.garretor.citicfuturecity.entity.GroupData;
import com.garretor.citicfuturecity.entity.Orders;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
import com.garretor.citicfuturecity.utils.DateUtil;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.List;
import java.util.TreeSet;

/**
 * 团购订单列表视图层业务实现类
 */
public class GroupBuyOrderFragment extends BaseFragment{

    private Activity mActivity;
    private TextView mMsgTv;
    private MyOutterAdapter mMyOutterAdapter;
    private String mMsgName;
    public PtrFrameLayout mPtrFrameLayout;
    private ListView mPullRefreshListView;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * A single instance is created in onCreateView and reused for every action, so its eventType
     * always holds the last requested action; initData reads it to decide whether to replace or
     * append.
     */
    public RefreshEvent mRefreshEvent;
    private static final String TAG = "GroupBuyOrderFragment";
    private Page page;

    /**
     * Shows goods_default while loading, for an empty URI and on failure, and caches decoded
     * images in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnFail(R.drawable.goods_default)
    .showImageForEmptyUri(R.drawable.goods_default)
    .showImageOnLoading(R.drawable.goods_default)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
    
    /**
     * Every order received since the last refresh, across all pages; the day groups are derived
     * from it.
     */
    private List<Orders> ordersList = new ArrayList<Orders>();
    
    private MyInnerAdapter myInnerAdapter;
    
    public int pageSize = 10;
    /**
     * One-based record offset of the next page request: reset to 1 by resetParamsToDefault and
     * advanced in onRefreshLoadComplete.
     */
    public int offSet = 1;
    
    /**
     * Holds each distinct day string once; MyComparator makes it iterate in descending string
     * order, which fixes the order of the groups.
     */
    private TreeSet mTimeSet = new TreeSet(new MyComparator());
    private List<GroupData> mGroupList = new ArrayList<GroupData>();
    /**
     * Single slot filled with the order id just before the delete dialog is shown, together with
     * optType, so they are set when the eventType 3 event is posted.
     */
    public String[] mOrderIds = new String[1];
    public String optType;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Created before initEvents because the refresh, load-more and delete handlers all write
        // into this instance.
        this.mRefreshEvent = new RefreshEvent();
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
        
        // The empty view is added to the list's parent so it is part of the layout; setEmptyView
        // then swaps visibility between it and the list whenever the adapter has no rows.
        TextView  emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyView.setText("该分类下无订单");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)mPullRefreshListView.getParent()).addView(emptyView);
        mPullRefreshListView.setEmptyView(emptyView);
        
        // Keeps the refresh header visible for at least 1000 ms even if the data returns sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        
        //list顶部margin
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added before setAdapter, because older Android releases reject addHeaderView once an
        // adapter is set; the header has zero height.
        mPullRefreshListView.addHeaderView(headerMarginView);
        
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // Installs the library's default footer, which loadMoreFinish later updates to show
        // loading or no-more-data.
        loadMoreListViewContainer.useDefaultFooter();
        mMyOutterAdapter = new MyOutterAdapter();
        mPullRefreshListView.setAdapter(mMyOutterAdapter);
    }

    public void initData(List<Orders> tempOrdersList){
        // eventType 1 means pull-to-refresh or reset, so the old orders are dropped and the list
        // is replaced; any other type appends the new page to what is held.
        if(this.mRefreshEvent != null && this.mRefreshEvent.eventType == 1){
            clearData();
        }
        this.ordersList.addAll(tempOrdersList);
        // Groups are rebuilt from scratch over the full list each time, so an appended page can
        // add orders to a day group that already exists.
        mTimeSet.clear();
        mGroupList.clear();
        
        int i=0;
        String tempTime;
        for (Orders o : this.ordersList) {
            mTimeSet.add(DateUtil.getDay(o.transDate));
        }
        // Each day scans every order. Example: orders dated on days A, B, A give two day entries;
        // the A group gets the first and third orders in list order, the B group gets the second.
        Object[] timeArray = mTimeSet.toArray();
        for(i=0;i<timeArray.length;i++){
            GroupData gd = new GroupData();
            List<Orders>  nLists=new ArrayList<Orders>();
            for (Orders o : ordersList){
                tempTime = DateUtil.getDay(o.transDate);
                if(tempTime.equals(timeArray[i].toString())){
                    nLists.add(o);
                }
            }
            gd.time = timeArray[i].toString();
            gd.ordersList = nLists;
            mGroupList.add(gd);
        }
        // The adapter exists only after onCreateView; if data arrives earlier it is kept in
        // mGroupList and shown once the adapter is created and reads it.
        if (mMyOutterAdapter != null) {
            mMyOutterAdapter.notifyDataSetChanged();
        }
    }

    private void initEvents(){
        /*" 下拉刷新 "*/
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                    View header) {
                // Lets a refresh start only when the list itself is scrolled to the top, not the
                // content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the event as a refresh so the next initData clears the old orders.
                mRefreshEvent.eventType = 1;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });
        /*" 上拉加载 "*/
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // eventType 2 makes the next initData append rather than replace.
                mRefreshEvent.eventType = 2;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });
    }
    
    private void showNoticeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(GroupBuyOrderFragment.this.getActivity());
        builder.setTitle("订单删除");
        builder.setMessage("确认删除订单吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Posted only on confirmation; mOrderIds and optType were already set by the row's
                // delete button.
                mRefreshEvent.eventType = 3;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });
        builder.setNegativeButton("取消",
            new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                int which) {
                    dialog.dismiss();
                }
            });
        CustomDialog noticeDialog = builder.create();
        // Only the two buttons close the dialog, so an outside tap cannot dismiss it silently.
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private class MyOutterAdapter extends BaseAdapter{
        public MyOutterAdapter(){
        }

        @Override
        public int getCount() {
            // One row per day group, not per order.
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("matt", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OutterViewHolder h = null;
            // A recycled row is reused only when it carries a holder tag; otherwise a fresh row is
            // inflated and tagged.
            if(convertView != null && convertView.getTag() != null){
                h = (OutterViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.common_order_parent_item, null);
                h = new OutterViewHolder();
                h.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                h.innerListView = (ListView) convertView.findViewById(R.id.commonOrderListItem);
                convertView.setTag(h);
            }

            final GroupData gd = (GroupData) mGroupList.get(position);
            h.timeTv.setText(gd.time);

            // A new inner adapter is built for every bind, so a recycled row always shows the
            // orders of the group at this position; the field keeps only the most recently created
            // one.
            myInnerAdapter = new MyInnerAdapter(gd.ordersList);
            h.innerListView.setAdapter(myInnerAdapter);
            // The listener is replaced on each bind and captures this row's gd, so the inner click
            // position indexes into the right day's orders even after the row is recycled.
            h.innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent(getActivity(), GroupBuyOrderDetailsActivity.class);
                    intent.putExtra("orderId", gd.ordersList.get(position).orderId);
                    intent.putExtra("goodsId", gd.ordersList.get(position).productId);
                    intent.putExtra("goodsImg", gd.ordersList.get(position).goodsImg);
                    startActivity(intent);
                    // Applied after startActivity so the new screen slides in from the right.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            return convertView;
        }
    }

    private class MyInnerAdapter extends BaseAdapter{
        private List<Orders> mOrdersList;
        
        public MyInnerAdapter(List<Orders> ordersList){
            this.mOrdersList = ordersList;
        }
        
        public void updateDatas(List<Orders> ordersList){
            this.mOrdersList = ordersList;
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
            Log.d("matt", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // h is the fragment-level holder field; it is reassigned on every call before any use,
            // so each bind works on the holder of the row being bound.
            if(convertView != null && convertView.getTag() != null){
                h = (InnerViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_item_orders_groupbuy, null);
                h = new InnerViewHolder();
                h.goodsImg = (ImageView) convertView.findViewById(R.id.order_goods_img);
                h.typeFlagImg = (ImageView) convertView.findViewById(R.id.groupbuy_goods_flag_img);
                h.goodsNameTv = (TextView) convertView.findViewById(R.id.order_goods_title);
                h.orderStatusTv = (TextView) convertView.findViewById(R.id.order_goods_total_num_tv);
                h.orderGoodsStatusTv = (TextView) convertView.findViewById(R.id.order_goods_status_tv);
                h.goodsNumTv = (TextView) convertView.findViewById(R.id.order_goods_num_tv);
                h.transMoneyTv = (TextView) convertView.findViewById(R.id.order_goods_total_price_tv);
                h.transDateTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                h.xiaofeimaTv = (TextView) convertView.findViewById(R.id.xiaofeima_tv);
                h.deleteImgBtn = (ImageButton) convertView.findViewById(R.id.deleteImgBtn);
                convertView.setTag(h);
            }
            
            // The list this inner adapter was built with, namely one day group's orders.
            final Orders mOrders = (Orders) mOrdersList.get(position);
            h.orderStatusTv.setText("数量 : " + mOrders.number);
            // 3 团购, 4 拍卖
            if(mOrders.type.equals("3")){
                h.typeFlagImg.setBackgroundResource(R.drawable.tuan);
            }else if(mOrders.type.equals("4")){
                h.typeFlagImg.setBackgroundResource(R.drawable.pai);
            }
            String groupStatus = mOrders.groupStatus;
            if(!StringUtils.isEmpty(groupStatus)){
                // groupStatus must be a decimal integer string once non-empty; anything else makes
                // parseInt throw. Several codes share a label (0, 1 and 3 show awaiting payment;
                // 7, 8 and 9 show shipped), and codes outside 0 to 14 leave the text untouched.
                int orderGoodsStatus = Integer.parseInt(groupStatus);
                switch (orderGoodsStatus) {
                    case 0:
                        h.orderGoodsStatusTv.setText("待付款");
                        break;
                    case 1:
                        h.orderGoodsStatusTv.setText("待付款");
                        break;
                    case 2:
                        h.orderGoodsStatusTv.setText("已付款");
                        break;
                    case 3:
                        h.orderGoodsStatusTv.setText("待付款");
                        break;
                    case 4:
                        h.orderGoodsStatusTv.setText("订单失效");
                        break;
                    case 5:
                        h.orderGoodsStatusTv.setText("参团成功");
                        break;
                    case 6:
                        h.orderGoodsStatusTv.setText("参团失败");
                        break;
                    case 7:
                        h.orderGoodsStatusTv.setText("已发货");
                        break;
                    case 8:
                        h.orderGoodsStatusTv.setText("已发货");
                        break;
                    case 9:
                        h.orderGoodsStatusTv.setText("已发货");
                        break;
                    case 10:
                        h.orderGoodsStatusTv.setText("已完成");
                        break;
                    case 11:
                        h.orderGoodsStatusTv.setText("已评价");
                        break;
                    case 12:
                        h.orderGoodsStatusTv.setText("已删除");
                        break;
                    case 13:
                        h.orderGoodsStatusTv.setText("订单取消");
                        break;
                    case 14:
                        h.orderGoodsStatusTv.setText("商家已确认");
                        break;
                    default:
                        break;
                }
                
                // 有退款状态时以退款状态显示（参团失败除外）
                if(mOrders.refundStatus != null && !"0".equals(mOrders.refundStatus) && orderGoodsStatus != 6){
                    String refundStatusStr = initStatus(Integer.parseInt(mOrders.refundStatus));
                    h.orderGoodsStatusTv.setText(refundStatusStr);
                }
            }
            
            if(mOrdersList.size() > 0){
                // The URL is the base from the img_list_base_url string resource plus the order's
                // image path, with width and height query parameters appended.
                ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + mOrders.goodsImg + "?w=200&h=150", h.goodsImg, options);
            }
            h.goodsNameTv.setText(mOrders.productName);
            // Missing counts show as "0"; for example alreadyGroup "7" and an empty minAmount give
            // 已团量: 7 / 起团量: 0.
            h.goodsNumTv.setText("已团量: " + (StringUtils.isEmpty(mOrders.alreadyGroup) ? "0" : mOrders.alreadyGroup) + " / 起团量: " + (StringUtils.isEmpty(mOrders.minAmount) ? "0" : mOrders.minAmount));
            // transMoney is divided by 100 before formatting, e.g. "1999" becomes 19.99f passed to
            // Util.convert; a null or non-numeric value makes parseFloat throw.
            h.transMoneyTv.setText("团购价：" + Util.convert(Float.parseFloat(mOrders.transMoney)/100) + "元");
            // Reset on every bind so the captured mOrders is the order of the row being bound, not
            // the one the recycled view showed before.
            h.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrderIds[0] = mOrders.orderId;
                    optType = "1";
                    showNoticeDialog();
                }
            });
            return convertView;
        }
    }

    private static class OutterViewHolder {
        TextView timeTv;
        ListView innerListView;
    }

    /**
     * Field names mirror the inflated layout's ids; only some of them are written in getView.
     */
    private static class InnerViewHolder {
        ImageView goodsImg,typeFlagImg;
        TextView goodsNameTv,orderStatusTv,orderGoodsStatusTv,goodsNumTv,transMoneyTv,transDateTv,xiaofeimaTv;
        ImageButton deleteImgBtn;
    }
    InnerViewHolder h = null;
    
    /**
     * 退款状态码转换为显示文字
     */
    private String initStatus(int status) {
        // Codes 1, 2, 4, 6 and 7 map to refunding; 3, 5 and 9 to refund failed; 8 to refund
        // succeeded. Any other code returns null, which TextView.setText shows as empty text.
        String statusStr = null;
        switch (status) {
            case 1:
                statusStr = "退款中";
                break;
            case 2:
                statusStr = "退款中";
                break;
            case 3:
                statusStr = "退款失败";
                break;

            case 4:
                statusStr = "退款中";
                break;
            case 5:
                statusStr = "退款失败";
                break;
            case 6:
                statusStr = "退款中";
                break;
            case 7:
                statusStr = "退款中";
                break;
            case 8:
                statusStr = "退款成功";
                break;
            case 9:
                statusStr = "退款失败";

                break;

            default:
                break;
        }
        return statusStr;
    }
    
    public void onRefreshLoadComplete() {
        try {
            // 刷新数据完成
            mPtrFrameLayout.refreshComplete();
            // This reads hasMoreData before offSet changes, so the footer reflects the
            // page just loaded. The page from setData must be set before this call, or hasMoreData
            // is false and the footer shows no more data.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if (hasMoreData()) {
                // Offset is one-based: the first record after the rows held. With pageSize 10,
                // offSet becomes 11; the next call gives 21.
                offSet = ordersList.size() + 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The stored page's totalRecord is what hasMoreData compares offSet against.
     */
    public void setData(Page page){
        this.page = page;
    }
    
    private boolean isEmptyData() {
        return ordersList.size() < 0 ? true : false;
    }

    /**
     * Example with totalRecord 25 and pages of 10: offSet 1, 11 and 21 are below 25, so loading
     * continues; after the third page offSet becomes 26 and this returns false. A null page always
     * returns false.
     */
    private boolean hasMoreData() {
        return (page != null && offSet < page.totalRecord) ? true : false;
    }
    
    /**
     * Puts paging back to page one and marks the next data as a
     * refresh so initData replaces the list.
     */
    public void resetParamsToDefault() {
        // Does not clear the lists itself; the next initData does that because eventType is set to
        // 1.
        offSet = 1;
        if(mRefreshEvent != null){
            mRefreshEvent.eventType = 1;
        }
    }
    
    /**
     * Empties both lists but does not notify the adapter; initData rebuilds the groups and calls
     * notifyDataSetChanged after it. mTimeSet is left alone because initData clears it before each
     * rebuild.
     */
    public void clearData(){
        if(this.ordersList != null){
            this.ordersList.clear();
        }
        if(this.mGroupList != null){
            this.mGroupList.clear();
        }
    }

	/**
	 * Reverses natural String order so the TreeSet keeps the largest day string first, e.g. "b"
	 * sorts before "a". Elements are cast to String, so adding anything else to mTimeSet throws
	 * ClassCastException.
	 */
	class MyComparator implements Comparator {

	    @Override
	    public int compare(Object o1, Object o2) {
	        String s1  =   (String) o1;
	        String s2  =   (String) o2;
	        return s2.compareTo(s1); //降序
	    }
	}
}
