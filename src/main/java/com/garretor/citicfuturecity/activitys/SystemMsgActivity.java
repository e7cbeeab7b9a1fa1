/*
 * Lists system notices for the saved user page by page, with pull-to-refresh and load-more. The
 * first load in onCreate and both gestures go through queryData, which sends offset, pagesize,
 * userType and userId through CallServices. The reply is handled in successCallBack or
 * failCallBack. successCallBack stores the paging info in page and appends the parsed notices to
 * commonNoticeList, clearing the list first only for a pull refresh. onRefreshLoadComplete then
 * ends both gestures and moves offSet on, and because the adapter shares commonNoticeList,
 * notifyDataSetChanged is enough to redraw.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.CommonNotice;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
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
 * 系统消息
 * 
 */
public class SystemMsgActivity extends BaseActivity {

	View footView;
	View contentView;

	View menuView;
	//底部加载更多相关
	LoadMoreListViewContainer loadMoreListViewContainer;

	/**
	 * Paging info from the last successful reply; it is null until then, which makes hasMoreData
	 * report false.
	 */
	Page page;

	private PtrFrameLayout mPtrFrameLayout;
	private ListView mPullRefreshListView;

	private MyInnerAdapter myInnerAdapter;
	private List<CommonNotice> commonNoticeList;

	private RequestParams params;

	private String sessionId;
	private String pageSize = "10";// 每页条数
	/**
	 * One-based index of the first record to request; it is reset to 1 on pull refresh and
	 * advanced after each reply.
	 */
	private int offSet = 1;// 起始记录
	private String userId = "";
	
	/**
	 * A single map is reused for every request; each call overwrites the same four keys.
	 */
	Map<String,Object> paramsMap = new HashMap<String,Object>();
	/**
	 * Set by the gesture that started the request and read when the reply arrives, to decide
	 * between replacing and appending rows.
	 */
	private boolean isPullToRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!StringUtils.isEmpty(PreferencesUtils.getString(this, "userId"))) {
			userId = PreferencesUtils.getString(this, "userId");
		}
		setContentView(R.layout.activity_system_msg);

		initTitleView();

		commonNoticeList = new ArrayList<CommonNotice>();

		initView();

		initEvent();

		// Only this first load asks for a progress dialog; gesture-driven loads pass false.
		queryData(true);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("系统消息");
	}

	private void initView() {

		footView = getLayoutInflater().inflate(R.layout.goods_listview_footview,
				null);

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPullRefreshListView = (ListView) findViewById(R.id.load_more_list_view);

		// Keeps the refresh header visible for at least one second, even when the reply comes back
		// faster.
		mPtrFrameLayout.setLoadingMinTime(1000);

		// A zero-height header view is added, so list positions shift by one; the item click
		// listener compensates by subtracting 1.
		View headerMarginView = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		headerMarginView.setLayoutParams(params);
		mPullRefreshListView.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// 使用默认的底部加载显示样式
		loadMoreListViewContainer.useDefaultFooter();

		// init list content
		myInnerAdapter = new MyInnerAdapter(commonNoticeList);
		mPullRefreshListView.setAdapter(myInnerAdapter);
	}

	private void initEvent() {

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 下拉刷新设置
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list can be pulled, as decided by the
				// library's default check on the ListView.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mPullRefreshListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isPullToRefresh = true;
				// The offset is reset before the request so the first page is fetched; the old
				// rows are cleared only when that page arrives.
				resetParamsToDefault();
				queryData(false);
			}
		});

		// 上拉加载更多设置
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more keeps the current offSet, which onRefreshLoadComplete has already
				// moved past the loaded rows.
				isPullToRefresh = false;
				queryData(false);
			}
		});

		mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * 下拉刷新时，参数重置
	 */
	private void resetParamsToDefault() {
		pageSize = "10";
		offSet = 1;
	}

	/**
	 * 查询数据
	 */
	private void queryData(boolean showProDialog) {
		//用户Id统一设置为userId
		String userType = PreferencesUtils.getString(this, "customerType", "");

		// offset and pagesize are sent as strings, and pagesize is "10" on every request.
		paramsMap.put("offset", ""+offSet);
		paramsMap.put("userType", userType);
		paramsMap.put("pagesize",pageSize);
		paramsMap.put("userId",PreferencesUtils.getString(this, "userId"));
		try {
			CallServices.getMsgList2(SystemMsgActivity.this,paramsMap,baseHanlder,showProDialog,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每次处理请求后，结束下拉刷新状态
	 */
	private void onRefreshLoadComplete() {
		// Runs after both success and failure so that neither gesture stays in its loading state.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		// Example: with totalRecord 25 and 10 notices loaded by the request at offset 1, 1 < 25
		// holds, so offSet becomes 11 and the next load starts at record 11.
		if (hasMoreData())
			offSet = commonNoticeList.size() + 1;
	}

	/**
	 * @Description 判断当前ListView是否有数据，为上拉加载提供条件
	 * @return boolean
	 */
	private boolean isEmptyData() {

		// 判断commonNoticeList
		return commonNoticeList.size() < 0;

	}

	/**
	 * Compares the offset used by the last request with the server's totalRecord; with no page
	 * yet, it reports no more data.
	 */
	private boolean hasMoreData() {
		if (page != null) {
			if (offSet < page.totalRecord) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// The reply is a wrapper with code, desc and data; code must be a numeric string, or
		// parseInt throws.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		int code = -1;
		JSONObject jb;
		List<CommonNotice> pageDataList;

		if (mBaseData != null) {
			code = Integer.parseInt(mBaseData.code);
			// A null data field skips both the list update and the error toast, but the dialog and
			// the refresh state are still ended below.
			if(mBaseData.data == null){
				
			}else{
				jb = JSON.parseObject(mBaseData.data.toString());
				
				switch (code) {
				case 0:

					// page is replaced on every successful reply, so hasMoreData follows the
					// latest totalRecord.
					page = JSON.parseObject(jb.getString("page"), Page.class);

					// 获取消息列表数据
					pageDataList = new ArrayList<CommonNotice>();
					if (!StringUtils.isEmpty(jb.getString("list"))) {
						pageDataList = JSON.parseArray(jb.getString("list"),
								CommonNotice.class);
						// Only a pull refresh that returns a non-empty list clears the old rows;
						// an empty list keeps them and shows a toast instead.
						if (isPullToRefresh) {
							commonNoticeList.clear();
						}
						commonNoticeList.addAll(pageDataList);
					} else {
						ToastUtils.show(this, "无更多数据");
					}
					myInnerAdapter.notifyDataSetChanged();
					break;

				default:
					// Any non-zero code shows the server's desc text.
					ToastUtils.show(this, mBaseData.desc);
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
		// Failure only ends the loading states; the existing rows are kept.
		onRefreshLoadComplete();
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
		// Each pause reports getDuraion, cast to int, as the value of the Umeng event shijian35.
		MobclickAgent.onEventValue(this, "shijian35", null, (int)getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private static class InnerViewHolder {
		TextView titleTv;
		TextView contentTv;
		TextView timeTv;

		ImageView statusImg;
	}

	/**
	 * Reads the same list object as commonNoticeList, so additions made there appear after
	 * notifyDataSetChanged; updateDatas swaps in a different list.
	 */
	private class MyInnerAdapter extends BaseAdapter {

		private List<CommonNotice> mCommonNoticeList;

		public MyInnerAdapter(List<CommonNotice> tempCommonNoticeList) {
			this.mCommonNoticeList = tempCommonNoticeList;
		}

		public void updateDatas(List<CommonNotice> tempCommonNoticeList) {
			this.mCommonNoticeList = tempCommonNoticeList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mCommonNoticeList == null ? 0 : mCommonNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommonNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InnerViewHolder h;
			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if ((convertView != null) && (convertView.getTag() != null)) {
				h = (InnerViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_system_msg_item, null);
				h = new InnerViewHolder();
				h.titleTv = (TextView) convertView
						.findViewById(R.id.system_msg_title);

				h.contentTv = (TextView) convertView
						.findViewById(R.id.system_msg_content);

				h.timeTv = (TextView) convertView
						.findViewById(R.id.system_msg_time);
				h.statusImg = (ImageView) convertView.findViewById(R.id.msg_img);

				convertView.setTag(h);
			}
			CommonNotice mCommonNotice = mCommonNoticeList.get(position);
			h.contentTv.setText(mCommonNotice.msgTypeDesc);
			h.timeTv.setText(mCommonNotice.createTimeFormat);
			
			// msgType values 0 to 3 choose the icon and title prefix; any other value, including
			// null, falls back to the notice icon with the other-message prefix.
			String prefix = "";
			if("0".equals(mCommonNotice.msgType)){
				h.statusImg.setImageResource(R.drawable.msg_notice_noread);
				prefix = "系统公告";
			}else if("1".equals(mCommonNotice.msgType)){
				h.statusImg.setImageResource(R.drawable.iconfont_xiaoxi);
				prefix = "精准消息";
			}else if("2".equals(mCommonNotice.msgType)){
				h.statusImg.setImageResource(R.drawable.icon_jieri);
				prefix = "节日消息";
			}else if("3".equals(mCommonNotice.msgType)){
				h.statusImg.setImageResource(R.drawable.iconfont_shengri);
				prefix = "生日消息";
			}else{
				h.statusImg.setImageResource(R.drawable.msg_notice_noread);
				prefix = "其他消息";
			}

			h.titleTv.setText(prefix+"-"+mCommonNotice.title);
			// This replaces the msgTypeDesc text set earlier, so the row body shows content; a
			// null content is printed as the text null.
			h.contentTv.setText(""+mCommonNotice.content);

			return convertView;
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public MyOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position 0 is the header view, so valid rows are 1 through size and the notice index
			// is arg2 - 1.
			if (arg2 >= 1 && arg2 <= commonNoticeList.size()) {
				Intent intent = new Intent(SystemMsgActivity.this,
						MsgDetailsActivity.class);
				// The detail screen receives msgTypeDesc as its title, not the notice's title
				// field.
				intent.putExtra("title",commonNoticeList.get(arg2 - 1).msgTypeDesc);
				intent.putExtra("content", commonNoticeList.get(arg2 - 1).content);
				intent.putExtra("time", commonNoticeList.get(arg2 - 1).createTimeFormat);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}

	}
}
