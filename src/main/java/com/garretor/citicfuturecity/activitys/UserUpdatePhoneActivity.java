/*
 * Changes the signed-in user's phone number in two server steps: first an SMS code is requested
 * for the new number, then the number and the code are submitted with the stored userId. Both
 * button handlers share one paramsMap and the same BaseActivity handler, so successCallBack tells
 * the replies apart by method name. A successful code request starts a countdown on the code
 * button, and a successful update writes the new number into preferences and closes the screen.
 * Any error reply or failed request ends the countdown.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.MyCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机号：新手机号收短信验证码，提交后更新本地保存的手机号
 */
public class UserUpdatePhoneActivity extends BaseActivity {
	private TextView descTv;
	private EditText mobileEt, checkCodeEt;
	private Button getCodeBtn, submitBtn;
	/**
	 * Created only after the first successful code request, so it is null until then, and the
	 * reset calls below check for that.
	 */
	private MyCountTimer myCountTimer;
	private String newPhone;
	/**
	 * Shared by both requests; each handler clears it first so that, for example, "regist" is not
	 * sent with updatePhone.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_phone);
		initTitleView();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("更换手机号");
	}

	private void initView() {
		descTv = (TextView) findViewById(R.id.desc_tv);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		checkCodeEt = (EditText) findViewById(R.id.check_code_et);
		getCodeBtn = (Button) findViewById(R.id.get_check_code_btn);
		submitBtn = (Button) findViewById(R.id.check_code_btn);
		// Shows the stored number, or nothing after the colon when no "mobile" is saved.
		descTv.setText("当前手机号：" + PreferencesUtils.getString(this, "mobile", "")
				+ "\n更换后，请使用新手机号登录");
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only while the code field has text; emptying the field
				// disables it again.
				submitBtn.setEnabled(s.length() > 0);
			}
		});
		getCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mobileEt.getText().toString().trim();
				// Only emptiness is checked before the request.
				if (StringUtils.isEmpty(phone)) {
					ToastUtils.show(UserUpdatePhoneActivity.this, "请输入新手机号");
					return;
				}
				paramsMap.clear();
				paramsMap.put("phone", phone);
				// Like registration: the new number must not belong to an account yet.
				paramsMap.put("regist", "1");
				CallServices.getCheckCode(UserUpdatePhoneActivity.this, paramsMap, baseHanlder, true, "获取中...");
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mobileEt.getText().toString().trim();
				String code = checkCodeEt.getText().toString().trim();
				if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
					ToastUtils.show(UserUpdatePhoneActivity.this, "亲，填写不能为空！");
					return;
				}
				// Kept so successCallBack saves the number that was actually submitted, even if
				// the field is edited while the request runs.
				newPhone = phone;
				paramsMap.clear();
				paramsMap.put("phone", phone);
				paramsMap.put("code", code);
				paramsMap.put("userId", PreferencesUtils.getString(UserUpdatePhoneActivity.this, "userId"));
				CallServices.updatePhone(UserUpdatePhoneActivity.this, paramsMap, baseHanlder, true, "提交中...");
			}
		});
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		HttpRequests.stopProgressDialog();
		// The dialog is already stopped, so a reply that does not parse just ends silently.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData == null) {
			return;
		}
		if ("0".equals(mBaseData.code)) {
			if ("getCheckCode".equals(method)) {
				// A new timer is built for each successful code request and replaces the earlier
				// one.
				myCountTimer = new MyCountTimer(getCodeBtn, 0, 0);
				myCountTimer.start();
			} else if ("updatePhone".equals(method)) {
				// userName is the phone the silent login at start-up sends.
				PreferencesUtils.putString(this, "mobile", newPhone);
				PreferencesUtils.putString(this, "userName", newPhone);
				ToastUtils.show(this, "手机号已更换");
				finish();
			}
		} else {
			// On an error reply the server's desc is shown and, for a code request, the countdown
			// is ended.
			ToastUtils.show(this, mBaseData.desc);
			if ("getCheckCode".equals(method) && myCountTimer != null) {
				myCountTimer.onFinish();
			}
		}
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A failed request of either kind ends any running countdown.
		if (myCountTimer != null) {
			myCountTimer.onFinish();
		}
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
