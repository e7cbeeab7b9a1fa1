/*
 * Shows a basketball-court page in a WebView. The URL joins CallServices.baseUrl, a string
 * resource and the stored cellsId. Links load in the same view, and the back key walks the WebView
 * history before closing. The title bar gets a cart button that opens ShoppingCartActivity, and
 * onPause reports the time on screen to MobclickAgent.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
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

public class BassketballActivity extends BaseActivity{

	private WebView webView1;
	String cellId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basskeball_activity);
		webView1=(WebView) findViewById(R.id.webView);
		WebSettings s = webView1.getSettings();
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		s.setBuiltInZoomControls(true);
		String basskelurl=CallServices.baseUrl + getResources().getString(R.string.bassketball);
		// A missing preference gives an empty string, so the URL then ends in "?cellsId=".
		cellId=  PreferencesUtils.getString(this, "cellsId","");
		webView1.loadUrl(basskelurl+"?cellsId="+cellId);
		webView1.setWebViewClient(new webViewClient ());
	
		// Called after setContentView so the title-bar lookups find their views before leftBtn is
		// used.
		initTitleView();
	  	leftBtn.setOnClickListener(new View.OnClickListener() {
	  		@Override
	  		public void onClick(View v) {
	  			finish();
		}
	  	});
	}
	private class webViewClient extends WebViewClient{
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {    
			   view.loadUrl(url);  
			   return true;  
		   }  
	}	

	private void getBassketball(){
		RequestParams params = new RequestParams();
		try {
			// baseHanlder is passed so the response returns through successCallBack or
			// failCallBack; exceptions are only printed.
			CallServices.getBassketball(this,params, baseHanlder, true, getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While the WebView has history, back goes one page back and the key is consumed.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {  
	    	webView1.goBack();   //goBack()表示返回WebView的上一页面  
	           return true;  
	       }  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	       finish();//结束当前界面  
	    }
	    // The base onKeyDown is not called, and false is returned for every key, including the
	    // back press that finished the activity.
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
		// super runs first so that titleTxt and rightBtnOne are bound before use.
		super.initTitleView();
		titleTxt.setText("篮球场");
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before the cart screen starts.
				MobclickAgent.onEvent(BassketballActivity.this, "yhzx002");
				Intent i = new Intent(getBaseContext(), ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
		});

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  
		// super.onPause has already set endTime, so getDuraion covers this visit; it is cast to
		// int and sent with no extra attributes.
		MobclickAgent.onEventValue(this, "shijian11", null, (int)getDuraion());
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
	}
}
