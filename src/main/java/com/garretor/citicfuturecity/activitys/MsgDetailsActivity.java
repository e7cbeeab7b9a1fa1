/*
 * Read-only screen that shows one message's title, content and time, taken from the "title",
 * "content" and "time" intent extras. It sends no requests, and its callback and lifecycle
 * overrides pass through to BaseActivity, with only onPause and onResume adding MobclickAgent
 * calls.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.umeng.analytics.MobclickAgent;

public class MsgDetailsActivity extends BaseActivity {
	
	private TextView titleTv;
	private TextView contentTv;
	private TextView timeTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It reuses the notice details layout, so the view ids below come from that layout.
		setContentView(R.layout.activity_notice_details);
		initTitleView();
		initView();
		initEvent();
		// initData must follow initView, because it writes into the TextViews that initView looks
		// up.
		initData();
	}
	
	@Override
	public void initTitleView(){
		super.initTitleView();
		
		titleTxt.setText("消息详情");
	}
	
	private void initView() {
		titleTv = (TextView)this.findViewById(R.id.notice_title_tv);
		contentTv = (TextView)this.findViewById(R.id.notice_content_tv);
		timeTv = (TextView)this.findViewById(R.id.notice_time_tv);
	}
	
	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		// getStringExtra returns null for a missing extra, and setText then shows an empty field.
		titleTv.setText(getIntent().getStringExtra("title"));
		contentTv.setText(getIntent().getStringExtra("content"));
		timeTv.setText(getIntent().getStringExtra("time"));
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
		
	}
	/**
	 * 请求成功返回方法回调
	 * @param method
	 * @param status
	 * @param data
	 */
	@Override
	public void successCallBack(String method,int status,String data) {
		super.successCallBack(method,status,data);
		
	}
	
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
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
		// Paired with MobclickAgent.onResume in onResume so Umeng analytics can track this
		// screen's sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	
}
