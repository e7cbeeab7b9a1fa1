/*
 * Shows the signed-in user's feedback messages, each paired with a merchant reply, pages through
 * them with pull-to-refresh and load-more, and posts new messages. getUserMsg and SendMsgs fill
 * the shared paramsMap and hand it to CallServices with baseHanlder; the reply comes back in
 * successCallBack or failCallBack, told apart by the method name string. The paging fields offSet,
 * pageSize and currage, the last Page, and fanKuiDataList are shared by the request builders and
 * the callbacks. The adapter is bound to that same list, so each callback changes the list and
 * then calls notifyDataSetChanged.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.LiuYanData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgFanKuiActivity extends BaseActivity
{
	private ListView fitListview;
	private MsgAdapter adapter;
	/**
	 * page holds the paging info from the last list response; hasMoreData compares its totalRecord
	 * with offSet.
	 */
	LoadMoreListViewContainer loadMoreListViewContainer;
	Page page;
	EditText nameEt;
	/**
	 * Text to send; it is re-read from nameEt on each click, so the value read in onCreate is only
	 * a starting value.
	 */
	String df;
	private Button sendMsg;
	List<LiuYanData> fanKuiDataList;
	List<LiuYanData> pageDataList;
	private SimpleDateFormat timeForm;
	/**
	 * Shared by both requests, but only getUserMsg clears it, so a send also carries the offset
	 * and pagesize keys left by the last list request.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private PtrFrameLayout mPtrFrameLayout;
	private int pageSize = 8;
	private boolean isPullToRefresh = false;
	/**
	 * Page number used to work out the next offset after a successful load; offSet is the 1-based
	 * index of the first record to request.
	 */
	int currage = 2;
	private int offSet = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_info);
		initTitleView();
		sendMsg = (Button) findViewById(R.id.sendMsg);
		nameEt = (EditText) findViewById(R.id.name_et);
		// Also used by FileComparator to parse sendTimeFormat back into milliseconds.
		timeForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df = nameEt.getText().toString();
		getUserMsg();
		initView();
		enent();
	}

	private void initView()
	{
		fitListview = (ListView) findViewById(R.id.listview_msg); // 实例化listview
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame); // 实例化
		// Keeps the refresh header visible for at least 1000 ms, even when the response is faster.
		mPtrFrameLayout.setLoadingMinTime(1000);

		 // A zero-height header is added before setAdapter, so positions reported by the ListView
		 // are one ahead of adapter positions.
		 View headerMarginView = new View(this);
	        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
	        fitListview.addHeaderView(headerMarginView);
	        
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		fanKuiDataList = new ArrayList<LiuYanData>();
		// The adapter keeps this same list instance, so later edits to fanKuiDataList show after
		// notifyDataSetChanged.
		adapter = new MsgAdapter(MsgFanKuiActivity.this, fanKuiDataList);
		fitListview.setAdapter(adapter);
	}

	/**
	 * Restores the first-page state (offset 1, page size 8) before a pull-to-refresh reload.
	 */
	private void resetParamsToDefault()
	{
		pageSize = 8;
		offSet = 1;
		currage = 2;
	}

	/**
	 * Releases the refresh header and load-more footer, then moves to the next page if records
	 * remain. Example: currage 2, pageSize 8 gives offSet 9 and currage 3, and the next load asks
	 * for records 9 to 16.
	 */
	private void onRefreshLoadComplete()
	{
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
		if (hasMoreData())
		{
			offSet = (currage - 1) * pageSize + 1;
			currage++;
		}
	}

	private boolean isEmptyData()
	{
		return fanKuiDataList.size() < 0;
	}

	/**
	 * False until a list response has set page, so the footer reports no more data before the
	 * first load.
	 */
	private boolean hasMoreData()
	{
		return page != null && offSet < page.totalRecord;
	}

	// 获取留言数据
	private void getUserMsg()
	{
		// Drops the keys a send left behind so the list request carries only paging and user id.
		paramsMap.clear();
		paramsMap.put("offset", "" + offSet);
		paramsMap.put("pagesize", "" + pageSize);
		paramsMap.put("sendUserId", PreferencesUtils.getString(MsgFanKuiActivity.this, "userId"));
		try
		{
			CallServices.getUserMsg(MsgFanKuiActivity.this, paramsMap, baseHanlder, true, "加载中...");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	// 添加用户留言
	private void SendMsgs()
	{
		// Long.parseLong throws NumberFormatException if the stored userId is missing or not
		// numeric.
		long userId = Long.parseLong(PreferencesUtils.getString(MsgFanKuiActivity.this, "userId"));
		paramsMap.put("content", df);
		paramsMap.put("sendUserId", userId);
		try
		{
			CallServices.SendMsgs(MsgFanKuiActivity.this, paramsMap, baseHanlder, true, "加载中...");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void initTitleView()
	{
		super.initTitleView();
		titleTxt.setText("留言反馈");
	}

	private void enent()
	{
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		sendMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				df = nameEt.getText().toString();
				// toString never returns null here; only an empty box is rejected, so
				// whitespace-only text is still sent.
				if (df != null && !df.equals(""))
				{
					SendMsgs();
				}
				else
				{
					ToastUtils.show(MsgFanKuiActivity.this, "内容不能为空");
				}
			}
		});

		mPtrFrameLayout.setPtrHandler(new PtrHandler()
		{
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// Allows a pull only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, fitListview, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// Tells successCallBack to clear the old rows before adding the first page again.
				isPullToRefresh = true;
				resetParamsToDefault();
				getUserMsg();

			}
		});
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
		{
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer)
			{
				// Load-more appends, so the list is kept and the request uses the offset advanced
				// by onRefreshLoadComplete.
				isPullToRefresh = false;
				getUserMsg();
			}
		});

	}

	/**
	 * Sets the list's height to the sum of measured item heights plus dividers; measure(0, 0)
	 * measures with unspecified size. Example: 3 items of 50 px and a 2 px divider give 150 + 2*2
	 * = 154.
	 */
	public void fixListViewHeight(ListView listView)
	{

		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0, index = 0; i < len; i++)
		{
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + totalHeight;
		listView.setLayoutParams(params);
	}

	public class MsgAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater = null;
		List<LiuYanData> list;

		private MsgAdapter(Context context, List<LiuYanData> _list)
		{
			this.list = _list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the LiuYanData row.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Inflates and caches the four text views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.msg_info_item, null);
				holder.userContent = (TextView) convertView.findViewById(R.id.userContent);
				holder.userTime = (TextView) convertView.findViewById(R.id.userTime);
				holder.merchantContent = (TextView) convertView.findViewById(R.id.merchantContent);
				holder.merchanTime = (TextView) convertView.findViewById(R.id.merchanTime);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			String userContent = list.get(position).content;
			String merchantContent = list.get(position).relyContent;

			// With no user text, the row shows the current device time instead of a send time.
			if ((userContent != null && !userContent.equals("")))
			{
				holder.userContent.setText(userContent);
				holder.userTime.setText(list.get(position).sendTimeFormat);
			}
			else
			{
				holder.userContent.setText(userContent);
				holder.userTime.setText(getSystemDataATime());
			}

			// With no reply, the merchant side shows a fixed acknowledgement text stamped with the
			// user's send time.
			if ((merchantContent != null && !merchantContent.equals("")))
			{
				holder.merchantContent.setText(merchantContent);
				holder.merchanTime.setText(list.get(position).relyTimeFormat);
			}
			else
			{
				holder.merchanTime.setText(list.get(position).sendTimeFormat);
				holder.merchantContent.setText("亲~留言已收到,稍后回复您~谢谢！");
			}
			return convertView;
		}

	}

	static class ViewHolder
	{
		public TextView userContent;
		public TextView userTime;
		public TextView merchantContent;
		public TextView merchanTime;
		private RelativeLayout merchan_left;
		private RelativeLayout user_right;

	}

	// 获取系统时间
	public static String getSystemDataATime()
	{
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat24.format(Calendar.getInstance().getTime());
	}

	/*
	 * 根据时间排序
	 */
	public class FileComparator implements Comparator<LiuYanData>
	{
		/**
		 * Sorts by send time ascending; a row whose time fails to parse counts as 0 and sorts
		 * first.
		 */
		@Override
		public int compare(LiuYanData message1, LiuYanData message2)
		{
			long time1 = 0;
			long time2 = 0;
			try
			{
				// Uses the activity's shared formatter; sendTimeFormat must be in yyyy-MM-dd
				// HH:mm:ss form or the parse fails and that row is ordered as time 0.
				time1 = timeForm.parse(message1.sendTimeFormat).getTime();
			}
			catch (ParseException e)
			{

			}
			try
			{
				time2 = timeForm.parse(message2.sendTimeFormat).getTime();
			}
			catch (ParseException e)
			{

			}
			// 按发送时间升序排列
			return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
		}
	}

	@Override
	public void successCallBack(String method, int status, String data)
	{
		super.successCallBack(method, status, data);

		// code is parsed as an int, so a non-numeric code throws NumberFormatException before the
		// switch.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		int code = Integer.parseInt(mBaseData.code);

		switch (code)
		{
		case 0:
			if ("getUserMsg".equals(method))
			{
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());
				page = JSON.parseObject(jb.getString("page"), Page.class);
				pageDataList = new ArrayList<LiuYanData>();
				// Only pull-to-refresh clears the list; load-more keeps the rows already shown and
				// appends.
				if (isPullToRefresh)
					fanKuiDataList.clear();
				if (StringUtils.isEmpty(jb.getString("list")))
				{
					ToastUtils.show(this, "无更多数据");
				}
				else
				{
					pageDataList = JSON.parseArray(jb.getString("list"), LiuYanData.class);
					fanKuiDataList.addAll(pageDataList);
				}
				// The whole list is re-sorted after each page, so appended rows merge by time
				// rather than staying in arrival order.
				Collections.sort(fanKuiDataList, new FileComparator());
				adapter.notifyDataSetChanged();
				HttpRequests.stopProgressDialog();
			}
			else if ("SendMsgs".equals(method))
			{
				ToastUtils.show(this, "提交成功");
				nameEt.setText("");
				// Reloads from offset 1 with a page size that covers the records already paged
				// through plus one. Example: currage 3, pageSize 8 gives a pageSize of 2*8+1 = 17.
				pageSize = (currage - 1) * pageSize + 1;
				offSet = 1;
				currage = 1;
				fanKuiDataList.clear();
				adapter.notifyDataSetChanged();
				getUserMsg();
				// Stacks rows from the bottom and scrolls on each change, so the newest message
				// stays in view after the reload.
				fitListview.setStackFromBottom(true);
				fitListview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				fitListview.setSelection(fitListview.getBottom());
				currage++;
			}
			break;

		}
		// Runs for every response except SendMsgs, including nonzero codes, so the refresh header
		// and load-more footer are released and the offset advances whenever more records remain.
		if (!"SendMsgs".equals(method))
			onRefreshLoadComplete();
		// Called for every response, including ones with a nonzero code, as well as the call in
		// the list branch.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error)
	{
		super.failCallBack(method, error);
		// Releases the header and footer without moving offSet, so the next load-more asks for the
		// same page again.
		mPtrFrameLayout.refreshComplete();
		loadMoreListViewContainer.loadMoreFinish(isEmptyData(), hasMoreData());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Records an analytics event whose value is getDuraion() cast to int.
		MobclickAgent.onEventValue(this, "shijian38", null, (int) getDuraion());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
