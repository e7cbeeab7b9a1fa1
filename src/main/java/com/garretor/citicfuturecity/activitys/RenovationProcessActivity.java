/*
 * Shows the decoration process as a web page, with JavaScript, file access and zoom controls
 * enabled. onCreate builds the address from CallServices.baseUrl, a string resource and the
 * cellsId stored in preferences. Links open inside the same view through webViewClient. The back
 * key steps back through web history before it closes the screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class RenovationProcessActivity extends BaseActivity {
	private WebView webView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovation_process_details);
		webView1 = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// cellsId is read once, when the screen is created, and added as the query parameter.
		webView1.loadUrl(CallServices.baseUrl+getResources().getString(R.string.renovation_process)+"?cellsId="+PreferencesUtils.getString(this, "cellsId"));

		 webView1.setWebViewClient(new webViewClient());
		initTitleView();
		// Unlike the back key, the title button closes the screen at once without stepping back
		// through web history.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RenovationProcessActivity.this.finish();				
			}
		});
	}

	private void getBassketball() {
		RequestParams params = new RequestParams();
		try {
			CallServices.getBassketball(this, params, baseHanlder, true, getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置回退控制webView的回退上一浏览网页,如果不设置的话,不管出现多少次  后退网页就直接结束应用程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
			webView1.goBack();
			return true;
			
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press with no web history left closes the screen.
			finish();
		}
		return false;
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("装修流程");
		rightBtnOne.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sends the time spent on this screen as the event value when it is left.
		MobclickAgent.onEventValue(this, "shijian19", null,(int)getDuraion());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
	
	
	/**
	 * Keeps each tapped link inside webView1 by loading it there and reporting it as handled.
	 */
	private class webViewClient extends WebViewClient
	{
	 @Override
	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 view.loadUrl(url);
		 return true;
	 }
	}
}
