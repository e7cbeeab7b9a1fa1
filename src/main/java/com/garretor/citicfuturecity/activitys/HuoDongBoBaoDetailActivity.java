/*
 * Shows one activity broadcast passed in through the intent. Its title, author, time, text and a
 * picture are filled straight from that object, and a WebView loads the server page for the item's
 * broadId. The title bar adds a share button that sends the title, description, image URL and page
 * URL. Two footer buttons open the appointment screen and the phone dialer.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.HuoDongBoBao;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.ShareUtil;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.srain.cube.util.LocalDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动播报详情
 */
public class HuoDongBoBaoDetailActivity extends BaseActivity {

    private WebView webView1;
    /**
     * Set from the "detail" extra in onCreate and read by initTitleView, initView and the share
     * click, so those run only after it is assigned.
     */
    private HuoDongBoBao detail;

    private TextView tv_title, tv_tag, tv_name, tv_time, tv_content,
            tv_lianxiwomen, tv_yuyuekanfang;

    private ImageView img_pic;

    /**
     * The page address built in initView from baseUrl, the activity_details string and contentId.
     * It is the link the share button sends.
     */
    String url = "";

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huodongbobao_detail);
        // This read must come before initTitleView and initView, since both dereference detail.
        detail = (HuoDongBoBao) getIntent().getSerializableExtra("detail");
        initTitleView();
        initView();
        tv_yuyuekanfang = (TextView) findViewById(R.id.tv_yuyuekanfang);
        tv_yuyuekanfang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        YuYueKanFangActivity.class);
                startActivity(intent);
            }
        });
        tv_lianxiwomen = (TextView) findViewById(R.id.tv_lianxiwomen);
        tv_lianxiwomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:02800000000");
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("活动播报");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.actionbar_share);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and page links are read when the button is clicked, so the share uses
                // whatever url holds at that moment.
                String imageUrl = getResources().getString(
                        R.string.img_list_base_url)
                        + detail.img;
                new ShareUtil(HuoDongBoBaoDetailActivity.this, detail.title,
                        detail.desc, imageUrl , url).useDefaultShare();
            }
        });
    }

    /**
     * 活动播报详情
     */
    private void getHuoDongBoBaoDetail(boolean alert) {
        // Sends the item's broadId as contentId, the same id used in the WebView page URL.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("contentId", detail.broadId);
        CallServices.getHuoDongBoBaoDetail(this, paramsMap, baseHanlder, alert,
                "加载中...");
    }

    private void initView() {
        /* 设置Web视图 */
        webView1 = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // For example, a broadId of 12 gives baseUrl + activity_details + "?contentId=12".
        url = CallServices.baseUrl
                + getResources().getString(R.string.activity_details)
                + "?contentId=" + detail.broadId;
        webView1.loadUrl(url);
         // The client is attached after loadUrl. Links followed later are kept inside this WebView
         // by the client.
         webView1.setWebViewClient(new webViewClient());
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(detail.title);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_tag.setText("活动播报");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(detail.optUser);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(detail.createTimeStr);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(detail.content);
        img_pic = (ImageView) findViewById(R.id.img_pic);
        // The picture spans the screen width minus 60dp and is 0.6 times as tall. On a 1080-pixel
        // screen where 60dp is 180 pixels, it is 900x540, and the request ends with
        // "?w=900&h=540".
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        width = width - LocalDisplay.dp2px(60);
        int height = (int) (width * 0.6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        img_pic.setLayoutParams(params);
        ImageLoader.getInstance()
                .displayImage(
                        getResources().getString(R.string.img_list_base_url)
                                + detail.img + "?w=" + width + "&h=" + height,
                        img_pic, options);
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // Returns early on a null BaseData or null data, which also skips stopping the progress
        // dialog. Otherwise, code 0 for getHuoDongBoBaoDetail reloads the WebView, and any other
        // code shows the server's desc as a toast.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData == null)
            return;
        int code = Integer.parseInt(mBaseData.code);
        if (mBaseData.data == null)
            return;
        JSON.parseObject(mBaseData.data.toString());
        switch (code) {
        case 0:
            if ("getHuoDongBoBaoDetail".equals(method)) {
                // reload refreshes the page the WebView already shows, while url, the field the
                // share button reads, becomes empty.
                url = "";
                webView1.reload();
            }
            break;
        default:
            ToastUtils
                    .show(getBaseContext(), mBaseData.desc);
            break;
        }

        HttpRequests.stopProgressDialog();
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
    }

    private class webViewClient extends WebViewClient {
        /**
         * Loads every clicked link in the same view and returns true, so navigation never leaves
         * the WebView for an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
