/*
 * Shows a company's web page inside a WebView, taking the Companys object from the "company"
 * intent extra for both the URL and the title. Links open in the same WebView, and Back walks its
 * history before closing the activity. Pause and resume are reported to the analytics agent.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.Companys;
import com.garretor.citicfuturecity.service.CallServices;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class RenovationDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renovation_details);
        webView1 = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView1.getSettings();
        // JavaScript, file access and built-in zoom are enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // The extra must be present, because its url is loaded at once and its interiorName sets
        // the title; initTitleView therefore runs after company is assigned.
        company = (Companys) getIntent().getParcelableExtra("company");
        webView1.loadUrl(company.url);
        webView1.setWebViewClient(new webViewClient());
        initTitleView();

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBassketball() {
        RequestParams params = new RequestParams();
        try {
            CallServices.getBassketball(this, params, baseHanlder, true,
                getResources().getString(R.string.loading_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Companys company;

    /**
     * Returning true after loadUrl keeps each clicked link inside this WebView instead of handing
     * it to another app.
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
        // Back moves through the WebView history first; when there is no history, back closes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
            webView1.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void successCallBack(String method, int statusCode, String content) {
        super.successCallBack(method, statusCode, content);
    }

    @Override
    public void failCallBack(String method, String data) {
        super.failCallBack(method, data);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText(company.interiorName);
        rightBtnOne.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the analytics agent sees each period this screen is in the
        // foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private WebView webView1;
}
