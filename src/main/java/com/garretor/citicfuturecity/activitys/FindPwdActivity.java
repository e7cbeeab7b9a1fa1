/*
 * Password recovery in three gated steps. A picture code drawn on the device must be typed
 * correctly before the SMS button is enabled; the SMS code is then requested for the typed phone;
 * finally the typed SMS code is verified by the server. On success the user goes to
 * ModifyPwdActivity with type "0" and this screen closes. codeResult holds the current picture
 * answer and is checked on every keystroke and again on submit, and paramsMap is reused by both
 * requests.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.CodeGenerator;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.MyCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：手机号、图片验证码、短信验证码校验通过后到 ModifyPwdActivity（type 0）设置新密码
 */
public class FindPwdActivity extends BaseActivity {
	private EditText mobileEt, editCode, checkCodeEt;
	private ImageView imageCode;
	private Button getCodeBtn, checkCodeBtn;
	/**
	 * The answer to the picture on screen, replaced on every refresh; its length also caps what
	 * editCode accepts.
	 */
	private String codeResult;
	/**
	 * Created only after a successful SMS request, so it is null before the first one.
	 */
	private MyCountTimer myCountTimer;
	/**
	 * Shared by both requests and cleared before each one, so the phone key never rides along with
	 * the code check, or the other way round.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initTitleView();
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		// An optional "title" extra lets callers reuse this screen under another title.
		String title = getIntent().getStringExtra("title");
		titleTxt.setText(StringUtils.isEmpty(title) ? "找回密码" : title);
	}

	private void initView() {
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		editCode = (EditText) findViewById(R.id.editCode);
		imageCode = (ImageView) findViewById(R.id.imageCode);
		checkCodeEt = (EditText) findViewById(R.id.check_code_et);
		getCodeBtn = (Button) findViewById(R.id.get_check_code_btn);
		checkCodeBtn = (Button) findViewById(R.id.check_code_btn);
		// Must come after the lookups above, because refreshCode touches imageCode, editCode and
		// getCodeBtn.
		refreshCode();
	}

	/**
	 * 换一张图片验证码；取短信验证码要等图片验证码填对
	 */
	private void refreshCode() {
		imageCode.setImageBitmap(CodeGenerator.getInstance().createBitmap());
		// Read after createBitmap so the stored answer belongs to the picture just shown.
		codeResult = CodeGenerator.getInstance().getCodeResult();
		// On later refreshes clearing the text also fires the watcher. On the first call the
		// watcher is not attached yet, so the explicit disable and state reset below are still
		// needed.
		editCode.setText("");
		// The input is capped at the answer's length. With a 4-character answer at most 4
		// characters can be typed, so the watcher's length test becomes true exactly when the
		// input is complete.
		editCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeResult.length()) });
		getCodeBtn.setEnabled(false);
		updateState(-1);
	}

	private void initEvent() {
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCode();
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
				// The code is judged only once it is complete. With answer "aB3x", typing "aB3"
				// shows no mark and keeps the button disabled, "aB3x" shows the right icon and
				// enables it, and "aB3y" shows the wrong icon. String.equals is case-sensitive.
				if (codeResult.length() == s.length()) {
					boolean right = codeResult.equals(s.toString());
					updateState(right ? R.drawable.icon_right : R.drawable.icon_wrong);
					getCodeBtn.setEnabled(right);
				} else {
					updateState(-1);
					getCodeBtn.setEnabled(false);
				}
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
				// The verify button is enabled as soon as any SMS code text exists; the other
				// checks happen on click.
				checkCodeBtn.setEnabled(s.length() > 0);
			}
		});
		getCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the phone format is left to the server.
				if (StringUtils.isEmpty(mobileEt.getText().toString().trim())) {
					ToastUtils.show(FindPwdActivity.this, "请输入手机号");
					return;
				}
				getCheckCode();
			}
		});
		checkCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-checked here because the verify button's state depends only on the SMS field.
				// This test trims the input, while the watcher compares the raw text.
				if (!codeResult.equals(editCode.getText().toString().trim())) {
					ToastUtils.show(FindPwdActivity.this, "请输入正确的图片验证码");
					return;
				}
				if (StringUtils.isEmpty(mobileEt.getText().toString().trim())
						|| StringUtils.isEmpty(checkCodeEt.getText().toString().trim())) {
					ToastUtils.show(FindPwdActivity.this, "亲，填写不能为空！");
					return;
				}
				checkCode();
			}
		});
	}

	/**
	 * Passing -1 clears the right-hand icon. setCompoundDrawables draws with the bounds already
	 * set, so a loaded icon is sized to 55×55 px first.
	 */
	private void updateState(int resid) {
		Drawable d = null;
		if (-1 != resid) {
			d = getResources().getDrawable(resid);
			d.setBounds(0, 0, 55, 55);
		}
		editCode.setCompoundDrawables(null, null, d, null);
	}

	private void getCheckCode() {
		paramsMap.clear();
		// Only the trimmed phone number is sent.
		paramsMap.put("phone", mobileEt.getText().toString().trim());
		CallServices.getCheckCode(this, paramsMap, baseHanlder, true, "获取中...");
	}

	private void checkCode() {
		paramsMap.clear();
		// Only the trimmed SMS code is sent.
		paramsMap.put("code", checkCodeEt.getText().toString().trim());
		CallServices.checkCode(this, paramsMap, baseHanlder, true, "校验中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		HttpRequests.stopProgressDialog();
		// There is no method filter here: replies to both requests go through the same parse and
		// code check.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData == null) {
			return;
		}
		if ("0".equals(mBaseData.code)) {
			if ("getCheckCode".equals(method)) {
				// A fresh timer is bound to getCodeBtn for each successful SMS request.
				myCountTimer = new MyCountTimer(getCodeBtn, 0, 0);
				myCountTimer.start();
			} else if ("checkCode".equals(method)) {
				// The server keeps the verified phone in the session; ModifyPwd sends only the new password.
				Intent intent = new Intent(this, ModifyPwdActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		} else {
			// On an error code the server's desc is shown, and a running countdown is ended early
			// through onFinish.
			ToastUtils.show(this, mBaseData.desc);
			if (myCountTimer != null) {
				myCountTimer.onFinish();
			}
		}
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A network failure also ends any running countdown.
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
