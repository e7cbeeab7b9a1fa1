/*
 * Lets a signed-in user rate one order item and write a review, then sends both to the server and
 * closes the screen on success. onCreate copies the order details from the launching intent into
 * fields, and initView shows the name, price and picture from them. The submit button runs
 * insertPingjia, which checks the score, the text and the login before it builds the request. The
 * reply arrives in successCallBack, which acts only on the insertPingjia method: code "0" closes
 * the screen and anything else shows the server's message.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单商品评价：打分、写评价，提交后关闭
 */
public class UserPingjiaActivity extends BaseActivity {

	private ImageView goodsImgIv;
	private TextView goodsNameTv;
	private TextView goodsPriceTv;
	private RatingBar ratingBar;
	private EditText contentEt;
	private Button submitBtn;

	/**
	 * Order details from the launching intent; any of them is null if the sender left that extra
	 * out, and they go back to the server unchanged with the review.
	 */
	private String orderId;
	private String productName;
	private String orderUnique;
	private String orderType;
	/** 金额（元） */
	private String saleMoney;
	private String goodsImg;

	/**
	 * Reused for every submit, so insertPingjia clears it before filling it.
	 */
	private Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia_info);
		// Extras must be read before initView, which displays productName, saleMoney and goodsImg.
		orderId = getIntent().getStringExtra("orderId");
		productName = getIntent().getStringExtra("productName");
		orderUnique = getIntent().getStringExtra("orderUnique");
		orderType = getIntent().getStringExtra("orderType");
		saleMoney = getIntent().getStringExtra("saleMoney");
		goodsImg = getIntent().getStringExtra("goodsImg");
		initTitleView();
		initView();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("商品评价");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		goodsImgIv = (ImageView) findViewById(R.id.pingjia_goods_img);
		goodsNameTv = (TextView) findViewById(R.id.pingjia_goods_name);
		goodsPriceTv = (TextView) findViewById(R.id.pingjia_goods_price);
		ratingBar = (RatingBar) findViewById(R.id.pingjia_rating_bar);
		contentEt = (EditText) findViewById(R.id.pingjia_content);
		submitBtn = (Button) findViewById(R.id.pingjia_submit_btn);

		goodsNameTv.setText(productName);
		// With no amount the price view keeps its layout text; otherwise "12.5" shows as "12.5元".
		if (!StringUtils.isEmpty(saleMoney)) {
			goodsPriceTv.setText(saleMoney + "元");
		}
		if (!StringUtils.isEmpty(goodsImg)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.goods_default)
					.showImageForEmptyUri(R.drawable.goods_default)
					.showImageOnFail(R.drawable.goods_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
			// The stored path is relative: it is appended to the img_list_base_url string and
			// given a 200 by 150 size query, and the default picture shows while loading, for an
			// empty URI and on failure.
			ImageLoader.getInstance().displayImage(
					getResources().getString(R.string.img_list_base_url) + goodsImg + "?w=200&h=150",
					goodsImgIv, options);
		}

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insertPingjia();
			}
		});
	}

	private void insertPingjia() {
		// RatingBar gives a float; Math.round turns 0.5 into 1, which passes, and 0.4 into 0,
		// which is rejected below.
		int score = Math.round(ratingBar.getRating());
		String content = contentEt.getText().toString().trim();
		if (score < 1) {
			ToastUtils.show(this, "请为商品打分");
			return;
		}
		if (StringUtils.isEmpty(content)) {
			ToastUtils.show(this, "请写下您的评价");
			return;
		}
		// Checked last, so input errors are reported before a missing login.
		String userId = PreferencesUtils.getString(this, "userId", "");
		if (StringUtils.isEmpty(userId)) {
			ToastUtils.show(this, "请先登录");
			return;
		}
		paramsMap.clear();
		paramsMap.put("orderId", orderId);
		paramsMap.put("orderUnique", orderUnique);
		paramsMap.put("orderType", orderType);
		paramsMap.put("productName", productName);
		paramsMap.put("userId", userId);
		// 星级放在 commentType，评价列表按它显示星级
		paramsMap.put("commentType", "" + score);
		paramsMap.put("commentContent", content);
		// Passes true and a progress text; successCallBack stops the progress dialog when the
		// reply arrives.
		try {
			CallServices.insertPingjia(this, paramsMap, baseHanlder, true, "提交中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// Stopped before the method check, so a reply to any request closes the dialog.
		HttpRequests.stopProgressDialog();
		if (!"insertPingjia".equals(method)) {
			return;
		}
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		// Only code "0" counts as success; a null parse result or any other code goes to the error
		// toast.
		if (mBaseData != null && "0".equals(mBaseData.code)) {
			ToastUtils.show(this, "评价成功");
			finish();
		} else {
			// Shows the server's desc when there is one, else a generic retry message.
			ToastUtils.show(this, mBaseData == null || StringUtils.isEmpty(mBaseData.desc)
					? "评价失败，请重试" : mBaseData.desc);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so Umeng analytics can time the page.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
