/*
 * Lets the user set a new password, typed twice, either as a password change (type "1") or as
 * password recovery. onCreate reads the type extra, binds the views and sets up the listeners. A
 * tap on the button runs update, which checks both fields and sends them through
 * CallServices.update with baseHanlder. The reply comes back through successCallBack, which on
 * success stores the returned profile and the sent password in preferences. It then opens the
 * login screen for type "0" or the home screen otherwise. paramsMap is shared between update and
 * the callback.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码或者找回密码功能(type==1为修改密码，==0为找回密码)
 */
public class ModifyPwdActivity extends BaseActivity {
	
	private EditText pwdEt;
	private EditText confirmPwdEt;
	private Button modifyBtn;
	/**
	 * Refilled on each update call and read back in successCallBack to store the "pwd" that was
	 * sent, so it has to keep the last request's values until the reply is handled.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/**
	 * Set once in onCreate from the "type" extra and null when that extra is absent. A null type
	 * gives the recovery title in initTitleView, but successCallBack sends it to the home screen,
	 * as for a change.
	 */
	private String type;//1为修改密码0为找回密码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		type = getIntent().getStringExtra("type");
		modifyBtn = (Button)findViewById(R.id.modify_btn);
		pwdEt = (EditText)findViewById(R.id.password_et);
		confirmPwdEt = (EditText)findViewById(R.id.confirm_password_et);
		// The same string resources are put back as hints by the focus listeners in initEvent when
		// a field loses focus.
		pwdEt.setHint(getResources().getString(R.string.usersecreat));
		confirmPwdEt.setHint(getResources().getString(R.string.usersecreat1));
		// initTitleView reads type and writes to modifyBtn, so it must run after both are assigned
		// above.
		initTitleView();
		initEvent();
	}
	
	@Override
	public void initTitleView(){
		super.initTitleView();
		
		if ("1".equals(type)) {
			titleTxt.setText("修改密码");
			modifyBtn.setText("修改密码");
		}else{
			titleTxt.setText("找回密码");
			modifyBtn.setText("找回密码");
		}
	}
	
	/**
	 * Both fields are trimmed, so " abc123 " counts as six characters. Each failed check shows one
	 * toast and returns, so a request is only sent when both values are non-empty, at least 6
	 * characters long and equal.
	 */
	private void update(){
		String pwd = pwdEt.getText().toString().trim();
		String pwd2 = confirmPwdEt.getText().toString().trim();
		paramsMap.clear();
		paramsMap.put("pwd", pwd);
		paramsMap.put("pwd2", pwd2);
		if(StringUtils.isEmpty(pwd)){
			ToastUtils.show(this, "密码不能为空");
			return;
		}
		if(StringUtils.isEmpty(pwd2)){
			ToastUtils.show(this, "密码不能为空");
			return;
		}
		// The length is taken after trimming: "12345" is rejected and "123456" passes.
		if(pwd.length()<6){
			ToastUtils.show(this, "密码至少输入6位");
			return;
		}
		
		if(pwd2.length()<6){
			ToastUtils.show(this, "密码至少输入6位");
			return;
		}
		
		// Equality is checked last, so a short pair gets the length message even when the two
		// values differ.
		if(!pwd2.equals(pwd)){
			ToastUtils.show(this, "您输入的两次密码不一样");
			return;
		}
		// The reply comes back to successCallBack under the method name "update", and that
		// callback closes the progress dialog after handling it.
		CallServices.update(this, paramsMap, baseHanlder, true, "修改中...");
	}
	
	private void initEvent() {
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update();
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		// The hint is hidden while the field has focus and restored from R.string.usersecreat when
		// focus leaves, matching the hint set in onCreate.
		pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					pwdEt.setHint(null);
				} else {

					pwdEt.setHint(getResources().getString(R.string.usersecreat));
				}
			}
		});
		
		confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					confirmPwdEt.setHint(null);
				} else {

					confirmPwdEt.setHint(getResources().getString(R.string.usersecreat1));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

		// The body is parsed into BaseData. A null result skips the switch, but the progress
		// dialog is still stopped below.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The string code is parsed as an int: 0 is success, 1 goes back to login for any
			// method, and any other value shows the server's desc.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0://成功
				// Only the "update" reply is handled, so code 0 for any other method name does
				// nothing here.
				if("update".equals(method)){
					// data is turned back into a string and re-parsed as a JSONObject. The fields
					// written unconditionally use getString, which returns null for a missing key.
					// The building and house keys are only written when present, so earlier stored
					// values stay otherwise.
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					PreferencesUtils.putString(this, "customerType", jb.getString("customerType"));
					PreferencesUtils.putString(this, "nickName", jb.getString("nickName"));
					PreferencesUtils.putString(this, "userPic", jb.getString("userPic"));
					PreferencesUtils.putString(this, "realName", jb.getString("realName"));
					PreferencesUtils.putString(this, "sessionId", jb.getString("sessionId"));
					PreferencesUtils.putString(this, "userId", jb.getString("userId"));
					if(jb.containsKey("orgId")){
						// The server key orgId is stored under the preference name "cellsNo".
						PreferencesUtils.putString(this, "cellsNo", jb.getString("orgId"));
					}
					if(jb.containsKey("buildRealName")){
						PreferencesUtils.putString(this, "buildRealName", jb.getString("buildRealName"));
					}
					if(jb.containsKey("buildName")){
						PreferencesUtils.putString(this, "buildName", jb.getString("buildName"));
					}
					if(jb.containsKey("houseId")){
						PreferencesUtils.putString(this, "houseId", jb.getString("houseId"));
					}
					if(jb.containsKey("number")){
						PreferencesUtils.putString(this, "houseNumber", jb.getString("number"));
					}
					PreferencesUtils.putString(this, "sex", jb.getString("sex"));
					PreferencesUtils.putString(this, "eMail", jb.getString("eMail"));
					PreferencesUtils.putString(this, "mobile", jb.getString("mobile"));
					// The saved password comes from paramsMap, which holds the value update sent,
					// rather than from the fields as they are now.
					PreferencesUtils.putString(this, "pwd", (String) paramsMap.get("pwd"));
					// Recovery returns to the login screen, while a change, or a missing type,
					// goes to the home screen. Both paths finish this screen.
					if ("0".equals(type)) {
						Intent i = new Intent(this, LoginActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}else{
						Intent i = new Intent(this, HomeMainActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					}
				}
				break;
			case 1:
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// This runs after the switch whatever code was received, including when parsing gave null.
		HttpRequests.stopProgressDialog();
		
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
