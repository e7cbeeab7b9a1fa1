/*
 * Shows one message's detail screen. The title and time come from intent extras, and the "content"
 * extra is loaded as a URL into an embedded WebView with JavaScript and file access enabled. Links
 * clicked inside the page open in the same WebView. The back key steps back through the page
 * history before it closes the screen. Umeng analytics tracks the screen through onResume and
 * onPause.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.service.CallServices;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ComtyOrServerActivity extends BaseActivity {

    WebView webView1;
    private TextView textTime;
    private TextView textTitle;
    private ListView fitListview;


    Map<String, Object> paramsMap = new HashMap<String, Object>();
    private String title;
    private String content;
    private String time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comty_server_details);
        initTitleView();
        enent();
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        textTime = (TextView) findViewById(R.id.textTime);
        textTitle = (TextView) findViewById(R.id.textTitle);





        // Concatenating with an empty string turns a missing extra into the literal text "null" on
        // screen.
        textTitle.setText("" + title);
        textTime.setText("" + time);



        webView1 = (WebView) findViewById(R.id.webView2);

        // Both settings must be in place before loadUrl below, so the first page already loads
        // with JavaScript and file access allowed.
        WebSettings webSettings = webView1.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置可以访问本地文件
        webSettings.setAllowFileAccess(true);
        //是否可以缩放
        webSettings.setBuiltInZoomControls(false);


        //加载需要显示的网页
        webView1.loadUrl(content);
        //设置Web视图
        webView1.setWebViewClient(new webViewClient());

    }
    //Web视图

    private class webViewClient extends WebViewClient {

        /**
         * Loading the requested URL in the same view and returning true keeps every clicked link
         * inside this WebView instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history. Only when there is no earlier page does
        // the same key close the activity, and both branches consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView1.canGoBack()) {  //表示按返回键 时的操作
            webView1.goBack();   //后退

            return true;    //已处理
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取 公告 详情信息
     */
    private void getParms(String notice) {
        paramsMap.put("notice", notice);
        try {
            CallServices.getParms(this, paramsMap, baseHanlder, false, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("消息详细");
    }

    private void enent() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComtyOrServerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng pauses its session timing here, paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
