/*
 * Shows a web page in a ProgressWebView, taking the address and header title from the launching
 * intent's "url" and "title" extras; the header's left button closes the screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.view.View;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.views.ProgressWebView;

public class HtmlActivity extends BaseActivity{
	private ProgressWebView webView;
	private String url = "";
	private String title = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url);
		// Read before initTitleView, which writes the title into the header.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		initTitleView();
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.loadUrl(url);
	}
	
	@Override
	public void initControl() {
		super.initControl();
	}
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("" + title);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
