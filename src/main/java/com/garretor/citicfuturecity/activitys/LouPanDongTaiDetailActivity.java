/*
 * Detail page for one project-news item, which it receives as a serialized LouPanDongTai under the
 * "detail" extra; onCreate needs that extra before any view is built. It fills the title, category
 * tag, author, time and text from the item. It loads the full article into a WebView from a URL
 * built from the item's buildId, and sizes the header image to the screen. The share button reuses
 * that same URL, and a successful "getLouPanDongTaiDetail" reply clears it and reloads the
 * WebView.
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
import com.garretor.citicfuturecity.entity.LouPanDongTai;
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
 * 
 * 楼盘动态详情信息
 */
public class LouPanDongTaiDetailActivity extends BaseActivity {
	/**
	 * Shows the default goods image while loading, on failure and for an empty URL, and caches
	 * images both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default)
			.showImageOnLoading(R.drawable.goods_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	private WebView webView1;
	private LouPanDongTai detail;
	private TextView tv_title, tv_tag, tv_name, tv_time, tv_content;
	private ImageView img_pic;
	/**
	 * Page address built in initView; the share button reads it, and successCallBack sets it to an
	 * empty string.
	 */
	String url;

	private LinearLayout linearOption;

	private TextView tv_yuyuekanfang; // 预约看房
	private TextView tv_lianxiwomen; // 联系我们

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongbobao_detail);
		// Must come before initTitleView and initView, since both read fields of detail.
		detail = (LouPanDongTai) getIntent().getSerializableExtra("detail");

		initTitleView();
		initView();

		// 预约看房和联系我们功能
		linearOption = (LinearLayout) findViewById(R.id.linearOption);
		// The layout is shared with another detail screen, so the booking and contact bar is made
		// visible only here.
		linearOption.setVisibility(View.VISIBLE);

		tv_yuyuekanfang = (TextView) findViewById(R.id.tv_yuyuekanfang);
		tv_yuyuekanfang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(),
						YuYueKanFangActivity.class);
				startActivity(intent);
			}
		});
		tv_lianxiwomen = (TextView) findViewById(R.id.tv_lianxiwomen);
		tv_lianxiwomen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("tel:02800000000");
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("楼盘动态");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.actionbar_share);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item's image path is joined to the list image base URL, and the current page
				// URL is passed along as the share link.
				String img_url = getResources().getString(
						R.string.img_list_base_url)
						+ detail.img;
				ShareUtil shareUtil = new ShareUtil(
						LouPanDongTaiDetailActivity.this, detail.title,
						detail.content, img_url, url);
				shareUtil.useDefaultShare();
			}
		});
	}

	private void initView() {

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(detail.title);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		// Type 3 and any unknown value leave the tag text as the layout defines it.
		switch (detail.type) {
		case LouPanDongTaiActivity.TYPE_LOUPANXINXI:
			tv_tag.setText("楼盘信息");
			break;
		case LouPanDongTaiActivity.TYPE_GONGCHENGJINZHAN:
			tv_tag.setText("工程进展");
			break;
		case LouPanDongTaiActivity.TYPE_ZHOUBIANPEITAO:
			tv_tag.setText("周边配套");
			break;
		}

		webView1 = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// Page address is baseUrl plus the buildings_details path plus a contentId query taken
		// from detail.buildId.
		url = CallServices.baseUrl
				+ getResources().getString(R.string.buildings_details)
				+ "?contentId=" + detail.buildId;
		webView1.loadUrl(url);
		// Setting the client keeps link clicks inside this WebView instead of handing them to an
		// external browser.
		webView1.setWebViewClient(new webViewClient());

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(detail.optUser);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(detail.createTimeStr);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(detail.content);
		img_pic = (ImageView) findViewById(R.id.img_pic);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		// Image width is the screen width minus 60dp and height is 60% of that width. For example,
		// a 1080px screen at density 3 gives 1080 − 180 = 900 by 540.
		width -= LocalDisplay.dp2px(60);
		int height = (int) (width * 0.6);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		img_pic.setLayoutParams(layoutParams);
		// The computed size is also sent as w and h query parameters, so the image requested
		// matches the view it fills.
		ImageLoader.getInstance().displayImage(
				getResources().getString(R.string.img_list_base_url)
						+ detail.img + "?w=" + width + "&h=" + height,
				img_pic, options);
	}

	/**
	 * Requests the detail by the item's buildId; the reply comes back to successCallBack as method
	 * "getLouPanDongTaiDetail".
	 */
	private void getLouPanDongTaiDetail(boolean isShowProgressDialog) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("contentId", detail.buildId);
		CallServices.getLouPanDongTaiDetail(this, paramsMap, baseHanlder,
				isShowProgressDialog, "加载中...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);

		BaseData mBaseData = JSON.parseObject(data, BaseData.class);

		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			// Codes are only checked when the reply has a data payload; a reply without one shows
			// no toast.
			if (mBaseData.data != null) {
				String mapJsons = mBaseData.data.toString();
				JSON.parseObject(mapJsons);

				switch (code) {

				// 正确的返回
				case 0:
					if ("getLouPanDongTaiDetail".equals(method)) {
						url = "";
						webView1.reload();
					}
					break;

				default:
					ToastUtils.show(getBaseContext(), mBaseData.desc);
					break;
				}
			}
			// The progress dialog is dismissed only when the reply parsed into a BaseData.
			HttpRequests.stopProgressDialog();

		}
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	/**
	 * Loads every clicked URL in the same view and returns true to tell the WebView the navigation
	 * is already handled.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
