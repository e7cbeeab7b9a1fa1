/*
 * Shows the outcome of one activity's sign-up: its title, a red-highlighted total of approved
 * people, and a numbered list of houses with their person counts. The ActivityBean arrives as the
 * "ActivityBean" intent extra. onCreate shows the title and an empty list and count, then requests
 * the activity detail by activityId. A successful response copies the times, description and
 * property name into the bean, replaces houseList, and rebuilds the count and list. Tapping the
 * name row opens the detail screen with the same bean.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ActivityBean;
import com.garretor.citicfuturecity.entity.ActivityHouse;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ActivityApplyResultActivity extends BaseActivity{
	/**
	 * Read from the intent in onCreate and used right away for the title and activityId, so the
	 * extra must be present.
	 */
	private ActivityBean activityBean;
	private TextView tv_name,tv_result;
	ApplyPeopleAdapter adapter;
	private ListView lv_apply;


	String[] houses=new String[]{};
	/**
	 * Backs the list adapter; it starts empty and is replaced as a whole by each detail response
	 * that carries houses.
	 */
	List<ActivityHouse> houseList=new ArrayList<ActivityHouse>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_result);
		activityBean=(ActivityBean) getIntent().getSerializableExtra("ActivityBean");
		initTitleView();
		initView();
		event();
		getActivityDetail(activityBean.activityId);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("活动结果");
	}

	private void initView() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(activityBean.activityTitle);
		findViewById(R.id.ll_name).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getBaseContext(),ActivityApplyDetailActivity.class);
				intent.putExtra("ActivityBean", activityBean);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});

		tv_result=(TextView)findViewById(R.id.tv_result);
		lv_apply = (ListView)findViewById(R.id.lv_apply);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(activityBean.activityTitle);
		// At this point houseList is still empty, so the count first reads 0.
		setRommIdList();
	}

	/**
	 * Sums applyPersonNum over all houses (each must be numeric, or parseInt throws) and then
	 * creates a new adapter on each call.
	 */
	private void setRommIdList(){
		int applyNum=0;
		for (ActivityHouse activityHouse:houseList) {
			applyNum+=Integer.parseInt(activityHouse.applyPersonNum);
		}
		String applyNumStr=String.valueOf(applyNum);
		int len=applyNumStr.length();
		String str_result="通过审核人数"+applyNumStr+"人，仅公布报名成功房间号，未通过请不要灰心哦！请时刻关心最新活动。";
		SpannableStringBuilder builder =new SpannableStringBuilder(str_result);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The span starts at 6, the length of the prefix "通过审核人数", and covers the digits plus the
		// following "人". Example: 12 has len 2, so the span runs from 6 to 9 over "1", "2" and
		// "人".
		builder.setSpan(redSpan, 6,6+len+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_result.setText(builder);
		adapter=new ApplyPeopleAdapter();
		lv_apply.setAdapter(adapter);
	}

	public void getActivityDetail(int activityId) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("activityId", activityId+"");
		params.addQueryStringParameter("userId", PreferencesUtils.getString(this, "userId"));
		CallServices.getActivityDetail(this,params,baseHanlder,true,"加载中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		int code = Integer.parseInt(mBaseData.code);
		switch (code) {
			case 0:
				if ("getActivityDetail".equals(method)) {
					if (mBaseData.data != null) {
						JSONObject jb = JSON.parseObject(mBaseData.data.toString());
						activityBean.activityStartTime=jb.getString("activityStartTime");
						activityBean.activityEndTime=jb.getString("activityEndTime");
						activityBean.activityDesc=jb.getString("activityDesc");
						activityBean.propertyName=jb.getString("propertyName");
						// An empty or missing houseIdList keeps the previous list.
						if(!StringUtils.isEmpty(jb.getString("houseIdList"))) {
							houseList = JSON.parseArray(jb.getString("houseIdList"), ActivityHouse.class);
						}
						setRommIdList();
						// This notifies the adapter that setRommIdList has just created.
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				// Any non-zero code shows the same fixed failure toast, whatever the server sent.
				ToastUtils.show(getBaseContext(),"报名失败！");
				break;
		}
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}



	/**
	 * Copies each element, read with getString, into a new array of the same size; an empty array
	 * gives an empty result.
	 */
	public static String[] getJsonToStringArray(JSONArray jsonArray) {
		String[] arr = new String[jsonArray.size()];
		for (int i = 0; i < jsonArray.size(); i++) {
			arr[i] = jsonArray.getString(i);
		}
		return arr;
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}
	private void event() {
	}

	private void onRefreshLoadComplete() {
	}

	class ApplyPeopleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return houseList.size();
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
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.lv_apply_people_item, null);
				holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
				holder.tv_roomNum = (TextView)convertView.findViewById(R.id.tv_roomNum);
				holder.tv_personNum = (TextView)convertView.findViewById(R.id.tv_personNum);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ActivityHouse activityHouse=houseList.get(position);
			// Rows are numbered from 1, so position 0 shows "1".
			holder.tv_num.setText((position+1)+"");
			holder.tv_roomNum.setText(activityHouse.houseId);
			holder.tv_personNum.setText(activityHouse.applyPersonNum+"人");
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView tv_num;
		public TextView tv_roomNum;
		public TextView tv_personNum;
	}
	/**
	 * Loads a clicked link in the same WebView and returns true, so the page doesn't open
	 * elsewhere.
	 */
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);   //在所显示的网页中打开被点击的链接
			return true;
		}
	}


}
