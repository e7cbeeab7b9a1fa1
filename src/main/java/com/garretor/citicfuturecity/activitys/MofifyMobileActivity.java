/*
 * Confirms the user's identity before a mobile number change. It prefills the stored mobile
 * number, asks for the login password and sends both through CallServices.login. On a code 0 reply
 * for "login", successCallBack refreshes the stored profile fields, opens UserUpdatePhoneActivity
 * and finishes this screen. Any other code shows the server's desc. The screen also offers a
 * direct call to a stored service number and a jump to registration. paramsMap is rebuilt on each
 * login call.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号码
 */
public class MofifyMobileActivity extends BaseActivity {
	
	/**
	 * Sends the verification request through login once both fields are filled.
	 */
	private Button loginBtn;
	private Button regBtn;
	private Button findPwdBtn;
	/**
	 * Places a direct call to the number stored under the "tel" preference.
	 */
	private Button callService;
	private EditText loginNameEt;
	private EditText loginPwdEt;
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_mobile);
		initTitleView();
		initview();
		initEvent();
	}
	
	@Override
	public void initTitleView(){
		super.initTitleView();
		
		titleTxt.setText("修改手机号码");
	}
	
	private void initview() {
		loginBtn = (Button)findViewById(R.id.login_btn);
		
		loginNameEt = (EditText)findViewById(R.id.login_name_et);
		regBtn = (Button)findViewById(R.id.register_btn);
		loginPwdEt = (EditText)findViewById(R.id.login_pwd_et);
		findPwdBtn = (Button)findViewById(R.id.find_pwd_btn);
		// These hints are set in code, while the focus listeners in initEvent restore
		// R.string.phone and R.string.screat instead.
		loginNameEt.setHint("请输入原手机号");
		loginPwdEt.setHint("请输入登录密码");
		
		callService = (Button)findViewById(R.id.contact_service_btn);
		
		// Prefilled from the "mobile" preference, the same key that successCallBack overwrites
		// after a successful reply.
		loginNameEt.setText(PreferencesUtils.getString(MofifyMobileActivity.this, "mobile"));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MofifyMobileActivity.this.finish();
			}
		});
	}
	
	private void initEvent() {
		//呼叫客服
		callService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read from preferences on each tap, falling back to an empty
				// string, and ACTION_CALL dials it directly rather than opening the dialer.
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+PreferencesUtils.getString(MofifyMobileActivity.this,"tel","")));
				startActivity(intent);			
			}
		});
		
		//跳到注册页面
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MofifyMobileActivity.this,RegistActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phon = loginNameEt.getText().toString();
				String serre = loginPwdEt.getText().toString();
				//登录操作				
				if ((phon == null || phon.length() == 0)||(serre == null || serre.length() == 0)) {
					Toast.makeText(MofifyMobileActivity.this, "亲，填写不能为空！", Toast.LENGTH_SHORT).show();					
				}else {
					login();
				}							
			}
		});
		loginNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					loginNameEt.setHint(null);
				} else {

					loginNameEt.setHint(getResources().getString(R.string.phone));
				}
			}
		});
		loginPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					loginPwdEt.setHint(null);
				} else {

					loginPwdEt.setHint(getResources().getString(R.string.screat));
				}
			}
		});
		
	}
	
	/**
	 * Builds the request from the trimmed phone and password, the push registration id from
	 * UmengRegistrar as deviceToken, phone_type "android" and userType "3". The reply comes back
	 * to successCallBack as method "login".
	 */
	private void login(){	
		paramsMap.clear();
		paramsMap.put("phone", loginNameEt.getText().toString().trim());
		paramsMap.put("pwd", loginPwdEt.getText().toString().trim());
		String device_token = UmengRegistrar.getRegistrationId(this);
		paramsMap.put("deviceToken", device_token);
		paramsMap.put("phone_type", "android");
		paramsMap.put("userType", "3");
		CallServices.login(this, paramsMap, baseHanlder, true, "验证中...");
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

		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0://成功
				if("login".equals(method)){
					// As in the password screen, data is re-parsed as a JSONObject. Optional
					// building and house keys are stored only when present, so earlier values
					// survive a reply without them.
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
					
					// Unlike the password screen, no password is stored here. There is also no
					// case for code 1, so that code falls to default and shows desc.
					Intent i = new Intent(this, UserUpdatePhoneActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// Reached after any parsed reply, and also when parsing gave null, so the progress dialog
		// opened by login is closed in both cases.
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
