/*
 * Shows a paged list of activity broadcasts that supports pull-to-refresh and load-more, and opens
 * a detail screen when a row is tapped. Each request goes through getHuoDongBoBao, which picks the
 * offset from isPullToRefresh and the number of items already loaded. The JSON reply arrives in
 * successCallBack, which stores the page metadata and either replaces or extends dataList before
 * the adapter is told to redraw. onRefreshLoadComplete runs after every reply, success or failure,
 * to clear the refresh flag and reset the header and footer widgets.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.HuoDongBoBao;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动播报
 */
public class HuoDongBoBaoActivity extends BaseActivity {

    private ListView lv_content;

    private BaseAdapter adapter;

    /**
     * The single backing store for both the adapter and the item-click handler, so a list position
     * is always an index into this list.
     */
    private List<HuoDongBoBao> dataList = new ArrayList<HuoDongBoBao>();

    /**
     * Page metadata from the most recent successful reply. It is null until the first reply
     * arrives, and only its totalRecord is read here.
     */
    private Page page;

    private PtrFrameLayout mPtrFrameLayout;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    // 是否是下拉刷新
    private boolean isPullToRefresh = false;

    /**
     * Shows the goods_default drawable while loading, on failure and for an empty URI, and caches
     * images in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huodongbobao);
        initTitleView();
        initView();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("活动播报");
    }

    /**
     * Wires the back button, the list and its adapter, then sends the first page request before
     * attaching the pull-to-refresh and load-more handlers.
     */
    @SuppressWarnings("static-access")
    private void initView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_content = (ListView) findViewById(R.id.lv_content);
        adapter = new HuoDongAdapter();
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped item is passed whole as the "detail" serializable extra, which
                // HuoDongBoBaoDetailActivity reads back under the same key.
                HuoDongBoBao bao = dataList.get(position);
                Intent intent = new Intent(getBaseContext(),
                        HuoDongBoBaoDetailActivity.class);
                intent.putExtra("detail", bao);
                startActivity(intent);
            }
        });
        // First load: isPullToRefresh is false and dataList is empty, so the offset sent is "1".
        getHuoDongBoBao(false);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms, even when the reply comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // A pull only starts a refresh when lv_content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        lv_content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The flag is set before the request so the offset resets to "1", and the success
                // handler then clears dataList instead of appending to it.
                isPullToRefresh = true;
                getHuoDongBoBao(true);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for another page only while the server total is greater than the number of
                // items held. Otherwise the footer is told the list is not empty and there is
                // nothing more to load.
                if (page.totalRecord > dataList.size()) {
                    getHuoDongBoBao(true);
                } else {
                    loadMoreListViewContainer.loadMoreFinish(false, false);
                }
            }
        });
    }

    /**
     * 活动播报列表
     */
    private void getHuoDongBoBao(boolean alert) {
        // Offset is 1-based. After a refresh it is "1". Otherwise it is the loaded count plus one,
        // so with 20 items loaded the next request asks for offset "21" with pagesize "10".
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        if (isPullToRefresh) {
            paramsMap.put("offset", "1");
        } else {
            paramsMap.put("offset", "" + (dataList.size() + 1));
        }
        paramsMap.put("pagesize", "10");
        CallServices.getHuoDongBoBao(this, paramsMap, baseHanlder, alert,
                "加载中...");
    }

    /**
     * Binds each row to the dataList entry at the same position. Its count follows dataList, so
     * notifyDataSetChanged must be called after every change to that list.
     */
    class HuoDongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only a null convertView inflates a new
            // huodongbobao_item view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.huodongbobao_item, parent, false);
            }
            TextView tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            TextView tv_desc = (TextView) convertView
                    .findViewById(R.id.tv_desc);
            TextView tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            ImageView img = (ImageView) convertView
                    .findViewById(R.id.img);
            HuoDongBoBao huoDongBoBao = dataList.get(position);
            tv_title.setText(huoDongBoBao.title);
            tv_desc.setText(huoDongBoBao.desc);
            tv_time.setText(huoDongBoBao.createTimeStr);
            // The image URL is the img_list_base_url string, then the item's img, then a fixed
            // "?w=220&h=164" size query.
            ImageLoader.getInstance()
            .displayImage(
                    getResources().getString(
                            R.string.img_list_base_url)
                            + huoDongBoBao.img
                            + "?w=220&h=164", img,
                    options);
            return convertView;
        }
    }

    /**
     * Parses the outer BaseData. On code 0 for getHuoDongBoBao it reads "page" and "list" from the
     * inner data object. Any other code shows the server's desc as a toast. A null outer object or
     * null data skips the parsing, but the dialog and refresh cleanup below still run.
     */
    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            if (mBaseData.data != null) {
                JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                switch (code) {
                case 0:
                    if ("getHuoDongBoBao".equals(method)) {
                        page = JSON.parseObject(jb.getString("page"), Page.class);
                        List<HuoDongBoBao> pageDataList = new ArrayList<HuoDongBoBao>();
                        if (!StringUtils.isEmpty(jb.getString("list"))) {
                            pageDataList = JSON.parseArray(jb.getString("list"),
                                    HuoDongBoBao.class);
                            // Clearing happens only for a pull-to-refresh, so the fresh first page
                            // replaces the old rows. A load-more page is appended to the end.
                            if (isPullToRefresh) {
                                dataList.clear();
                            }
                            dataList.addAll(pageDataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty "list" leaves dataList unchanged and only shows the toast.
                            ToastUtils.show(this, "无更多数据");
                        }
                    }
                    break;
                default:
                    ToastUtils
                            .show(getBaseContext(), mBaseData.desc);
                    break;
                }
            }
        }
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        onRefreshLoadComplete();
    }

    /**
     * Resets the refresh flag so later requests use the appending offset again, then closes the
     * header and updates the footer from the current data.
     */
    private void onRefreshLoadComplete() {
        isPullToRefresh = false;
        mPtrFrameLayout.refreshComplete();
        loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
    }

    private boolean isEmptyData() {
        return dataList.size() == 0;
    }

    private boolean hasMoreData() {
        // True only when page is known, has a nonzero total, and more records exist than are
        // loaded. For example, with a totalRecord of 25 and 20 items loaded it returns true, and
        // at 25 loaded it returns false.
        return (page != null && page.totalRecord != 0 && dataList.size() < page.totalRecord) ? true
                : false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports time spent on this screen to the analytics service as an event value, cast to
        // int, taken from getDuraion.
        MobclickAgent.onEventValue(this, "shijian44", null,
                (int) getDuraion());
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }
}
