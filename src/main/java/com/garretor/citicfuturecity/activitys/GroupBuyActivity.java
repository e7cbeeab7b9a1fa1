/*
 * Shows a paged list of group-buy goods. Each row has up to two price tiers, the amount already
 * grouped and a live countdown to the sale's opening or closing. getGroupBuyGoods sends the paging
 * parameters through CallServices. successCallBack appends the returned page to datalist, adopts
 * the server-time offset and notifies the adapter, and onRefreshLoadComplete then moves offSet
 * forward for the next load. Pull-to-refresh resets the paging fields and clears the list on the
 * next success, while load-more keeps appending. getView binds rows and requeues a one-second tick
 * whose handler redraws the countdown on the last-bound holder; onStop halts that loop and
 * onRestart resumes it.
 */
package com.garretor.citicfuturecity.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.GroupBuyVos;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.TimeDiff;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购
 */

public class GroupBuyActivity extends BaseActivity {
    /**
     * Backs the adapter: MyInnerAdapter keeps this same list object, so clears and additions made
     * in successCallBack show up after notifyDataSetChanged.
     */
    private List<Goods> datalist;
    private MyInnerAdapter adapter;
    private PtrFrameLayout mPtrFrameLayout;
    LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Carries an empty header view added in initView, so every list position is one more than the
     * matching index in datalist.
     */
    ListView xianShiGoods;
    /**
     * Paging data from the last successful response; while it is null, hasMoreData reports false.
     */
    Page page;

    /**
     * Sent as the "pagesize" parameter; onRefreshLoadComplete steps offSet by a fixed 10, which
     * matches this value.
     */
    private String pageSize = "10";
    /**
     * One-based record offset of the next request: 1, then 11, 21 and so on.
     */
    private int offSet = 1;//默认为1
    /**
     * 团购类型
     */
    String type;
    private long startMillis;
    /**
     * Device clock minus diffTime, recomputed on each bind and each tick.
     */
    private long cTime;
    private long endMillis;
    /**
     * Offset between the device clock and server time, read from mTimeDiff after a response
     * carries serverTime; zero until then.
     */
    private long diffTime;
    private String startTiem;
    private String endTiem;
    /**
     * Assigned in initTitleView and dereferenced in event(), so initTitleView must run first.
     */
    private EditText etSearch;
    CloudLifeApp myApp;
    TimeDiff mTimeDiff;
    /**
     * serverTime of the first goods in datalist, handed to mTimeDiff.
     */
    private String serverTime;
    /**
     * 展示图片的DisplayImageOptions
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xianshi_goods);
        xianShiGoods = (ListView) findViewById(R.id.load_more_list_view);
        myApp = (CloudLifeApp) getApplicationContext();
        datalist = new ArrayList<>();
        type = getIntent().getStringExtra("type");
        // df must exist before any row binds, because getView parses every row's dates with it.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTimeDiff = new TimeDiff();
        // Drops any queued countdown tick before the first load.
        handler.removeMessages(9999);
        // The first page is requested with alert set to true; refresh and load-more later pass
        // false.
        getGroupBuyGoods(true);
        // Order matters: initTitleView assigns etSearch and initView assigns mPtrFrameLayout and
        // loadMoreListViewContainer, and event() dereferences all three.
        initTitleView();
        initView();
        event();
    }

    /**
     * Milliseconds left until the next boundary, shared by getView and the tick; when a row is
     * past its end, this keeps its previous value.
     */
    private long currentDiff = 0;

    /**
     * 初始化View
     */
    private void initView() {
        // A zero-height header occupies list position 0, which is why the item click handler
        // subtracts 1.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new ListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        xianShiGoods.addHeaderView(headerMarginView);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header showing for at least one second, even when the response is
        // faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // Puts the library's default loading footer under the list.
        loadMoreListViewContainer.useDefaultFooter();
        adapter = new MyInnerAdapter(datalist);
        xianShiGoods.setAdapter(adapter);
    }

    private void event() {
        etSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupBuyActivity.this, GoodsSerchAllActivity.class);
                // The searchType extra tells the search screen which list it was opened from.
                i.putExtra("searchType", "XianShiActivity");
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        xianShiGoods.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stops the countdown before leaving; onRestart queues it again.
                handler.removeMessages(9999);
                Intent intent = new Intent(GroupBuyActivity.this,
                        GroupBuyDetailsActivity.class);
                // position - 1 skips the header view, so position 1 maps to datalist index 0.
                intent.putExtra("goodsId", datalist.get(position - 1).productNo);
                intent.putExtra("goodsName", datalist.get(position - 1).productName);
                startActivity(intent);
            }
        });
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                handler.removeMessages(9999);
            }
        });
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks this load as a refresh, so successCallBack clears datalist before adding
                // the first page again.
                isPullToRefresh = true;
                // Reset before the request, so it goes out with offset 1.
                resetParamsToDefault();
                getGroupBuyGoods(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A pull only starts when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        xianShiGoods, header);
            }
        });
        loadMoreListViewContainer
                .setLoadMoreHandler(new LoadMoreHandler() {

                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // Load-more appends; offSet was already moved forward by
                        // onRefreshLoadComplete after the previous page.
                        isPullToRefresh = false;
                        getGroupBuyGoods(false);
                    }
                });
    }

    /**
     * Read by successCallBack to decide between replacing and appending the list.
     */
    private boolean isPullToRefresh;

    /**
     * 重置所有参数为默认值
     */
    private void resetParamsToDefault() {
        // Restores the first-load values (offset 1, page counter 2), so the next completion again
        // computes offset 11.
        pageSize = "10";
        offSet = 1;
        currage = 2;
    }

    @SuppressWarnings("static-access")
    public void getGroupBuyGoods(boolean alert) {
        // paramsMap is a shared field, so it is cleared to keep parameters from an earlier call
        // out of this request.
        paramsMap.clear();
        paramsMap.put("pagesize", pageSize);
        paramsMap.put("offset", offSet + "");
        paramsMap.put("productTag", "3");
        // The stored user id, or an empty string when none is saved.
        paramsMap.put("userId",
                PreferencesUtils.getString(this, "userId", ""));
        try {
            // The alert flag and the loading text are passed straight through to CallServices,
            // together with the base class's handler.
            CallServices.getGoodsXianshi(this, paramsMap, baseHanlder, alert,
                    "加载中...");
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        // rightBtn is hidden; rightBtnOne serves as the cart button instead.
        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setImageResource(R.drawable.actionbar_cart);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setVisibility(View.VISIBLE);
        rightBtnOne.setImageResource(R.drawable.actionbar_cart);
        rightBtnOne.setVisibility(View.VISIBLE);
        rightBtnOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event before the cart screen opens.
                MobclickAgent.onEvent(GroupBuyActivity.this, "yhzx002");
                Intent i = new Intent(getBaseContext(),
                        ShoppingCartActivity.class);
                startActivity(i);
                overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Scratch fields for the countdown breakdown, overwritten by every bind and tick; hours is
     * what remains after whole days, and hours1 counts total hours including days.
     */
    long days, hours, minutes, seconds, hours1;
    /**
     * Reused request parameter map, cleared at the start of each getGroupBuyGoods call.
     */
    Map<String, Object> paramsMap = new HashMap<>();
    /**
     * Holder of the most recently bound row. The tick writes its countdown text only to this
     * holder, and onRestart resumes the tick only once it is non-null.
     */
    InnerViewHolder holder = null;
    /**
     * Page counter behind the next offset, (currage - 1) * 10 + 1; it starts at 2, so the first
     * completion gives 11.
     */
    int currage = 2;


    /**
     * Pads a time part to two digits: 5 gives "05", 12 gives "12", and any negative value gives
     * "00".
     */
    private String convert(long l) {
        String temp;
        if (l < 0) {
            temp = "00";
        } else if (l < 10) {
            temp = "0" + l;
        } else {
            temp = "" + l;
        }
        return temp;
    }

    /**
     * Created in onCreate with the pattern yyyy-MM-dd HH:mm:ss.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat df;

    /**
     * Ticks once a second to redraw the countdown. cTime is the device clock corrected by diffTime
     * toward server time. startMillis and endMillis are the start and end instants last parsed in getView.
     * Before the start it counts down to opening; between start and end it counts down to closing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9999:
                    // Subtracting diffTime moves the device time toward the server clock before it
                    // is compared with the sale window.
                    cTime = System.currentTimeMillis() - diffTime;
                    if (cTime < startMillis) {
                        holder.daojishiTv.setVisibility(View.VISIBLE);
                        holder.daojishitipTv.setVisibility(View.VISIBLE);
                        holder.daojishitipTv.setText("离开抢:");
                        currentDiff = startMillis - cTime;
                    } else if (startMillis <= cTime && cTime < endMillis) {
                        currentDiff = endMillis - cTime;
                        holder.daojishiTv.setVisibility(View.VISIBLE);
                        holder.daojishitipTv.setVisibility(View.VISIBLE);
                        holder.daojishitipTv.setText("离结束:");
                    } else {
                        // After the end only the countdown text is hidden; currentDiff keeps its
                        // last value and is still formatted below.
                        holder.daojishiTv.setVisibility(View.GONE);
                    }
                    // Example: a currentDiff of 90061000 ms is 1 day (86400000) with 3661000 left,
                    // which gives hours 1, minutes 1 and seconds 1, shown as "1天01:01:01".
                    days = currentDiff / (1000 * 60 * 60 * 24);
                    hours = (currentDiff - days * (1000 * 60 * 60 * 24))
                            / (1000 * 60 * 60);
                    hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
                            / (1000 * 60 * 60) + days * 24;
                    minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
                            * (1000 * 60 * 60))
                            / (1000 * 60);
                    seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
                            * (1000 * 60 * 60) - minutes * (1000 * 60))
                            / 1000;
                    holder.daojishiTv
                            .setText(days
                                    + "天"
                                    + convert(hours)
                                    + ":"
                                    + convert(minutes)
                                    + ":" + convert(seconds));

                    // Rebinding every row makes getView run again, and getView re-parses each
                    // row's dates into startMillis and endMillis.
                    adapter.notifyDataSetChanged();
                    // Queues the next tick in one second; when the rebind runs getView, getView
                    // removes this message and queues its own, so ticks do not pile up.
                    handler.sendEmptyMessageDelayed(9999, 1000);
                    break;
            }
        }
    };

    /**
     * Adapter over the goods list; every bind reassigns the activity's holder field.
     */
    private class MyInnerAdapter extends BaseAdapter {
        private List<Goods> mGoodsList;

        public MyInnerAdapter(List<Goods> tempGoodsList) {
            super();
            // Stores the caller's list reference, so later changes to datalist are seen here.
            mGoodsList = tempGoodsList;
        }

        public void updateDatas(List<Goods> tempGoodsList) {
            // Only swaps the reference; the caller still has to call notifyDataSetChanged.
            this.mGoodsList = tempGoodsList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mGoodsList == null ? 0 : mGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d("devtag", "position" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it carries a holder tag; otherwise a new row is
            // inflated and its views are looked up once.
            if (null != convertView && convertView.getTag() != null) {
                holder = (InnerViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(
                        R.layout.groupbuy_item, null);
                holder = new InnerViewHolder();
                holder.goodsImg = (ImageView) convertView
                        .findViewById(R.id.groupbuy_goods_img);

                holder.titleTv = (TextView) convertView
                        .findViewById(R.id.groupbuy_goods_title);
                holder.bzjPriceTv1 = (TextView) convertView
                        .findViewById(R.id.groupbuy_bzj_price_tv1);
                holder.bzjPriceTv = (TextView) convertView
                        .findViewById(R.id.groupbuy_bzj_price_tv);
                holder.daojishiTv = (TextView) convertView
                        .findViewById(R.id.groupbuy_daojishi);
                holder.daojishitipTv = (TextView) convertView
                        .findViewById(R.id.groupbuy_daojishi_tip);
                holder.groupbuyNumTv = (TextView) convertView
                        .findViewById(R.id.groupbuy_num_tv);
                holder.groupbuyNum1Tv = (TextView) convertView
                        .findViewById(R.id.groupbuy_num1_tv);
                holder.groupbuyNum2Tv = (TextView) convertView
                        .findViewById(R.id.groupbuy_num2_tv);
                // The tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            }
            Goods mGoods = mGoodsList.get(position);
            List<GroupBuyVos> gList = mGoods.groupBuying;
            if (mGoodsList.size() > 0) {
                // The image URL is the base-URL string resource followed by productImg; options
                // supply the placeholder for loading, failure and an empty URI.
                ImageLoader.getInstance()
                        .displayImage(
                                getResources().getString(
                                        R.string.img_list_base_url) + mGoods.productImg,
                                holder.goodsImg, options);
            }
            holder.titleTv.setText(mGoods.productName);
            // The first and second group-buy tiers fill separate rows. A tier the goods lacks
            // is shown empty.
            if (gList != null && gList.size() >= 1) {
                holder.groupbuyNumTv.setText("起团量：" + gList.get(0).minAmount);
                // salePrice is divided by 100 before Util.convert formats it, so 1999 becomes
                // 19.99f.
                holder.bzjPriceTv.setText(Html
                        .fromHtml("团购价：<font color='#FF0000'>"
                                + Util.convert(gList.get(0).salePrice / 100f)
                                + "元</font>"));
            } else {
                // Cleared on purpose, because a recycled row would otherwise keep the previous
                // goods' tier text.
                holder.groupbuyNumTv.setText("");
                holder.bzjPriceTv.setText("");
            }
            if (gList != null && gList.size() >= 2) {
                holder.groupbuyNum1Tv.setText("起团量：" + gList.get(1).minAmount);
                holder.bzjPriceTv1.setText(Html
                        .fromHtml("团购价：<font color='#FF0000'>"
                                + Util.convert(gList.get(1).salePrice / 100f)
                                + "元</font>"));
            } else {
                holder.groupbuyNum1Tv.setText("");
                holder.bzjPriceTv1.setText("");
            }
            // An empty alreadyGroup shows as "0".
            holder.groupbuyNum2Tv.setText("已团量："
                    + (StringUtils.isEmpty(mGoods.alreadyGroup) ? "0"
                    : mGoods.alreadyGroup));
            // These date strings must match the "yyyy-MM-dd HH:mm:ss" pattern set on df in
            // onCreate. If parsing fails, startMillis, endMillis and currentDiff keep the values from the
            // previously bound row.
            startTiem = mGoods.groupValidDate.toString();
            endTiem = mGoods.groupInvalidDate.toString();
            try {
                // Corrected time is recomputed on each bind, so every row compares against the
                // current moment.
                cTime = System.currentTimeMillis() - diffTime;
                L.d("cTime:" + cTime);
                Date d1 = df.parse(startTiem);
                Date d2 = df.parse(endTiem);
                startMillis = d1.getTime();
                endMillis = d2.getTime();
                if (cTime < startMillis) {
                    holder.daojishiTv.setVisibility(View.VISIBLE);
                    holder.daojishitipTv.setVisibility(View.VISIBLE);
                    holder.daojishitipTv.setText("离开抢:");
                    currentDiff = startMillis - cTime;

                } else if (startMillis < cTime && cTime < endMillis) {
                    currentDiff = endMillis - cTime;
                    holder.daojishiTv.setVisibility(View.VISIBLE);
                    holder.daojishitipTv.setVisibility(View.VISIBLE);
                    holder.daojishitipTv.setText("离结束:");
                } else {
                    // Outside both windows the countdown and its label are both hidden; because
                    // the second test is strict, a row whose start equals cTime also lands here.
                    holder.daojishiTv.setVisibility(View.GONE);
                    holder.daojishitipTv.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Same breakdown as in the tick handler, computed even when the countdown is hidden.
            days = currentDiff / (1000 * 60 * 60 * 24);
            hours = (currentDiff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            hours1 = (currentDiff - days * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60) + days * 24;
            minutes = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            seconds = (currentDiff - days * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60))
                    / 1000;
            holder.daojishiTv.setText(days + "天" + convert(hours) + ":"
                    + convert(minutes) + ":" + convert(seconds));
            // Removing before queuing leaves one pending tick, however many rows bind in one pass.
            handler.removeMessages(9999);
            handler.sendEmptyMessageDelayed(9999, 1000);
            return convertView;
        }
    }

    /**
     * Caches one row's views and is stored as that row view's tag.
     */
    private static class InnerViewHolder {
        TextView titleTv;
        ImageView goodsImg;
        TextView bzjPriceTv;
        TextView daojishiTv, daojishitipTv;
        View goods_devider;
        TextView bzjPriceTv1;
        TextView groupbuyNumTv;
        TextView groupbuyNum1Tv;
        TextView groupbuyNum2Tv;
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // The response wraps a numeric status code string and a data payload.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            // Without a payload nothing in the list changes, but the dialog and the completion
            // below still run.
            if (mBaseData.data != null) {
                JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                switch (code) {
                    case 0:
                        // A refresh replaces the content; load-more appends to it.
                        if (isPullToRefresh) {
                            datalist.clear();
                        }
                        List<Goods> mlist = new ArrayList<>();
                        // The parsed page supplies totalRecord for hasMoreData.
                        page = JSON.parseObject(jb.getString("page"), Page.class);
                        List<Goods> pageDataList = JSON.parseArray(jb.getString("list"), Goods.class);
                        datalist.addAll(pageDataList);
                        // The first item's serverTime, when present, recalibrates diffTime for
                        // every countdown.
                        if (datalist.size() > 0 && datalist.get(0).serverTime != null) {
                            serverTime = datalist.get(0).serverTime;
                            mTimeDiff.setServerTime(serverTime);
                            diffTime = mTimeDiff.diffTime;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        // A non-zero code shows the server's desc text.
                        ToastUtils.show(this, mBaseData.desc);
                        break;
                }
            }
        }
        // Runs on every success path, including non-zero codes and a missing payload, so the
        // spinner and the footer are always released.
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }

    private void onRefreshLoadComplete() {
        mPtrFrameLayout.refreshComplete();
        // hasMoreData is evaluated with the offset the finished request used.
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
        if (hasMoreData()) {
            // Trace: after the first load currage is 2, so offSet becomes 11; after the next load
            // it is 3, giving 21.
            offSet = (currage - 1) * 10 + 1;
        }
        // currage advances on every successful completion.
        currage++;
    }

    private boolean isEmptyData() {
        return datalist.size() < 0;
    }

    private boolean hasMoreData() {
        // Compares the offset of the last request with the server's totalRecord.
        if (page != null)
            return offSet < page.totalRecord;
        else
            return false;
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        // Failure still completes the refresh, so the spinner stops. Paging state is kept.
        mPtrFrameLayout.refreshComplete();
        // Uses the unchanged offSet, so the footer reflects the state before the failed load.
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics session for this screen.
        MobclickAgent.onPause(this);
        // Reports the screen's duration from getDuraion, narrowed to int.
        MobclickAgent.onEventValue(this, "shijian26", null, (int) getDuraion());
    }

    @SuppressWarnings("static-access")
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The cart badge is refreshed each time the screen comes to the front.
        refreshShoppingCartCount();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared first so a resumed tick is not doubled; it is resumed only after a row has been
        // bound, since the tick writes to holder.
        handler.removeMessages(9999);
        if (holder != null) {
            handler.sendEmptyMessageDelayed(9999, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown loop while the screen is not visible.
        handler.removeMessages(9999);
    }

    private ShoppingCartCountUtils sccu;

    public void refreshShoppingCartCount() {
        // A new utility is created on each call; its listener updates the badge.
        sccu = new ShoppingCartCountUtils(countChangeListener);
        // The inner-class handler has to be created through the sccu instance.
        ShoppingCartCountUtils.ShoppingCartCountHandler countHandler = sccu.new ShoppingCartCountHandler();
        sccu.getShoppingCart(getBaseContext(), countHandler, false);
    }

    private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {
        @Override
        public void onCountChangeListener(int count) {
            TextView tv = (TextView) findViewById(R.id.tv_shopping_cart_count);
            // A count of zero hides the badge; any other count is shown as its number.
            if (count == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(count + "");
            }
        }
    };
}
