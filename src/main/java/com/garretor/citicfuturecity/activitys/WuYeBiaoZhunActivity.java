/*
 * Shows the property fee standard page in a WebView loaded from CallServices.baseUrl with the
 * saved propertyId. getInfoPay is also called with the same id, and its reply only closes the
 * progress dialog because the page carries the content. Links stay inside the WebView, and Back
 * walks its history before leaving.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public class WuYeBiaoZhunActivity extends BaseActivity {

	WebView webView1;

	TextView educe;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaozhun_educe);
		educe = (TextView) findViewById(R.id.educe1);
		
		webView1 = (WebView)findViewById(R.id.webView2);
		initTitleView();
		event();
		getInfo();
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);// 载入js
		webSettings.setAllowFileAccess(true);// 允许访问文件
		webSettings.setBuiltInZoomControls(true);// 显示放大缩小比例
		webView1.loadUrl(CallServices.baseUrl+"property/charger.xhtml?propertyId="+PreferencesUtils.getString(this, "propertyId"));
		webView1.setWebViewClient(new webViewClient());

	}
	
	/**
	 * Loading the URL here and returning true keeps each followed link inside this WebView.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the WebView history first. Any other key gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
			webView1.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void event() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}
	/**
	 * Calls getInfoPay with propertyId as a query parameter and shows the loading_tip text while
	 * it runs.
	 */
	private void getInfo() {
		RequestParams params = new RequestParams();
		PreferencesUtils.getString(this, "propertyId");
		params.addQueryStringParameter("propertyId",
				PreferencesUtils.getString(this, "propertyId"));
		try {
			CallServices.getInfoPay(this, params, baseHanlder, true, getResources().getString(R.string.loading_tip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	// 设置标题
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("收费标准");
	}

	/*
	 * getInfoPay 返回：关闭加载框（页面内容由网页显示）
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		HttpRequests.stopProgressDialog();
	}

	/*
	 * 访问失败
	 */
	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);

	}

	// 友盟统计
	@Override
	protected void onPause() {
		// Pairs with the MobclickAgent.onResume call below.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
