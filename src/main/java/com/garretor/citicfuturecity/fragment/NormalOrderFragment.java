/*
 * Shows a paged list of orders with pull-to-refresh and load-more, drawing each row as either a
 * single-goods order or a cart order, and lets the user open or delete an order. Gestures do not
 * fetch data here: pull, load-more and delete-confirm each set a type (1, 2 or 3) on one shared
 * RefreshEvent and post it on the default EventBus. Rows come back through initData, which
 * replaces the list after a type-1 event and appends otherwise. The Page passed to setData is then
 * read by onRefreshLoadComplete to close the header, update the footer and advance offSet. The
 * adapter and the click listener read the same ordersList, and a zero-height list header shifts
 * every click position by one.
 */
package com.garretor.citicfuturecity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.OrderLittleDetailsActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartOrderDetailActivity;
import com.garretor.citicfuturecity.entity.Orders;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.RefreshEvent;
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
import java.util.List;

public class NormalOrderFragment extends BaseFragment {
    /**
     * Returned by getFragmentName.
     */
    private static final String TAG = "NormalOrderFragment";
    private Activity mActivity;
    public PtrFrameLayout mPtrFrameLayout;
    public LoadMoreListViewContainer loadMoreListViewContainer;
    private ListView mPullRefreshListView;
    /**
     * Backing list for the adapter and the click listener; the adapter holds this same instance,
     * so changes made here show after notifyDataSetChanged.
     */
    private List<Orders> ordersList = new ArrayList<Orders>();
    private TextView mMsgTv;
    /**
     * Either delete button sets this to "1" and sets mOrderIds[0] to its row's order id just
     * before the confirm dialog opens, so both describe that order when the type-3 event is
     * posted.
     */
    public String optType;
    private String mMsgName;
    public int pageSize = 10;
    /**
     * One-based index of the first record of the next page; in this class it is advanced by
     * onRefreshLoadComplete and set back to 1 by resetParamsToDefault.
     */
    public int offSet = 1;
    public String[] mOrderIds = new String[1];
    /**
     * The single event object used for every request; its eventType is overwritten before each
     * post (1 refresh, 2 load more, 3 delete), and initData reads the last value written to decide
     * between replacing and appending.
     */
    public RefreshEvent mRefreshEvent;
    /**
     * Paging info from the last setData call; while it is null, hasMoreData returns false.
     */
    private Page page;
    private MyInnerAdapter myInnerAdapter;
    /**
     * Every goods image shows the same placeholder while loading, for an empty URI and on failure,
     * is cached in memory and on disk, and is decoded with ImageScaleType.EXACTLY.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnFail(R.drawable.goods_default)
    .showImageForEmptyUri(R.drawable.goods_default)
    .showImageOnLoading(R.drawable.goods_default)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();
    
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Created before initViews and initEvents, so initData's null check passes from the start
        // and the handlers attached in initEvents have an object to write to; initViews must run
        // before initEvents, which attaches handlers to the views it finds.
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
     * 初始化视图组件信息
     */
    private void initViews(View view) {
        
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        mPullRefreshListView = (ListView) view.findViewById(R.id.load_more_list_view);
        
        //当列表为空的时候现实的数据
        TextView emptyView = new TextView(getActivity());
		// The empty view is added to the list view's parent because setEmptyView only toggles
		// visibility and the view must already be in the layout; it starts GONE and the ListView
		// shows it whenever the adapter count is 0.
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		emptyView.setText("该分类下无订单");
		emptyView.setGravity(Gravity.CENTER );
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mPullRefreshListView.getParent()).addView(emptyView);
		mPullRefreshListView.setEmptyView(emptyView);
        
        
        // 最小刷新时间
        mPtrFrameLayout.setLoadingMinTime(1000);
        // listview设置 header margin 值
        View headerMarginView = new View(getActivity());
        // this value means height
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 0));
        // This zero-height header occupies list position 0, so every order sits one position
        // later, which is why onItemClick subtracts 1; it is added before setAdapter because older
        // ListView versions refuse headers added after an adapter is set.
        mPullRefreshListView.addHeaderView(headerMarginView);
        
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // 设置默认 footer 视图
        loadMoreListViewContainer.useDefaultFooter();
        // The adapter receives ordersList itself, so initData and clearData change what it shows.
        myInnerAdapter = new MyInnerAdapter(ordersList);
        mPullRefreshListView.setAdapter(myInnerAdapter);
    }
    
    /**
     * Merges a page of results. After a type-1 event the list is cleared first, so a refresh
     * returning 10 orders leaves exactly those 10; after a type-2 event the 10 are appended,
     * giving for example 20. tempOrdersList must not be null, because addAll reads it. The adapter
     * update is skipped if the views have not been built yet.
     */
    public void initData(List<Orders> tempOrdersList) {
        if (mRefreshEvent != null && mRefreshEvent.eventType == 1) {
            clearData();
        }
        ordersList.addAll(tempOrdersList);
        
        if (myInnerAdapter != null) {
            myInnerAdapter.updateDatas(ordersList);
            myInnerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Points the adapter at ordersList again and redraws without changing the list contents.
     */
    private void initDisplay() {
        if (myInnerAdapter != null) {
            myInnerAdapter.updateDatas(ordersList);
            myInnerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 初始化事件
     */
    private void initEvents() {
        
        // 下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            // Refresh may start only when the list is scrolled to its top, so a downward drag
            // inside a scrolled list scrolls it instead of refreshing.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullRefreshListView, header);
            }
            
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// Type 1 marks a refresh, so the next initData clears the old rows before adding
            	// new ones.
            	mRefreshEvent.eventType = 1;
                //请求更新数据
            	EventBus.getDefault().post(mRefreshEvent);
            }
        });
        
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            	// Type 2 marks a next-page load, so the next initData appends to the rows already
            	// held.
            	mRefreshEvent.eventType = 2;
            	EventBus.getDefault().post(mRefreshEvent);
            }
        });
        
        mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
        
    }
    
    @Override
    public String getFragmentName() {
        return TAG;
    }
    
    /**
     * Supplies two row layouts, chosen per order by cartType, and reuses rows through view holders
     * stored as view tags.
     */
    private class MyInnerAdapter extends BaseAdapter {
        private List<Orders> mOrdersList;
        // 正常订单
        private static final int TYPE_NORMAL = 0;
        // 购物车订单
        private static final int TYPE_CART = 1;
        // 总数量
        private static final int TYPE_COUNT = TYPE_CART + 1;
        /**
         * Type of the row being built, written at the start of each getView call.
         */
        private int currentType;
        
        public MyInnerAdapter(List<Orders> tempOrdersList) {
            this.mOrdersList = tempOrdersList;
        }
        
        /**
         * Replaces only the list reference; the caller must call notifyDataSetChanged for the
         * ListView to redraw.
         */
        public void updateDatas(List<Orders> tempOrdersList) {
            mOrdersList = tempOrdersList;
        }
        
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mOrdersList == null ? 0 : mOrdersList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mOrdersList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }
        
        /**
         * cartType "1" selects the cart layout; "0", null and any other value all give the normal
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            //购物车
            return "1".equals(mOrdersList.get(position).cartType) ? TYPE_CART
                : "0".equals(mOrdersList.get(position).cartType) ? TYPE_NORMAL : TYPE_NORMAL;
        }
        
        /**
         * With two types the ListView keeps a separate recycle pool per layout, so a convertView
         * handed to getView was built for the same type and its tag casts to the matching holder.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            currentType = getItemViewType(position);
            if (currentType == TYPE_CART) {
                CartOrderHolder cartHolder;
                // A fresh row looks up its child views once and keeps them in a holder tag; a
                // recycled row reuses that holder.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.listview_item_orders_cart, null);
                    cartHolder = new CartOrderHolder();
                    cartHolder.goodsImg0 = (ImageView) convertView.findViewById(R.id.order_goods_img0);
                    cartHolder.goodsImg1 = (ImageView) convertView.findViewById(R.id.order_goods_img1);
                    cartHolder.goodsImg2 = (ImageView) convertView.findViewById(R.id.order_goods_img2);
                    cartHolder.goodsNameTv = (TextView) convertView.findViewById(R.id.order_goods_title);
                    cartHolder.orderNumTv = (TextView) convertView.findViewById(R.id.order_goods_total_num_tv);
                    cartHolder.goodsNumTv = (TextView) convertView.findViewById(R.id.order_goods_num_tv);
                    cartHolder.orderStatusTv = (TextView) convertView.findViewById(R.id.order_goods_status_tv);
                    cartHolder.transMoneyTv = (TextView) convertView.findViewById(R.id.order_goods_total_price_tv);
                    cartHolder.transDateTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                    cartHolder.orderNoTv = (TextView) convertView.findViewById(R.id.order_no_tv);
                    cartHolder.goodsArrowTv = (TextView) convertView.findViewById(R.id.order_goods_arrow);
                    cartHolder.deleteImgBtn = (ImageButton) convertView.findViewById(R.id.deleteImgBtn);
                    cartHolder.goodDetailLayout = (LinearLayout) convertView.findViewById(R.id.goodDetailLayout);
                    convertView.setTag(cartHolder);
                } else {
                    cartHolder = (CartOrderHolder) convertView.getTag();
                }
                
                final Orders mOrders = mOrdersList.get(position);
                // Cart rows take their label from the order status: codes 0, 1 and 7 share one
                // label, 2 and 11 each have their own, and any other number blanks it. An empty
                // status skips the switch.
                String orderStatusStr = mOrders.orderStatus;
                if (!StringUtils.isEmpty(orderStatusStr)) {
                    int orderStatus = Integer.parseInt(orderStatusStr);
                    switch (orderStatus) {
                        case 0:
                            cartHolder.orderStatusTv.setText("待付款");
                            break;
                        case 1:
                            cartHolder.orderStatusTv.setText("待付款");
                            break;
                        case 2:
                            cartHolder.orderStatusTv.setText("查看详情");
                            break;
                        case 7:
                            cartHolder.orderStatusTv.setText("待付款");
                            break;
                        case 11:
                            cartHolder.orderStatusTv.setText("订单取消");
                            break;
                        default:
                            cartHolder.orderStatusTv.setText("");
                            break;
                    }
                }
                // The next four checks build the thumbnail strip from the goods count, and each
                // later check overrides what the earlier ones set, so their order matters. With 1
                // item only the first image shows, beside the name and total price. With 2 items
                // the second image appears, the name panel hides and the third image keeps its
                // space while invisible. With 3 all images show, and with more than 3 the arrow
                // also shows.
                if (mOrdersList.size() > 0 && mOrdersList.get(position).goodsList.size() >= 1) {
                    ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url) + mOrders.goodsList.get(0).goodsImg + "?w=200&c=150",
                    cartHolder.goodsImg0, options);
                    cartHolder.goodsImg1.setVisibility(View.GONE);
                    cartHolder.goodsImg2.setVisibility(View.GONE);
                    cartHolder.goodsArrowTv.setVisibility(View.GONE);
                    cartHolder.goodDetailLayout.setVisibility(View.VISIBLE);
                    cartHolder.goodsNameTv.setText(mOrders.goodsList.get(0).productName);
                    // transMoney is divided by 100 before formatting, so a value of "1250" reaches
                    // Util.convert as 12.5.
                    cartHolder.transMoneyTv.setText("总价 "
                                                    + Util.convert(Float.parseFloat(mOrders.transMoney) / 100f) + "元");
                }
                if (mOrdersList.size() > 0 && mOrdersList.get(position).goodsList.size() >= 2) {
                    cartHolder.goodsImg1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url) + mOrders.goodsList.get(1).goodsImg + "?w=200&c=150",
                    cartHolder.goodsImg1, options);
                    cartHolder.goodDetailLayout.setVisibility(View.GONE);
                    cartHolder.goodsImg2.setVisibility(View.INVISIBLE);
                    cartHolder.goodsArrowTv.setVisibility(View.INVISIBLE);
                }
                if (mOrdersList.size() > 0 && mOrdersList.get(position).goodsList.size() >= 3) {
                    cartHolder.goodsImg0.setVisibility(View.VISIBLE);
                    cartHolder.goodsImg1.setVisibility(View.VISIBLE);
                    cartHolder.goodsImg2.setVisibility(View.VISIBLE);
                    cartHolder.goodDetailLayout.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url) + mOrders.goodsList.get(2).goodsImg + "?w=200&c=150",
                    cartHolder.goodsImg2, options);
                }
                if (mOrdersList.size() > 0 && mOrdersList.get(position).goodsList.size() > 3) {
                    cartHolder.goodsArrowTv.setVisibility(View.VISIBLE);
                } else {
                    cartHolder.goodsArrowTv.setVisibility(View.GONE);
                }
                // The quantity shown is that of the first goods entry, even when the cart holds
                // several.
                cartHolder.goodsNumTv.setText("数量 : " + mOrders.goodsList.get(0).number);
                cartHolder.orderNumTv.setText("购物车共" + mOrders.goodsList.size() + "件商品");
                cartHolder.transDateTv.setText(mOrders.transDate);
                cartHolder.orderNoTv.setText("订单号 " + mOrders.orderNo);
                // A new listener is set on every bind, so a recycled row's button refers to the
                // order now shown and not to the one the row was first built for.
                cartHolder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOrderIds[0] = mOrders.orderId;
                        optType = "1";
                        showNoticeDialog();
                    }
                });
            } else if (currentType == TYPE_NORMAL) {
                NormalOrderHolder normalHolder;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.listview_item_orders_normal, null);
                    normalHolder = new NormalOrderHolder();
                    normalHolder.goodsNameTv = (TextView) convertView.findViewById(R.id.order_goods_title);
                    normalHolder.goodsImg = (ImageView) convertView.findViewById(R.id.order_goods_img);
                    normalHolder.orderGoodsStatusTv = (TextView) convertView.findViewById(R.id.order_goods_status_tv);
                    normalHolder.transMoneyTv = (TextView) convertView.findViewById(R.id.order_goods_total_price_tv);
                    normalHolder.goodsNumTv = (TextView) convertView.findViewById(R.id.order_goods_num_tv);
                    normalHolder.transDateTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                    normalHolder.orderNoTv = (TextView) convertView.findViewById(R.id.order_no_tv);
                    normalHolder.deleteImgBtn = (ImageButton) convertView
                        .findViewById(R.id.deleteImgBtn);
                    convertView.setTag(normalHolder);
                } else {
                    normalHolder = (NormalOrderHolder) convertView.getTag();
                }
                final Orders mOrders = mOrdersList.get(position);
                // Normal rows take their status from the first goods entry rather than from the
                // order: 0, 1 and 7 share a label, 2 to 5 share one, and 6, 8, 10, 11 and 14 each
                // have their own.
                String orderGoodsStatusStr = mOrders.goodsList.get(0).orderGoodsStatus;
                if (!StringUtils.isEmpty(orderGoodsStatusStr)) {
                    int orderGoodsStatus = Integer.parseInt(orderGoodsStatusStr);
                    switch (orderGoodsStatus) {
                        case 0:
                            normalHolder.orderGoodsStatusTv.setText("待付款");
                            break;
                        case 1:
                            normalHolder.orderGoodsStatusTv.setText("待付款");
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            normalHolder.orderGoodsStatusTv.setText("已付款");
                            break;
                        case 6:
                            normalHolder.orderGoodsStatusTv.setText("已完成");
                            break;
                        case 7:
                            normalHolder.orderGoodsStatusTv.setText("待付款");
                            break;
                        case 8:
                            normalHolder.orderGoodsStatusTv.setText("已评价");
                            break;
                        case 10:
                            normalHolder.orderGoodsStatusTv.setText("订单失效");
                            break;
                        case 11:
                            normalHolder.orderGoodsStatusTv.setText("订单取消");
                            break;
                        case 14:
                            normalHolder.orderGoodsStatusTv.setText("商家已确认");
                            break;
                        default:
                            normalHolder.orderGoodsStatusTv.setText("");
                            break;
                    }
                    // Runs only when the goods status was non-empty. Any refund status other than
                    // null or "0" replaces the switch's label through initStatus; for example,
                    // goods status 6 with refund status "8" shows the refund-success text instead
                    // of the completed text. Codes initStatus does not list give null, which
                    // clears the label.
                    if(mOrders.goodsList.get(0).refundStatus != null && !("0".equals(mOrders.goodsList.get(0).refundStatus))){
                        String refundStatusText = initStatus(Integer.parseInt(mOrders.goodsList.get(0).refundStatus));
                        normalHolder.orderGoodsStatusTv.setText(refundStatusText);
                    }
                }
                if (mOrdersList.size() > 0 && mOrdersList.get(position).goodsList.size() >= 1) {
                    ImageLoader.getInstance().displayImage(
                    getResources().getString(R.string.img_list_base_url) + mOrders.goodsList.get(0).goodsImg + "?w=200&n=150",
                    normalHolder.goodsImg, options);
                }
                normalHolder.goodsNumTv.setText("数量 : " + mOrders.goodsList.get(0).number);
                normalHolder.goodsNameTv.setText(mOrders.goodsList.get(0).productName);
                normalHolder.transMoneyTv.setText("总价 " + Util.convert(Float.parseFloat(mOrders.transMoney)/100f) + "元");
                normalHolder.transDateTv.setText(mOrders.transDate);
                normalHolder.orderNoTv.setText("订单号 " + mOrders.orderNo);
                normalHolder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOrderIds[0] = mOrders.orderId;
                        optType = "1";
                        showNoticeDialog();
                    }
                });
            }
            return convertView;
        }
        
    }
    
    /**
     * Opens the detail screen for the tapped order, chosen by cartType, and applies a slide
     * animation right after startActivity.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        
        public MyOnItemClickListener() {
            
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position - 1：列表带有一个 header
            String type = ordersList.get(position - 1).cartType;
            // "0" sends the order id and first goods image to the single-order detail screen; "1"
            // sends only the order id to the cart detail screen; any other value, null included,
            // uses the single-order screen and also passes the first goods' productId as goodsId.
            if ("0".equals(type)) {
                Intent intent = new Intent(getActivity(), OrderLittleDetailsActivity.class);
                intent.putExtra("orderId", ordersList.get(position - 1).orderId);
                intent.putExtra("goodsImg", ordersList.get(position - 1).goodsList.get(0).goodsImg);
                startActivity(intent);
                // Called after startActivity so the new screen slides in from the right while this
                // one slides out to the left.
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else if ("1".equals(type)) {
                Intent intent = new Intent(getActivity(), ShoppingCartOrderDetailActivity.class);
                intent.putExtra("orderId", ordersList.get(position - 1).orderId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Intent intent = new Intent(getActivity(), OrderLittleDetailsActivity.class);
                intent.putExtra("orderId", ordersList.get(position - 1).orderId);
                intent.putExtra("goodsImg", ordersList.get(position - 1).goodsList.get(0).goodsImg);
                intent.putExtra("goodsId", ordersList.get(position - 1).goodsList.get(0).productId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }
    
    /**
     * Caches a normal row's child views so getView skips repeated findViewById lookups.
     */
    class NormalOrderHolder {
        TextView goodsNameTv, transMoneyTv, transDateTv, orderNoTv, orderGoodsStatusTv, goodsNumTv;
        ImageView goodsImg;
        ImageButton deleteImgBtn;
    }
    
    /**
     * Caches a cart row's child views, including all three thumbnails and the name panel that
     * getView shows or hides by goods count.
     */
    class CartOrderHolder {
        TextView goodsNameTv, orderNumTv, transMoneyTv, transDateTv, orderNoTv, goodsArrowTv,
        orderStatusTv, goodsNumTv;
        ImageView goodsImg0, goodsImg1, goodsImg2;
        ImageButton deleteImgBtn;
        LinearLayout goodDetailLayout;
    }
    
    /**
     * Maps a refund status code to its label: 1, 2, 4, 6 and 7 give in-progress, 3, 5 and 9 give
     * failed, and 8 gives succeeded; any other code returns null.
     */
    private String initStatus(int status){
    	String statusStr = null;
    	switch (status) {
    	case 1:
        case 2:
        case 4:
        case 6:
        case 7:
        	statusStr = "退款中";
        	break;
        case 3 :
        case 5 :
        case 9 :
        	statusStr = "退款失败";
        	break; 	
        case 8 :
        	statusStr = "退款成功";
        	break ;
        default:
            break;
    	}	
    	return statusStr;
    }  

    /**
     * 显示提示信息的Dialog
     */
    private void showNoticeDialog() {
        // 构造对话框
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("订单删除");
        builder.setMessage("确认删除订单吗？");
        // Confirming dismisses the dialog and then posts the shared event as type 3; the order
        // concerned is the one whose id the delete button just put in mOrderIds[0].
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mRefreshEvent.eventType = 3;
                EventBus.getDefault().post(mRefreshEvent);
            }
        });
        // Cancel only dismisses; no event is posted and eventType keeps its previous value.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog noticeDialog = builder.create();
        // A touch outside the dialog does not close it.
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }
    
    //------------刷新完成之后判断--------------------------------
    /***
     * 设置当前加载的数据管理对象
     * 
     * @param page
     */
    public void setData(Page page) {
        // Call this before onRefreshLoadComplete so the footer and offSet see the new totals;
        // without a Page, hasMoreData stays false.
        this.page = page;
    }
    
    /**
     * Call this after initData and setData, since it reads both the list size and the Page.
     */
    public void onRefreshLoadComplete() {
        try {
            mPtrFrameLayout.refreshComplete();
            // The refresh header is closed first, then the footer is told whether more pages
            // exist, and only then is the offset advanced for the next load.
            loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
            if (hasMoreData()) {
                // Works out the first record after the rows held: 11 after a first page of 10,
                // then 21. This only advances while hasMoreData() is true.
                offSet = ordersList.size() + 1;
            }
        } catch (Exception e) {
        }
    }
    
    private boolean isEmptyData() {
        return !(ordersList.size() >= 0);
    }
    
    /**
     * More data exists while offSet is below page.totalRecord; with 25 records, offSet 21 gives
     * true and offSet 26 gives false.
     */
    private boolean hasMoreData() {
        return page != null && offSet < page.totalRecord;
    }
    
    /**
     * 将加在数据设置到初始安装化值
     */
    public void resetParamsToDefault() {
        // These restore the first-page state, offSet 1, so the next onRefreshLoadComplete
        // computes offSet 11 for page two. The event type is set back to 1
        // so the next data that arrives replaces the list.
        offSet = 1;
        // The null check covers calls made before onCreateView has created the event.
        if(mRefreshEvent != null){
        mRefreshEvent.eventType = 1;
        }
    }
    
    /**
     * 清空当前的集合数据
     */
    public void clearData() {
        // Clears in place, so the adapter, which holds this same list, reports zero rows after its
        // next notifyDataSetChanged and the empty view appears.
        if (ordersList != null) {
            ordersList.clear();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
}
