/*
 * Login screen that checks both fields are filled in, sends the login request through
 * CallServices, and handles the reply in successCallBack, where it is matched by method name. A
 * successful "login" reply stores the user's profile in preferences and opens the next screen. It
 * then fires a "synShoppingCart" request whose reply also arrives in successCallBack. Both
 * requests share paramsMap, which is cleared before each one. userName and pwd are captured in
 * login() so the callback can store the exact values that were sent.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Reused for every request; each sender clears it first so keys from the previous request are
	 * not sent again.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private Button regBtn;
	private Button findPwdBtn;
	private Button loginBtn;
	/**
	 * Set in login() and read back in successCallBack, so they hold the trimmed values the server
	 * accepted.
	 */
	private String userName;
	private String pwd;

	private EditText loginNameEt;
	private EditText loginPwdEt;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitleView();
		initview();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("登录");
	}

	private void initview() {
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginNameEt = (EditText) findViewById(R.id.login_name_et);
        regBtn = (Button) findViewById(R.id.register_btn);
        loginPwdEt = (EditText) findViewById(R.id.login_pwd_et);
        findPwdBtn = (Button) findViewById(R.id.find_pwd_btn);
		// Prefills the phone field from the "phonesd" preference; if it is missing or empty, the
		// field is left blank.
		if (!StringUtils.isEmpty(PreferencesUtils.getString(this, "phonesd"))) {
			loginNameEt.setText(PreferencesUtils.getString(this, "phonesd"));
		}
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		findPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
				intent.putExtra("title", "找回密码");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phon = loginNameEt.getText().toString();
				String serre = loginPwdEt.getText().toString();
				
				// Compares the untrimmed text, so login() is only reached when both fields hold at
				// least one character.
				if (phon == (null) || phon.length() == 0 || serre == (null) || serre.length() == 0) {
					Toast.makeText(LoginActivity.this, "亲，填写不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					login();

				}

			}
		});
	}

	/**
	 * Sends phone, password, the Umeng registration id as deviceToken, and fixed "android" and "3"
	 * markers; the reply is delivered through baseHanlder to successCallBack with method "login".
	 */
	private void login() {

		String device_token = UmengRegistrar.getRegistrationId(this);
		userName = loginNameEt.getText().toString().trim();
		pwd = loginPwdEt.getText().toString().trim();
		paramsMap.clear();
		paramsMap.put("phone", userName);
		paramsMap.put("pwd", pwd);
		paramsMap.put("deviceToken", device_token);
		paramsMap.put("phone_type", "android");
		paramsMap.put("userType", "3");

		CallServices.login(this, paramsMap, baseHanlder, true, "登录中...");		
		
	}

	/**
	 * Links the cart kept under this device's registration id to the "userId" that successCallBack
	 * has just stored, so it must run after the login preferences are written. No progress dialog
	 * is shown for this request.
	 */
	private void synShoppingCart() {
		paramsMap.clear();
		String deviceToken = UmengRegistrar.getRegistrationId(getBaseContext());
		paramsMap.put("deviceId", deviceToken);
		paramsMap.put("userId", PreferencesUtils.getString(getBaseContext(), "userId"));
		CallServices.synShoppingCart(this, paramsMap, baseHanlder, false, "...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {

			// The server code arrives as a string; 0 means success, and any other value shows the
			// server's desc text as a toast.
			int code = Integer.parseInt(mBaseData.code);

			switch (code) {

			// 正确的返回
			case 0:
				if ("login".equals(method)) {

					// The payload is turned back into text and parsed again as a JSONObject so
					// that fields can be read by key.
					String mapJsons = mBaseData.data.toString();
					JSONObject jb = JSON.parseObject(mapJsons);
					
					// fastjson's getString returns null for an absent key, so these unconditional
					// fields are overwritten on every login even when the server omits them.
					PreferencesUtils.putString(this, "customerType", jb.getString("customerType"));
					PreferencesUtils.putString(this, "nickName", jb.getString("nickName"));
					PreferencesUtils.putString(this, "userPic", jb.getString("userPic"));
					PreferencesUtils.putString(this, "realName", jb.getString("realName"));
					PreferencesUtils.putString(this, "sessionId", jb.getString("sessionId"));
					PreferencesUtils.putString(this, "userId", jb.getString("userId"));
					// Optional fields are written only when present, so values from an earlier
					// login survive when the server leaves them out; note "orgId" is stored as
					// "cellsNo" and "number" as "houseNumber".
					if (jb.containsKey("orgId")) {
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
					PreferencesUtils.putString(this, "userName", userName);
					PreferencesUtils.putString(this, "pwd", pwd);
					
					// With no stored "cellsId", the user is sent to community selection. Otherwise
					// a "count" of 0 in the "count" preferences file opens HomeMainActivity, and
					// any other value just closes this screen.
					if(StringUtils.isEmpty(PreferencesUtils.getString(this, "cellsId"))){
						//跳转到小区选择
						Intent intent = new Intent(this,CellsSelectActivity.class);
						intent.putExtra("isFirst", false);
						startActivity(intent);
						
					}else{
						//判断是否跳转到HomeMainActivity
						SharedPreferences sharedPreferences =  getSharedPreferences("count", Activity.MODE_PRIVATE);
						int count = sharedPreferences.getInt("count",0);
						if (count==0) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, HomeMainActivity.class);
							startActivity(intent);
						}
						else{
							finish();
						}	
						
					}
					
					this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
					// Runs on every successful login whichever screen was chosen, and finish()
					// after it always closes the login screen.
					synShoppingCart();
					finish();
				} else if ("synShoppingCart".equals(method)) {
					Log.d("LoginActivity", "同步购物车成功");
				}

				break;

			default:
				ToastUtils.show(LoginActivity.this, mBaseData.desc);
				break;
			}
		}
		// Called for every reply, including unparseable ones, so the dialog opened by login() is
		// always dismissed.
		HttpRequests.stopProgressDialog();
	}

	@Override
	public void failCallBack(String method, String error) {
		// Failures are left entirely to BaseActivity's handling.
		super.failCallBack(method, error);
	}

	@Override
	protected void onHandleMessage(final Message msg) {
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
		// Paired with MobclickAgent.onResume so the analytics session for this screen is opened
		// and closed with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}
