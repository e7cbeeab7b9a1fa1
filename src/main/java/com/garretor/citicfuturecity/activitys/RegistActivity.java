/*
 * Runs the first registration step: the user must match an on-screen image code, request an SMS
 * code for a phone number, and then submit that SMS code. refreshCode draws a new image and stores
 * its answer in codeResult, and a text watcher on the image-code field enables the send-code
 * button only on an exact match. Both network calls go through CallServices with the inherited
 * baseHanlder. Results come back in successCallBack and failCallBack, which tell the calls apart
 * by method name. A successful SMS check opens RegisterDetailActivity, while a successful send
 * starts a countdown timer on the send button.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.CodeGenerator;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.MyCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends BaseActivity {
	private EditText editCode,checkCodeEt,mobileEt;
	private ImageView imageCode;
	/**
	 * Answer to the image currently shown; it is read both by the live watcher on editCode and
	 * again when the SMS code is submitted.
	 */
	private String codeResult;
	private Button getCodeBtn,checkCodeBtn;
	private CheckBox acceptUserProCb;
	private TextView educe,educe1;
	/**
	 * Stays null until an SMS send first succeeds, which is why the failure paths check it before
	 * use.
	 */
	MyCountTimer myCountTimer; 
	/**
	 * Shared by both requests and cleared before each one, so fields from one request are never
	 * sent with the other.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private String checkCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initTitleView();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("注册");
	}

	private void initView() {	
		editCode=(EditText)findViewById(R.id.editCode);
		imageCode=(ImageView)findViewById(R.id.imageCode);
		mobileEt = (EditText)findViewById(R.id.mobile_et);
		checkCodeEt = (EditText)findViewById(R.id.check_code_et);
		getCodeBtn = (Button)findViewById(R.id.get_check_code_btn);
		checkCodeBtn = (Button)findViewById(R.id.check_code_btn);
		acceptUserProCb = (CheckBox)findViewById(R.id.accept_user_protocol_cb);
		educe = (TextView)findViewById(R.id.educe);
		educe1 = (TextView)findViewById(R.id.educe1);
		// Must run after the views above are looked up, because refreshCode touches imageCode,
		// editCode and getCodeBtn; it runs before initEvent, so the watcher is not yet attached
		// when the field is first cleared.
		refreshCode();
	}
	
	private void refreshCode(){
		imageCode.setImageBitmap(CodeGenerator.getInstance().createBitmap());
		codeResult=CodeGenerator.getInstance().getCodeResult();
		editCode.setText("");
		// The field accepts exactly as many characters as the answer; for a 4-character code, a
		// fifth keystroke is rejected.
		InputFilter[] filters={new InputFilter.LengthFilter(codeResult.length())};
		editCode.setFilters(filters);
		// A new image always invalidates the previous match, so sending an SMS is blocked until
		// the new code is typed.
		getCodeBtn.setEnabled(false);
		updateState(-1);
	}

	private void initEvent() {
		educe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = CallServices.baseUrl + "service_agrement.html";
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, HtmlActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "中信云生活用户协议");
				startActivity(intent);	
			}
		});
		educe1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = CallServices.baseUrl + "privacy_agreement.html";
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, HtmlActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "用户隐私协议");
				startActivity(intent);	
			}
		});
		imageCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCode();
			}
		});
		checkCodeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This only enables the button; deleting the text again does not disable it.
				if (s.toString().length() > 0){
					checkCodeBtn.setEnabled(true);
				}
			}
		});
		editCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The code is judged only once the field is full; with a 4-character code, typing
				// 3 characters leaves the previous icon and button state unchanged.
				if(codeResult.length() == s.length()){
					if(codeResult.equals(s.toString())){
						updateState(R.drawable.icon_right);
						getCodeBtn.setEnabled(true);
					}else{
						updateState(R.drawable.icon_wrong);
						getCodeBtn.setEnabled(false);
					}
				}
			}
		});
		getCodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCheckCode();
			}
		});
		checkCodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the agreement box unchecked, the click does nothing and shows no message.
				if (acceptUserProCb.isChecked()) {
					// The image code is checked again here, trimmed, because the button's enabled
					// state says nothing about the image field.
					if (!TextUtils.isEmpty(codeResult)
							&& codeResult.equals(editCode.getText().toString().trim())) {
						String phon = mobileEt.getText().toString();
						String serre = checkCodeEt.getText().toString();
						if (phon != null && phon.length() != 0 && serre != null && serre.length() != 0) {
							checkCode();
						} else {
							Toast.makeText(RegistActivity.this, "亲，填写不能为空！", Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastUtils.show(RegistActivity.this, "请输入正确的图片验证码");
					}
				}
			}
		});
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	
	}
	
	private void updateState(int resid){
		Drawable d = null;
		// The value -1 means no icon, so the right-hand drawable is removed.
		if(-1 != resid){
			try {
				d=getResources().getDrawable(resid);
				// setCompoundDrawables draws with the drawable's own bounds, so without this
				// 55-pixel box the icon would not show.
				d.setBounds(0, 0, 55, 55);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editCode.setCompoundDrawables(null, null, d, null);
	}
	
	protected void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(uri);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getCheckCode() {
		paramsMap.clear();
		paramsMap.put("phone", mobileEt.getText().toString());
		// The method names "getCheckCode" and "checkCode" come back in successCallBack and select
		// the branch taken there.
		paramsMap.put("regist", "1");
		CallServices.getCheckCode(this, paramsMap, baseHanlder, true, "获取中...");
	}
	
	private void checkCode() {
		paramsMap.clear();
		paramsMap.put("code", checkCodeEt.getText().toString().trim());
		CallServices.checkCode(this, paramsMap, baseHanlder, true, "校验中...");
	}
	
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The server's code arrives as a string; 0 is success and any other value takes the
			// default branch.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if ("getCheckCode".equals(method)) {
					// The countdown runs on the send button itself, one new timer for each
					// successful send.
					myCountTimer = new MyCountTimer(getCodeBtn, 0, 0);
					myCountTimer.start();
				} else if ("checkCode".equals(method)) {
					ToastUtils.show(RegistActivity.this, mBaseData.desc);
					Intent intent = new Intent(RegistActivity.this, RegisterDetailActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				HttpRequests.stopProgressDialog();
				break;

			default:
				HttpRequests.stopProgressDialog();
				ToastUtils.show(RegistActivity.this, mBaseData.desc);
				// onFinish is called directly so the countdown ends at once after a rejected
				// request.
				if (myCountTimer != null) {
					myCountTimer.onFinish();
				}
				break;
			}
		}
	}
	
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A transport failure ends the countdown in the same way as a server-side rejection.
		if (myCountTimer != null) {
			myCountTimer.onFinish();
		}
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
		// The analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
