/*
 * Collects sign-up details for one activity, which arrives as the "ActivityBean" extra. Contact
 * name, phone and building are pre-filled from stored preferences, and the person count starts at
 * 1. Tapping the apply button checks the count, then getActivityApply posts the form through
 * CallServices. On code 0, successCallBack finishes with a non-null result Intent, which the
 * detail screen reads as a completed sign-up.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.ActivityBean;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityApplyActivity extends BaseActivity {

	private ActivityBean activityBean;

	private EditText et_contactPerson;
	private EditText et_contactPhone;
	private TextView tv_houseId;
	private EditText et_applyPersonNum;
	private Button btn_apply;

	/**
	 * This map is reused for each submit and cleared first, so no entry from an earlier attempt is
	 * sent again.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();//报名参数


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);

		// The screen needs this extra, because initTitleView reads activityTitle from it straight
		// away.
		activityBean = (ActivityBean) getIntent().getSerializableExtra("ActivityBean");

		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();

		titleTxt.setText(activityBean.activityTitle);

	}

	private void initView() {

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_contactPerson = (EditText)findViewById(R.id.et_contactPerson);
		et_contactPerson.setText(PreferencesUtils.getString(this, "realName"));
		et_contactPhone = (EditText)findViewById(R.id.et_contactPhone);
		et_contactPhone.setText(PreferencesUtils.getString(this, "userName"));
		tv_houseId = (TextView)findViewById(R.id.tv_houseId);
		tv_houseId.setText(PreferencesUtils.getString(this, "buildName"));

		et_applyPersonNum = (EditText)findViewById(R.id.et_applyPersonNum);
		et_applyPersonNum.setText("1");

		btn_apply = (Button)findViewById(R.id.btn_apply);
		btn_apply.setBackgroundColor(Color.parseColor("#E51C23"));

		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int personNum;
				try {
					// Empty or non-numeric text such as "abc" shows the count prompt and sends
					// nothing.
					personNum = Integer.parseInt(et_applyPersonNum.getText().toString().trim());
				} catch (NumberFormatException e) {
					ToastUtils.show(getBaseContext(), "请输入报名人数！");
					return;
				}
				// Any parsed count of 10 or less is submitted. For example, "3" sends the request,
				// while "11" only shows the limit toast.
				if(personNum <= 10) {
					getActivityApply(activityBean.activityId);
				}else{
					ToastUtils.show(getBaseContext(),"亲，人数不能多于10人哦！");
				}
			}
		});

	}



	public void getActivityApply(int activityId) {

		paramsMap.clear();
		paramsMap.put("activityId", "" + activityId);
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
		// The trimmed text from the field is sent, not the parsed int.
		paramsMap.put("applyPersonNum", et_applyPersonNum.getText().toString().trim());
		paramsMap.put("contactPerson",et_contactPerson.getText().toString().trim());
		paramsMap.put("contactPhone",et_contactPhone.getText().toString().trim());
		// Type "1" marks this as a sign-up. The detail screen's cancel path sends "2" with empty
		// contact fields.
		paramsMap.put("type", "1");

		CallServices.getActivityApply(this, paramsMap, baseHanlder, true, "加载中...");

	}


	@SuppressWarnings("static-access")
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);

		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		// Code 0 counts as success. Any other code shows a fixed failure toast rather than the
		// server's desc.
		int code = Integer.parseInt(mBaseData.code);
		switch (code) {
			case 0:
				if ("getActivityApply".equals(method)) {

					ToastUtils.show(getBaseContext(), "报名成功！");
					// Result code 0 has the same value as RESULT_CANCELED. The detail screen
					// ignores the code and checks only that the Intent is non-null, so this empty
					// Intent is what marks the sign-up there.
					setResult(0, new Intent());
					finish();
				}
				break;
			default:
				ToastUtils.show(getBaseContext(), "报名失败！");
				break;
		}
		// The progress dialog is closed on both success and failure codes.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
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

	private void onRefreshLoadComplete() {
	}
}
