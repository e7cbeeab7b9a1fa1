/*
 * Project-news menu with four buttons. Three of them open LouPanDongTaiListActivity, each passing
 * a different "type" category in the intent. The fourth opens the phone dialer with a fixed
 * number. The public TYPE_ constants are the category codes that LouPanDongTaiDetailActivity also
 * reads to label a news item.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garretor.citicfuturecity.R;

public class LouPanDongTaiActivity extends BaseActivity {
	/**
	 * Category constants follow this list order, 0 through 3; only 0–2 are sent to the list
	 * screen.
	 */
	private Button btn_lpxx, btn_gcjz, btn_zbpt, btn_lxwm;

	/**
	 * 分类 0： 楼盘信息，1：工程进展 , 2：周边配套，3：联系我们
	 */
	public static final int TYPE_LOUPANXINXI = 0;
	public static final int TYPE_GONGCHENGJINZHAN = 1;
	public static final int TYPE_ZHOUBIANPEITAO = 2;
	public static final int TYPE_LIANXIWOMEN = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loupandongtai);

		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("楼盘动态");
		// Clears the shared title bar's background so this screen's own layout background shows
		// through behind it.
		ViewGroup linearLayouTtitleBar = (ViewGroup) findViewById(R.id.linearLayouTtitleBar);
		linearLayouTtitleBar.setBackgroundColor(Color.TRANSPARENT);
	}

	private void initView() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_lpxx = (Button) findViewById(R.id.btn_lpxx);
		btn_lpxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), LouPanDongTaiListActivity.class);
				intent.putExtra("type", TYPE_LOUPANXINXI);
				startActivity(intent);
			}
		});
		btn_gcjz = (Button) findViewById(R.id.btn_gcjz);
		btn_gcjz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), LouPanDongTaiListActivity.class);
				intent.putExtra("type", TYPE_GONGCHENGJINZHAN);
				startActivity(intent);
			}
		});
		btn_zbpt = (Button) findViewById(R.id.btn_zbpt);
		btn_zbpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), LouPanDongTaiListActivity.class);
				intent.putExtra("type", TYPE_ZHOUBIANPEITAO);
				startActivity(intent);
			}
		});
		btn_lxwm = (Button) findViewById(R.id.btn_lxwm);
		btn_lxwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL only fills in the dialer, so the user still has to confirm the call
				// and no call permission is needed.
				Uri uri = Uri.parse("tel:02800000000");
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}
}
