/*
 * Lets the user pick a residential community in a city and opens the home screen once one is
 * bound. The city name and code come from preferences. If no name is saved, a location lookup runs
 * first. Otherwise queryData asks for the city's communities, and every response comes back
 * through successCallBack, routed by method name. Tapping a row saves that community's fields and
 * calls putCells, whose response stores account and house data, may start getWuyeList, then opens
 * HomeMainActivity. cellsList is shared by the adapter, the click listener and the callback, and
 * isPullToRefresh is set when a query is sent and read when its reply arrives.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.CellWuye;
import com.garretor.citicfuturecity.entity.Cells;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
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

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class CellsSelectActivity extends BaseLocationActivity {

	private TextView cell_select_pos_tv;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mPullRefreshListView;
	/**
	 * Backing list for the adapter and the click listener; after a city query it holds only
	 * entries whose status is "0".
	 */
	private List<Cells> cellsList;
	private List<CellWuye> cellsWuyeList;
	LoadMoreListViewContainer loadMoreListViewContainer; 
	View menuView;
	View contentView;
	private String mCityName;
	private String mCityCode;
	Page page;

	private CellsAdapter myAdapter;
	/**
	 * Set by queryData and read in successCallBack: when true the old rows are cleared before the
	 * new ones are added, otherwise new rows are appended.
	 */
	private boolean isPullToRefresh;

	private String cellName;
	private String cellsId;
	private String cellsNo;
	private String addr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cells_select);
		initTitleView();
		mCityName = PreferencesUtils.getString(mContext, "city_name");
		mCityCode = PreferencesUtils.getString(mContext, "city_code");
		cellsList = new ArrayList<Cells>();
		initView();
		initEvent();
		// With no saved city, the community query waits for onLocationSuccess or a city choice,
		// because queryData cannot run without a city name.
		if (TextUtils.isEmpty(mCityName)) {
			requestLocation();
			showCityName("定位中...");
		} else {
			showCityName(mCityName);
			queryData(true, true);
		}

	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// The extra defaults to true, so a caller that does not send it gets the first-run layout,
		// where the back button keeps its width but is invisible and cannot be used to leave.
		if (getIntent().getBooleanExtra("isFirst", true)) {
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.dp48),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftBtn.setLayoutParams(titleParams);
			leftBtn.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			leftBtn.setVisibility(View.INVISIBLE);
		} else {
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftBtn.setLayoutParams(titleParams);
			leftBtn.setVisibility(View.VISIBLE);
		}
		titleTxt.setText("选择小区");

	}

	@Override
	void onLocationFailed() {
		// Both values are cleared so that a later queryData call sends the user to city selection
		// instead of reusing an old city.
		mCityName = "";
		mCityCode = "";
		cell_select_pos_tv.setText("点击选择城市");
	}

	@Override
	void onLocationSuccess(BDLocation bdLocation) {
		mCityName = bdLocation.getCity();
		// With the code blank, queryData sends the located city name with areaType "1".
		mCityCode = "";
		showCityName(mCityName);
		saveLoaction();
		queryData(true, true);
	}

	/**
	 * One placeholder drawable is used while loading, on failure and for an empty URI, and images
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.cell_select_pic_bg)
			.showImageForEmptyUri(R.drawable.cell_select_pic_bg)
			.showImageOnLoading(R.drawable.cell_select_pic_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true).
			imageScaleType(ImageScaleType.EXACTLY).build();

	private void initView() {
		cell_select_pos_tv = (TextView) findViewById(R.id.cell_select_pos_tv);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);
		// Keeps the refresh indicator on screen for at least 1000 ms, even when the reply arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		// Zero-height header row; because of it, list positions are one higher than cellsList
		// indexes.
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, 0));

		mPullRefreshListView.addHeaderView(headerMarginView);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		// Refresh starts when the user releases the pull, not as soon as the pull threshold is
		// crossed, and load-more stays disabled because the city query is not paged.
		mPtrFrameLayout.setPullToRefresh(false);
		loadMoreListViewContainer.setEnabled(false);
		myAdapter = new CellsAdapter(cellsList);
		mPullRefreshListView.setAdapter(myAdapter);
		initEmptyListView();
	}

	private void initEmptyListView() {
		TextView textView = new TextView(mContext);
		textView.setText("该城市暂无社区信息");
		ListView.LayoutParams params = new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);

		// The empty view has to sit in the view tree to be shown, so it is also added to the
		// list's parent; it appears while the adapter reports zero rows.
		mPullRefreshListView.setEmptyView(textView);
		((ViewGroup) mPullRefreshListView.getParent()).addView(textView);
	}

	private void gotoChooseCity() {
		Intent intent = new Intent();
		intent.setClass(this, CityChooseActivity.class);
		// Request code 100 is the value onActivityResult checks before applying the chosen city.
		startActivityForResult(intent, 100);
	}

	private void initEvent() {

		cell_select_pos_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoChooseCity();
			}

		});

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mPullRefreshListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No progress dialog here, because the pull indicator already shows that loading
				// is in progress.
				queryData(false, true);
			}
		});

		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {

					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
					}
				});
		mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	private void queryData(boolean alert, boolean isRefresh) {
		// A blank city name sends the user to city selection instead of querying, with a toast
		// telling them to pick one.
		if (TextUtils.isEmpty(mCityName)) {
			gotoChooseCity();
			ToastUtils.show(mContext, "请选择城市");
			return;
		} else {
			isPullToRefresh = isRefresh;
			RequestParams params = new RequestParams();
			// Example: after a location fix mCityCode is "", so the request is areaCode = city
			// name, areaType = "1"; after a city choice with a code, it is areaCode = code,
			// areaType = "0".
			String type = "0";
			// Without a city code the city name is sent instead (areaType 1)
			if (TextUtils.isEmpty(mCityCode)) {
				params.addQueryStringParameter("areaCode", mCityName);
				type = "1";
			} else {
				params.addQueryStringParameter("areaCode", mCityCode);
				type = "0";
			}
			params.addQueryStringParameter("areaType", type);
			// The reply comes back through successCallBack or failCallBack with method
			// "getCellByCity"; alert controls whether the "加载中..." dialog is shown.
			CallServices.getCellByCity(CellsSelectActivity.this, params,
					baseHanlder, alert, "加载中...");
		}
	}

	private void onRefreshLoadComplete() {
		mPtrFrameLayout.refreshComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void showList(int pageSize, int pageNum, int totalSize) {
		super.showList(pageSize, pageNum, totalSize);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Reports the time spent on this screen to the analytics service as the value of the event
		// "shijian41".
		MobclickAgent.onEventValue(this, "shijian41", null, (int) this.getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Both keys are written together, so a blank code replaces any code saved for an earlier city.
	 */
	private void saveLoaction() {
		PreferencesUtils.putString(mContext, "city_name", mCityName);
		PreferencesUtils.putString(mContext, "city_code", mCityCode);
	}

	private void showCityName(String cityName) {
		cell_select_pos_tv.setText("当前城市：" + cityName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of city selection, leaves the current
		// city and list as they are.
		if (Activity.RESULT_OK == resultCode
				&& 100 == requestCode) {
			mCityName = data
					.getStringExtra("city_name");
			mCityCode = data
					.getStringExtra("city_code");
			// The old city's rows are cleared and redrawn at once, so they do not stay visible
			// while the new query is loading.
			cellsList.clear();
			myAdapter.notifyDataSetChanged();
			showCityName(mCityName);
			saveLoaction();
			queryData(true, true);
		}
	}
	
	/**
	 * Shared request map; getWuyeList and putCells each clear it before filling it, so each call
	 * replaces the previous contents.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private void getWuyeList() {
		RequestParams params = new RequestParams();
		paramsMap.clear();
		// Asks for the first page of 10 property entries.
		paramsMap.put("pagesize", "10");
		paramsMap.put("offset", "1");
		try {
			params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap),
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CallServices.getWuyeList(this, paramsMap,
				baseHanlder, true, "请稍后...");
	}
	
	private void putCells() {
		RequestParams params = new RequestParams();
		paramsMap.clear();
		paramsMap.put("userId", PreferencesUtils.getString(getBaseContext(), "userId"));
		try {
			params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap),
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The putCells reply is handled in successCallBack and ends by opening the home screen.
		CallServices.putCells(this, paramsMap,
				baseHanlder, true, "请稍后...");
	}

	@Override
	public void successCallBack(String method, int status,
			String result) {
		// Every request in this screen lands here; the method name picks the branch, and the
		// progress dialog and refresh indicator are closed at the end whatever the outcome.
		super.successCallBack(method, status, result);
		System.out.println("data ----------> " + result);
		BaseData mBaseData = JSON.parseObject(result, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			// The switch runs only when data is present, so a non-zero code that comes with null
			// data shows no toast.
			if(mBaseData.data != null){
			// data is turned back into a JSONObject through its string form so fields can be read
			// by key.
			JSONObject jb = JSON.parseObject(mBaseData.data.toString());
			switch (code) {
			case 0:
				if ("getCellByCity".equals(method)) {
					if (isPullToRefresh) {
						cellsList.clear();
					}
					// Entries whose status is not "0" are dropped. Example: statuses "0", "1", "0"
					// put two rows in the list.
					if (!StringUtils.isEmpty(jb.getString("cells"))) {
						List<Cells> list = JSON.parseArray(
								jb.getString("cells"), Cells.class);
						for (Cells c : list) {
							if ("0".equals(c.status)) {
								cellsList.add(c);
							}
						}
					}
					myAdapter.update(cellsList);
					myAdapter.notifyDataSetChanged();

				} else if ("putCells".equals(method)) {
					String customerType = jb.getString("customerType");
					System.out.println("putCells ----------> " + mBaseData.data.toString());
					PreferencesUtils.putString(this, "customerType", jb.getString("customerType"));
					// A customerType other than "0" also fetches the property list; its reply is
					// stored under propertyId and propertyMobile.
					if (!"0".equals(customerType)) {
						getWuyeList();
					}
					if (jb.containsKey("orgId")) {
						// orgId, when present, replaces the cellsNo saved when the row was tapped.
						PreferencesUtils.putString(this, "cellsNo", jb.getString("orgId"));
					}
					
					if (jb.containsKey("buildRealName")) {
						PreferencesUtils.putString(this, "buildRealName", jb.getString("buildRealName"));
					}
					if (jb.containsKey("buildName")) {
						PreferencesUtils.putString(this, "buildName", jb.getString("buildName"));
					}
					if (jb.containsKey("houseId")) {
						PreferencesUtils.putString(this, "houseId", jb.getString("houseId"));
					}
					if (jb.containsKey("number")) {
						PreferencesUtils.putString(this, "houseNumber", jb.getString("number"));
					}

					Intent intent = new Intent(this, HomeMainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					finish();
					
				} else if ("getWuyeList".equals(method)) {
					// Only the first entry is kept; an empty or missing list leaves the saved
					// property values unchanged.
					cellsWuyeList = JSON.parseArray(jb.getString("list"), CellWuye.class);
					if (cellsWuyeList != null && cellsWuyeList.size() > 0) {
						String property = cellsWuyeList.get(0).propertyNo;
						String propertyMbl = cellsWuyeList.get(0).propertyMobile;
						PreferencesUtils.putString(this, "propertyId", property);
						PreferencesUtils.putString(this, "propertyMobile", propertyMbl);
					}
				}
				// Runs after any code-0 reply, whichever method it came from.
				YoYo.with(Techniques.SlideInUp).duration(2000)
						.playOn(mPullRefreshListView);
				break;
			case 1:
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
	}
		// Runs even when the reply could not be parsed into BaseData, so the dialog and the
		// refresh indicator never stay open after a reply.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// Stops the refresh indicator after a failed request.
		onRefreshLoadComplete();
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public MyOnItemClickListener() {
			super();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position is offset by one for the list header view
			if ("0".equals(cellsList.get(position - 1).status)) {

				cellsId = cellsList.get(position - 1).cells_id;
				cellsNo = cellsList.get(position - 1).cells_no;
				cellName = cellsList.get(position - 1).cells_name;
				addr = cellsList.get(position - 1).addr;

				// The tapped community's values are saved before putCells is sent, so they are in
				// preferences even if that request fails.
				PreferencesUtils.putString(CellsSelectActivity.this,
						"cellsNo", cellsNo);
				PreferencesUtils.putString(CellsSelectActivity.this,
						"cellsId", cellsId);
				PreferencesUtils.putString(CellsSelectActivity.this,
						"cellsName", cellName);
				PreferencesUtils.putString(CellsSelectActivity.this,
						"addr", addr);

				putCells();
			} else {
				ToastUtils.show(CellsSelectActivity.this, "敬请期待");
			}
		}

	}

	private class CellsAdapter extends BaseAdapter {

		private List<Cells> lists;
		int currentPos = 0;

		public CellsAdapter(List<Cells> lists) {
			super();
			this.lists = lists;
		}

		/**
		 * The adapter keeps the list reference it is given; successCallBack passes cellsList
		 * itself, so the adapter and the activity keep sharing one list.
		 */
		public void update(List<Cells> list) {
			lists = list;
		}

		@Override
		public int getCount() {
			// A null list is replaced with an empty one, so the count is 0 and the empty view
			// appears.
			if (lists == null) {
				lists = new ArrayList<Cells>();
			}
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View currentView, ViewGroup parent) {
			ViewHoder viewHoder;
			// Recycled rows reuse the holder kept in their tag, so each layout is inflated once.
			if (currentView == null) {
				viewHoder = new ViewHoder();
				currentView = LayoutInflater.from(CellsSelectActivity.this)
						.inflate(R.layout.cells_listview_item, null);
				viewHoder.cellsName = (TextView) currentView
						.findViewById(R.id.cells_name_txt);
				viewHoder.cellsPic = (ImageView) currentView
						.findViewById(R.id.cells_pic_img);
				currentView.setTag(viewHoder);
			} else {
				viewHoder = (ViewHoder) currentView.getTag();
			}
			viewHoder.cellsName.setText(lists.get(position).cells_name);
			// The image URL is the base URL from resources, then the entry's cells_pic_url, then a
			// fixed size query; the display options supply the placeholder and caching.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url)
							+ lists.get(position).cells_pic_url + "?w=984&h=540",
					viewHoder.cellsPic, options);
			return currentView;
		}
	}

	/**
	 * Holds the row's name and picture views so getView does not call findViewById again for
	 * recycled rows.
	 */
	private class ViewHoder {
		TextView cellsName;
		ImageView cellsPic;
	}
}
