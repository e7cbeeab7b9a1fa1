/*
 * Shows a paged list of comments, filtered by the goods, merchant and order passed in the Intent,
 * inside a pull-to-refresh frame with a load-more footer. Every fetch goes through getPingjiaList,
 * which sends the current offset and page size. The result comes back through successCallBack or
 * failCallBack. A pull-to-refresh replaces the list and resets paging, while load-more appends.
 * Both callbacks finish in onRefreshLoadComplete, which stops the widgets and moves the offset on
 * only after a page actually arrived.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Comment;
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

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPingjiaActivity extends BaseActivity {
	LinearLayout myOrderView;
	/**
	 * First record to request, 1-based; it starts at 1 and grows by pageSize after each loaded
	 * page.
	 */
	private int offSet = 1;
	private int pageSize = 8;
	private PtrFrameLayout mPtrFrameLayout;
	ListView mPullRefreshListView;
	/**
	 * Chooses whether the next successful response replaces the list (true) or appends to it
	 * (false).
	 */
	private boolean isPullToRefresh;
	LoadMoreListViewContainer loadMoreListViewContainer;
	private CloudLifeApp myApp;
	GridViewPINAdapter adapter;
	List<Comment> fanKuiDataList;
	private String merchantName;
	private String merchantId;
	private String orderId;
	TextView myscore;
	private String goodsName;
	private String goodsNo;
	String merCommentAug;
	TextView myuser;
	Page page;
	/**
	 * Number of the page that the next advance will compute the offset for, so it stays one ahead
	 * of the page just loaded.
	 */
	int currage = 2;
	/**
	 * Set only by a successful code-0 response and cleared in onRefreshLoadComplete, so a failed
	 * request never moves the cursor.
	 */
	private boolean pageLoaded;
	/**
	 * Shared field that is cleared at the start of every request, so filters from an earlier call
	 * cannot leak into the next one.
	 */
	private Map<String, Object> paramsMap = new HashMap<String, Object>();
	RatingBar retBar;
	// 用户id
	private String userid;
	long in;
	long out;

	/**
	 * Avatars show the default user picture while loading, on failure and for an empty URI, and
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_userpic)
			.showImageForEmptyUri(R.drawable.default_userpic)
			.showImageOnLoading(R.drawable.default_userpic).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	String pageTotalRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_pingjia);
		myOrderView = (LinearLayout) findViewById(R.id.myOrder);
		myApp = (CloudLifeApp) this.getApplicationContext();
		orderId = getIntent().getStringExtra("orderId");
		goodsName = getIntent().getStringExtra("goodsName");
		goodsNo = getIntent().getStringExtra("goodsNo");
		merchantId = getIntent().getStringExtra("merchantId");
		pageTotalRecord = getIntent().getStringExtra("pageTotalRecord");
		merCommentAug = getIntent().getStringExtra("merCommentAug");
		myscore = (TextView) findViewById(R.id.myscore);
		retBar = (RatingBar) findViewById(R.id.goods_comment_ratingbar);
		myuser = (TextView) findViewById(R.id.myuser);

		isPullToRefresh = true;
		// The success path uses fanKuiDataList and the adapter that iniView creates, so the
		// response must be handled only after iniView has run.
		getPingjiaList();
		initTitleView();
		iniView();
		event();
	}

	private void iniView() {
		mPullRefreshListView = (ListView) findViewById(R.id.pingjia_listview);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		// Keeps the refresh header visible for at least 1000 ms, even when the response is faster.
		mPtrFrameLayout.setLoadingMinTime(1000);
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The zero-height header is added before setAdapter. Older ListView versions reject header
		// views that are added after an adapter is set.
		mPullRefreshListView.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

		loadMoreListViewContainer.useDefaultFooter();

		fanKuiDataList = new ArrayList<Comment>();
		adapter = new GridViewPINAdapter(this, fanKuiDataList);
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// Falls back to a fixed title when the Intent carried no goods name or an empty one.
		if (goodsName != null && !goodsName.equals("")) {
			titleTxt.setText(goodsName);
		} else {
			titleTxt.setText("订单评价");
		}
	}

	private void event() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllPingjiaActivity.this.finish();
			}
		});

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				resetParamsToDefault();
				getPingjiaList();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Uses the list itself rather than the content view, so a pull starts only when
				// the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mPullRefreshListView, header);
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more keeps the current offset, which onRefreshLoadComplete already
				// advanced, and the results are appended.
				isPullToRefresh = false;
				getPingjiaList();
			}
		});
	}

	private void resetParamsToDefault() {
		pageSize = 8;
		offSet = 1;
		// currage goes back to 2 because the first advance after reloading page 1 must compute the
		// offset of page 2.
		currage = 2;
	}

	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
		// hasMoreData is read here with the offset of the page just loaded, before the advance
		// below.
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(),
				hasMoreData());
		// The cursor only moves after a page was loaded and while the server reports more records
		// than offSet. At the end, a further load-more resends the same offset.
		boolean advance = pageLoaded;
		pageLoaded = false;
		if (advance && hasMoreData()) {
			// With pageSize 8 and totalRecord 20, offsets go 1 → 9 → 17 → 25. Once offSet is 25,
			// 25 < 20 fails, so the footer reports no more data and the cursor stops.
			offSet = (currage - 1) * pageSize + 1;
			currage++;
		}
	}

	private boolean isEmptyData() {
		return fanKuiDataList.size() < 0;
	}

	private boolean hasMoreData() {
		// The && is evaluated before ?:, so a null page (nothing loaded yet) gives false without
		// reading totalRecord.
		return page != null
				&& this.offSet < this.page.totalRecord ? true
				: false;
	}

	private void getPingjiaList() {
		paramsMap.clear();
		// The server receives offset and pagesize as strings. Each filter is sent only when its
		// Intent extra is non-empty.
		paramsMap.put("offset", offSet + "");
		paramsMap.put("pagesize", pageSize + "");
		if (!StringUtils.isEmpty(goodsNo)) {
			paramsMap.put("goodsId", goodsNo);
		}
		if (!StringUtils.isEmpty(merchantId)) {
			paramsMap.put("merchantUserId", merchantId);
		}
		if(!StringUtils.isEmpty(orderId)){
			paramsMap.put("orderId", orderId);
		}
		try {
			CallServices.getPingjiaList(AllPingjiaActivity.this, paramsMap,
					baseHanlder, false,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// Integer.parseInt throws on a non-numeric code. Only code 0 changes the list; any
			// other code still falls through to close the dialog and finish loading.
			int code = Integer.parseInt(mBaseData.code);
			if (mBaseData.data != null) {
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				switch (code) {
					case 0:
						if (isPullToRefresh) {
							// The old rows are cleared only once a code-0 response has arrived, so
							// a failed refresh keeps the rows already on screen.
							fanKuiDataList.clear();
						}

						this.page = JSON.parseObject(jb.getString("page"),
								Page.class);
						pageLoaded = true;
						List<Comment> pageDataList = new ArrayList<Comment>();
						if (!StringUtils.isEmpty(jb.getString("list"))) {
							pageDataList = JSON.parseArray(
									jb.getString("list"), Comment.class);
							// The server's avgComment replaces the value passed in the Intent, but
							// only when the list is non-empty.
							merCommentAug = jb.getString("avgComment");
							fanKuiDataList.addAll(pageDataList);
							// Shows the number of comments loaded so far, not the server's total.
							myuser.setText(fanKuiDataList.size() + "");
						}else {
							ToastUtils.show(this, "无更多数据");
						}

						adapter.notifyDataSetChanged();

						if(merCommentAug != null && !merCommentAug.equals("")){
							myOrderView.setVisibility(View.VISIBLE);
							retBar.setRating(Float.parseFloat(merCommentAug.trim()));
							// Rounds half up to one decimal for the label, so "4.25" shows as 4.3,
							// while the rating bar gets the unrounded value.
							BigDecimal bd = new BigDecimal(merCommentAug).setScale(1,BigDecimal.ROUND_HALF_UP);
							myscore.setText(bd + "");
						}else {
							// Hides the score header when no average exists, either from the
							// Intent or from the response.
							myOrderView.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			}
		}
		// Runs for every parsed response, whatever its code, so the dialog and the refresh state
		// are always released.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// pageLoaded stays false here, so the next attempt resends the same offset.
		onRefreshLoadComplete();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics onPause and onResume calls are paired so each screen visit is recorded as
		// a session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public class GridViewPINAdapter extends BaseAdapter {

		List<Comment> list;
		Context context;

		public GridViewPINAdapter(Context _context, List<Comment> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Inflates a new row for every call instead of reusing convertView.
			view = LayoutInflater.from(context).inflate(
					R.layout.listview_item2, null);
			TextView comment_username_tv = (TextView) view
					.findViewById(R.id.comment_username_tv);
			TextView comment_time_tv = (TextView) view
					.findViewById(R.id.comment_time_tv);
			TextView comment_content_tv = (TextView) view
					.findViewById(R.id.comment_content_tv);
			RatingBar room_ratingbar = (RatingBar) view
					.findViewById(R.id.room_ratingbar);
			ImageView comment_user_img = (ImageView) view
					.findViewById(R.id.comment_user_img);
			comment_username_tv
					.setText(list.get(position).commentUserName);
			comment_time_tv
					.setText(list.get(position).commentTime);
			comment_content_tv.setText(list.get(position).commentContent);
			// commentType is read as the star rating. A non-numeric value makes Float.parseFloat
			// throw.
			room_ratingbar.setRating(Float.parseFloat(list.get(position).commentType.toString()));

			// Builds the avatar URL from the base-URL string resource plus userPic, then adds w
			// and h query parameters of 114.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url)
							+ list.get(position).userPic
							+ "?w=114&h=114", comment_user_img, options);
			return view;
		}
	}
}
