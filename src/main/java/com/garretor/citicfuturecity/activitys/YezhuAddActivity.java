/*
 * Shows a form for adding a resident, with name, phone and type fields and a confirm button, and
 * closes itself when the back button is pressed. The title is set after the layout is inflated,
 * and listeners are attached only after initView has looked up the widgets. Server replies arrive
 * through successCallBack, which parses them as BaseData and closes the screen when a
 * "reciveInsert" call returns code 0.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 住户新增页面
 */

public class YezhuAddActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText yezhu_name, yezhu_phone, yezhu_type;
	private Button yezhu_sure;
	Map<String, Object> paramsMap = new HashMap<String, Object>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yezhu_add);
		initTitleView();
		// initView must run before initEvent, because initEvent registers this activity on
		// yezhu_sure, which is null until it has been looked up.
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("新增");
	}

	private void initView() {
		yezhu_name = (EditText) findViewById(R.id.yezhu_name);
		yezhu_phone = (EditText) findViewById(R.id.yezhu_phone);
		yezhu_type = (EditText) findViewById(R.id.yezhu_type);
		yezhu_sure = (Button) findViewById(R.id.yezhu_sure);
	}

	private void initEvent() {
		leftBtn.setOnClickListener(this);
		yezhu_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only left_btn has its own case here; any other view id reaches default and nothing
		// happens.
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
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
			 // parseInt throws NumberFormatException if code is null or not a decimal integer, so
			 // such a reply ends this callback before any toast is shown.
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
		// This runs whether or not the reply parsed, so the raw response text is shown as well as
		// any desc toast from the switch.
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
