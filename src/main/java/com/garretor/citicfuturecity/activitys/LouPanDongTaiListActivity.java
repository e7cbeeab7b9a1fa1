/*
 * Shows a pageable list of property-news items fetched from the server for the "type" passed in
 * the launch Intent, and opens a detail screen for the tapped item. onCreate builds shared image
 * options and the views, then asks for the first page. Pull-to-refresh and the load-more footer
 * both call getLouPanDongTai, whose reply arrives in successCallBack or failCallBack. Both
 * callbacks end in onRefreshLoadComplete so the two widgets stop their spinners. isPullToRefresh
 * is the shared flag that makes a request start at offset 1 and replace dataList instead of
 * appending, and it is cleared after every reply.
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
import com.garretor.citicfuturecity.entity.LouPanDongTai;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 楼盘动态列表
 * 
 */
public class LouPanDongTaiListActivity extends BaseActivity {

	private ListView lv_content;
	/**
	 * Single backing store for HuoDongAdapter and the item-click handler; ListView positions index
	 * it directly because this list has no header view.
	 */
	private List<LouPanDongTai> dataList = new ArrayList<LouPanDongTai>();

	private BaseAdapter adapter;

	private PtrFrameLayout mPtrFrameLayout;

	private LoadMoreListViewContainer loadMoreListViewContainer;

	/**
	 * 是否被下拉
	 */
	private boolean isPullToRefresh = false;

	/**
	 * Paging info from the last successful reply; it stays null until the first one arrives, and
	 * hasMoreData treats that as no more data.
	 */
	private Page page;
	
	/**
	 * Category filter read from the launch Intent (default 0) and sent unchanged with every
	 * request.
	 */
	private int type=0;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongbobao);

		type = this.getIntent().getIntExtra("type", 0);
		// Built once and shared by every row, so all list images use the same placeholder image
		// and cache settings.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default) // 设置图片加载/解码过程中错误时候显示的图片
		.showImageForEmptyUri(R.drawable.goods_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnLoading(R.drawable.goods_default) // 设置图片在下载期间显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
		.build(); // 创建配置过得DisplayImageOption对象
		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("楼盘动态");
	}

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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getBaseContext(), LouPanDongTaiDetailActivity.class);
				// The whole entity is handed over as a Serializable extra; arg2 maps straight to
				// dataList because no header shifts positions.
				intent.putExtra("detail", (Serializable) dataList.get(arg2));
				startActivity(intent);
			}
		});
		// First load runs before the refresh and load-more widgets are wired; isPullToRefresh is
		// still false, so the offset is dataList.size()+1 = 1.
		getLouPanDongTai(false);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms even when the reply is faster.
		mPtrFrameLayout.setLoadingMinTime(1000);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when lv_content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Set before the request so getLouPanDongTai sends offset 1 and successCallBack
				// replaces the list rather than appending.
				isPullToRefresh = true;
				getLouPanDongTai(true);
			}
		});
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Compares the server's total row count with the rows already held: with
				// totalRecord 25, 20 rows loaded asks for more, and 25 rows just closes the
				// footer. page must already be set by an earlier reply.
				if (page.totalRecord > dataList.size()) {
					getLouPanDongTai(true);
				} else {
					loadMoreListViewContainer.loadMoreFinish(false, false);
				}
			}
		});
	}

	private void getLouPanDongTai(boolean alert) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("type", type + "");
		// Offsets are 1-based row positions, not page numbers: with 20 rows loaded, a load-more
		// asks for offset 21 with pagesize 10.
		if (isPullToRefresh) {
			paramsMap.put("offset", "1");
		} else {
			paramsMap.put("offset", (dataList.size() + 1) + "");
		}

		paramsMap.put("pagesize", "10");
		// The reply comes back through baseHanlder to successCallBack or failCallBack, tagged with
		// the method name getLouPanDongTai.
		CallServices.getLouPanDongTai(this, paramsMap, baseHanlder, alert, "加载中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = (BaseData) JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The server's code string is parsed as an int; 0 is success, and any other value
			// shows desc as a toast.
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				// A reply with null data skips both branches, including the error toast, but still
				// reaches the cleanup below.
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
					case 0:
						if ("getLouPanDongTai".equals(method)) {
							page = JSON.parseObject(jb.getString("page"), Page.class);
							List<LouPanDongTai> pageDataList = new ArrayList<LouPanDongTai>();
							// An empty or missing list means the offset was past the end; the
							// toast is shown and dataList is left as it was.
							if (!StringUtils.isEmpty(jb.getString("list"))) {
								pageDataList = JSON.parseArray(jb.getString("list"), LouPanDongTai.class);
								// Appends first; on a refresh the block below then clears and
								// re-adds, leaving only the fresh page.
								dataList.addAll(pageDataList);

								if (isPullToRefresh) {
									// 下拉刷新，必须clear，上拉加载更多不需要
									dataList.clear();
									dataList.addAll(pageDataList);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtils.show(LouPanDongTaiListActivity.this, "无更多数据");
							}
						}
						break;
					default:
						ToastUtils.show(getBaseContext(), mBaseData.desc);
						break;
				}
			}
		}
		// Runs for every parsed reply whatever the code, so the request's progress dialog is
		// closed.
		HttpRequests.stopProgressDialog();

		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);

		onRefreshLoadComplete();
	}

	/**
	 * 
	 * 数据加载、刷新完成
	 */
	private void onRefreshLoadComplete() {
		// Cleared first so the next load-more after a refresh appends again.
		isPullToRefresh = false;
		mPtrFrameLayout.refreshComplete();
		// Tells the footer whether the list is empty and whether another page exists, which
		// decides if it will fire onLoadMore again.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}

	private boolean isEmptyData() {
		return (dataList.size() == 0);
	}

	private boolean hasMoreData() {
		// 尚未取得分页信息时视为没有更多数据
		if (page != null && 0 != page.totalRecord) {
			// For example, with totalRecord 25, 20 rows returns true and 25 returns false; a
			// totalRecord of 0 also gives false.
			if (dataList.size() < page.totalRecord) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onPause() {
		// Sends the time on screen from getDuraion as the value of an analytics event.
		super.onPause();
		// 统计
		MobclickAgent.onEventValue(this, "shijian45", null, (int) getDuraion());
	}

	/**
	 * Draws rows straight from dataList; getItem and getItemId return placeholders, so callers
	 * index dataList themselves, as the click handler does.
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
			if (convertView == null) {
				// Inflated against parent without attaching it, so the row's layout params apply;
				// recycled rows skip inflation but their children are looked up again on every
				// call.
				convertView = getLayoutInflater().inflate(R.layout.loupandongtai_item2, parent, false);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			LouPanDongTai louPanDongTai = dataList.get(position);
			tv_title.setText(louPanDongTai.title);
			tv_desc.setText(louPanDongTai.content);

			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			// Maps the item's numeric type to a category label; there is no default case, so other
			// values set no text here.
			switch (louPanDongTai.type) {
				case 0:
					tv_type.setText("楼盘信息");
					break;
				case 1:
					tv_type.setText("工程进展");
					break;
				case 2:
					tv_type.setText("周边配套");
					break;
			}
			tv_time.setText(louPanDongTai.createTimeStr);

			// The URL is the base from string resources plus the item's img path and a 220x164
			// size query; options supplies the placeholders for loading, empty or failed images.
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + louPanDongTai.img + "?w=220&h=164", img, options);
			return convertView;
		}
	}
}
