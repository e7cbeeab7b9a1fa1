/*
 * Shows community notices in a list with pull-to-refresh and load-more paging, and opens a detail
 * screen when a notice is tapped. Each request sends offset, page size and type 1. A successful
 * response yields a page record holding the total and a list of notices. The notices are appended
 * to serverComty, or replace its contents when the request came from a pull. After each response
 * with data, the offset and page counter advance while the offset is below the total. Failures and
 * empty responses only end the refresh and load-more indicators, so paging is left as it was.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Community;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知公告
 * 
 */
public class CommtyActivity extends BaseActivity {

	/**
	 * Paging record from the last response; its totalRecord bounds hasMoreData.
	 */
	Page page;

	private ListView fitListview;

	Map<String, Object> paramsMap = new HashMap<String, Object>();

	/**
	 * Notices shown in the list; the adapter holds this same list object.
	 */
	List<Community> serverComty;

	private ZyAdapter adapter;

	/**
	 * Shows the default goods image while loading, on failure and for an empty URL, and caches
	 * images in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Page number used for the next offset; it starts at 2 because the first page is requested at
	 * offset 1.
	 */
	int currage = 2;

	private int pageSize = 8;
	/**
	 * 1-based offset of the first record to request.
	 */
	private int offSet = 1;

	private PtrFrameLayout mPtrFrameLayout;

	/**
	 * True when the current request came from a pull, so the response replaces the list instead of
	 * appending to it.
	 */
	private boolean isPullToRefresh;

	LoadMoreListViewContainer loadMoreListViewContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commty_listview);
		initTitleView();
		fitListview = (ListView) findViewById(R.id.listview_zx);
		getComuntyNotice();
		enent();

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least one second.
		mPtrFrameLayout.setLoadingMinTime(1000);

		// A zero-height header row makes every list position one greater than its data index.
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		fitListview.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();

		serverComty = new ArrayList<Community>();
		adapter = new ZyAdapter(this, serverComty);
		fitListview.setAdapter(adapter);

		fitListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CommtyActivity.this,
						ComtyOrServerActivity.class);
				// position is offset by one for the header view
				intent.putExtra("title", serverComty.get(position - 1).title);
				intent.putExtra(
						"content",
						CallServices.baseUrl
								+ "community/noticeInfo.xhtml?notice="
								+ serverComty.get(position - 1).id);
				intent.putExtra("time", serverComty.get(position - 1).bullentinTime);

				startActivity(intent);
			}
		});

		// Pulling is allowed only when the list content can be pulled down, which the default
		// handler decides from the list's scroll state.
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						fitListview, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The flag is set and paging reset before the request, so the response replaces
				// the list with the first page.
				isPullToRefresh = true;
				resetParamsToDefault();
				getComuntyNotice();
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more appends to the list, using the offset already advanced by the last
				// response.
				isPullToRefresh = false;
				getComuntyNotice();
			}
		});
	}

	/**
	 * These values must match the field initial values so that a refresh restarts from the first
	 * page.
	 */
	private void resetParamsToDefault() {
		pageSize = 8;
		offSet = 1;
		currage = 2;
	}

	/**
	 * Ends both indicators, then advances paging. loadMoreFinish sees hasMoreData for the offset
	 * just requested, and only afterwards does the offset move. With pageSize 8 and totalRecord
	 * 20: offset 1 becomes 9 (currage 3), 9 becomes 17 (currage 4), and 17 becomes 25 (currage 5).
	 * After that 25 < 20 is false, so paging stops advancing.
	 */
	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());

		if (hasMoreData()) {
			offSet = (currage - 1) * pageSize + 1;
			currage++;
		}
	}

	private boolean isEmptyData() {
		return serverComty.size() < 0;
	}

	/**
	 * False until a page record has arrived.
	 */
	private boolean hasMoreData() {
		return page != null && offSet < page.totalRecord;
	}

	/**
	 * Sends offset and page size as strings, with type 1; the UnsupportedEncodingException the
	 * call declares is only printed.
	 */
	private void getComuntyNotice() {
		paramsMap.clear();
		paramsMap.put("offset", offSet + "");
		paramsMap.put("pagesize", pageSize + "");
		paramsMap.put("type", "1");
		try {
			CallServices.getComuntyNotice(this, paramsMap, baseHanlder, true,
					"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitleView() {
		super.initTitleView();

		titleTxt.setText("社区公告");

	}

	private void enent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sets the list's height to the sum of its items' measured heights plus the dividers between
	 * them, so every item shows without scrolling. For example, three 100 px items with a 2 px
	 * divider give 300 + 2 × 2 = 304 px. Each item is inflated fresh through getView, with no
	 * recycled view.
	 */
	public void fixListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()
																			// 返回数据项的数目
				View listViewItem = listAdapter.getView(i, null, listView);
				// Zero measure specs are UNSPECIFIED, so each item reports its preferred size.
				listViewItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (mBaseData != null) {
			// A non-numeric code throws NumberFormatException here.
			int code = Integer.parseInt(mBaseData.code);
			Log.e("", "HHHHHHHHHcode=" + code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());

				switch (code) {

				case 1:

					break;
				case 0:
					if ("getComuntyNotice".equals(method)) {

						// Only a pull clears the list; load-more responses add to it.
						if (isPullToRefresh) {
							serverComty.clear();
						}

						// The page record and the notice list come from the "page" and "list" keys
						// of data.
						page = JSON.parseObject(jb.getString("page"),
								Page.class);

						List<Community> pageDataList = JSON.parseArray(jb.getString("list"),
								Community.class);

						serverComty.addAll(pageDataList);
						adapter.notifyDataSetChanged();
					} else if ("getParms".equals(method)) {

					}
					break;
				default:
					break;
				}

				// Paging is advanced only when the response carries data.
				HttpRequests.stopProgressDialog();
				onRefreshLoadComplete();

			} else {
				HttpRequests.stopProgressDialog();
				mPtrFrameLayout.refreshComplete();
				loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
			}
		}

	}

	/**
	 * ListView适配器实现类
	 * 
	 * 
	 */
	public class ZyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		List<Community> list;

		/**
		 * Keeps the caller's list itself, so notifyDataSetChanged after serverComty changes shows
		 * the new content.
		 */
		private ZyAdapter(Context context, List<Community> _list) {

			list = _list;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder tag when one is given, inflating the item layout
		 * only for new rows. Each bind loads the picture from the base URL resource plus picUrl
		 * with a 220×164 size query, then shows the trimmed title and the time.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_commty_item,
						null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.title = (TextView) convertView
						.findViewById(R.id.system_msg_title);
				holder.system_msg_time_tv = (TextView) convertView
						.findViewById(R.id.system_msg_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url)
							+ list.get(position).picUrl + "?w=220&h=164",
					holder.img, options);

			holder.title.setText(list.get(position).title.trim());
			holder.system_msg_time_tv.setText(list.get(position).bullentinTime);

			return convertView;
		}

	}

	/**
	 * Holds one row's views so that reused rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView system_msg_time_tv;
	}

	/**
	 * Ends the indicators without advancing paging, so a retry requests the same offset.
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Reports getDuraion(), cast to int, as the value of event "shijian2".
		MobclickAgent.onEventValue(this, "shijian2", null, (int) getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for session tracking.
		MobclickAgent.onResume(this);
	}

}
