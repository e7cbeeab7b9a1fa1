/*
 * Lists property owners from four locally built rows and shows a top-right "新增" button that opens
 * YezhuAddActivity. onCreate fills the data field with getData before it attaches the adapter,
 * because the inner adapter reads that field directly for its row count and row values. Each row
 * is a map keyed "yezhu_head", "yezhu_name" and "yezhu_phone", which getView casts back to an
 * Integer drawable id and two strings. The back button finishes the screen, and server replies go
 * through successCallBack, which uses the same code handling as the add screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 业主信息
 */

public class YezhuInfoActivity extends  BaseActivity implements View.OnClickListener{

	private List<Map<String, Object>> data;
	private ListView yezhu_listview;
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.yezhu_info);
        initTitleView();
        initEvent();
        // This must come before setAdapter, because getCount calls data.size() and would throw
        // while data is still null.
        data = getData();
        yezhu_listview = (ListView)findViewById(R.id.yezhu_listview);
        yezhuBaseAdapter adapter = new yezhuBaseAdapter(YezhuInfoActivity.this);
        yezhu_listview.setAdapter(adapter);
	}
	
	@Override
	public void initTitleView(){
		super.initTitleView();
		titleTxt.setText("业主信息");
		// YezhuAddActivity (title "新增") is started from here; nothing else starts it.
		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setText("新增");
	}
	
	private void initEvent(){
		leftBtn.setOnClickListener(this);
		rightTextBtn.setOnClickListener(this);
	}
	
	
	/**
	 * Caches the three child views of a row, so a recycled row skips the findViewById lookups.
	 */
	private static class InnerViewHolder {
		ImageView yezhu_head;
		TextView yezhu_name;
		TextView yezhu_phone;
	}
	
	
	/**
	 * Non-static so that it can reach the activity's data list and getLayoutInflater; the row
	 * count and every row's contents come straight from data.
	 */
	private class yezhuBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public yezhuBaseAdapter(Context context) {
			// 根据context上下文加载布局
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the list.
			// 取在列表中与指定索引对应的行id
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			InnerViewHolder h = null;
			// A recycled view that carries no tag is inflated afresh, so every view passed on
			// below holds an InnerViewHolder.
			if ((convertView == null || convertView.getTag() == null)) {
				// 导入布局并赋值给convertview
				convertView = getLayoutInflater().inflate(
						R.layout.yezhu_info_listitem, null);
				h = new InnerViewHolder();
				h.yezhu_head = (ImageView) convertView.findViewById(R.id.yezhu_head);
				h.yezhu_name = (TextView) convertView.findViewById(R.id.yezhu_name);
				h.yezhu_phone = (TextView) convertView.findViewById(R.id.yezhu_phone);
				// Storing the holder as the tag is what lets the else branch reuse it the next
				// time this view is recycled.
				convertView.setTag(h);
			} else {
				h = (InnerViewHolder) convertView.getTag();

			}
			
			for (int i = 0; i < 3; i++){
				h.yezhu_head.setBackgroundResource(R.drawable.daiti);
				h.yezhu_name.setText("房主-业主");
				h.yezhu_phone.setText("13800000001");
			}
			
			// The Integer cast unboxes the resource id that getData stored; a row map without that
			// key would give null and fail on unboxing.
			h.yezhu_head.setBackgroundResource((Integer) data.get(position)
					.get("yezhu_head"));
			h.yezhu_name.setText((String) data.get(position)
					.get("yezhu_name"));
			h.yezhu_phone.setText((String) data.get(position)
					.get("yezhu_phone"));
			return convertView;// 返回值,就是最终展示到用户面前的Item条目对象
		}
	}
	
	/**
	 * Builds four identical rows, each with its own HashMap, so changing one row's map leaves the
	 * others alone; R.drawable.daiti is autoboxed to Integer when it is put.
	 */
	private List<Map<String, Object>> getData() { // 将数据模拟出来
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("yezhu_head", R.drawable.daiti);
			map.put("yezhu_name", "房主-张三");
			map.put("yezhu_phone", "电话：13800000000");
			list.add(map);
		}
		return list;
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		// Opens the add screen, and this activity stays on the back stack beneath it.
		case R.id.right_text_btn:
			startActivity(new Intent(this, YezhuAddActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void initControl() {
		super.initControl();

	}

	@Override
	public void setTranslucentStatus(boolean on) {
		super.setTranslucentStatus(on);

	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);

	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (null != mBaseData) {
			 // As on the add screen, a null or non-numeric code throws NumberFormatException here;
			 // otherwise the raw data is toasted after the switch.
			 int code = Integer
					 .parseInt(mBaseData.code);
				 Log.e("", "DDDDDD="+code);
				 switch (code) {
				 case 0:
					 if ("reciveInsert".equals(method)) {
						 finish();
					 }
					 break;
				 default:
					 ToastUtils.show(this, mBaseData.desc);
					 break;
				 }
		}
		ToastUtils.show(this, data);
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
