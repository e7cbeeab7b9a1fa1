/*
 * Pays for one order using two layouts on the same activity. showOrder shows the goods, the price
 * and a channel choice; orderPay asks the server for a transaction number; successCallBack hands
 * that number to PayStandInActivity, whose result comes back through onActivityResult to
 * showResult. The paid flag set there decides where the result button, the title back arrow and
 * the hardware back key lead: to the order detail screen chosen by the stored payType, or back to
 * the payment form. priceValue normalizes orderPrice for both display and the request.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import billing.PayStandInActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付：显示商品和金额，选择支付渠道，经支付服务付款并显示结果；
 * 付款成功后按 payType 进入订单详情（backWhere "home"）
 */
public class JARActivity extends BaseActivity {

	/**
	 * Lets onActivityResult recognise the result of the payment started in successCallBack.
	 */
	private static final int REQUEST_PAY = 100;

	/** 支付渠道，与订单详情的 transChannel 一致 */
	private static final String CHANNEL_UP = "UP";
	private static final String CHANNEL_ALIPAY = "Alipay";
	private static final String CHANNEL_WECHAT = "Wechat";

	private String orderId;
	private String goodsName;
	private String goodsDesc;
	/** 金额（元），调用方可能带 "元" */
	private String orderPrice;
	/**
	 * Starts at UP and is a field, so the chosen channel survives a return to the form through
	 * "重新支付".
	 */
	private String transChannel = CHANNEL_UP;
	/** 已显示支付结果且付款成功 */
	private boolean paid;

	/**
	 * Cleared before each fill so no stale keys are sent.
	 */
	private Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		goodsName = getIntent().getStringExtra("goodsName");
		goodsDesc = getIntent().getStringExtra("goodsDesc");
		orderPrice = getIntent().getStringExtra("orderPrice");
		// 未带订单号时用最近下单的订单号
		if (StringUtils.isEmpty(orderId)) {
			// Fallback to the id held by the application object; toOrderDetails writes the id back
			// to the same place.
			orderId = ((CloudLifeApp) getApplicationContext()).getOrderId();
		}
		showOrder();
	}

	/** 订单信息与支付渠道 */
	private void showOrder() {
		// showOrder is also reached again from the result page, and setContentView replaces the
		// whole view tree, so every lookup and listener below is redone. paid is reset so the back
		// key behaves normally on the form.
		paid = false;
		setContentView(R.layout.orderpay);
		initTitleView();
		titleTxt.setText("订单支付");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.pay_goods_name)).setText(goodsName);
		((TextView) findViewById(R.id.pay_goods_desc)).setText(goodsDesc);
		((TextView) findViewById(R.id.pay_order_id)).setText(orderId);
		((TextView) findViewById(R.id.pay_order_price)).setText(priceText());

		findViewById(R.id.yinlian_layout).setOnClickListener(new ChannelClick(CHANNEL_UP));
		findViewById(R.id.alipay_layout).setOnClickListener(new ChannelClick(CHANNEL_ALIPAY));
		findViewById(R.id.weixin_layout).setOnClickListener(new ChannelClick(CHANNEL_WECHAT));
		// Syncs the radio buttons with transChannel on every draw of the form.
		updateChannels();

		((Button) findViewById(R.id.bc_pay_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderPay();
			}
		});
	}

	private class ChannelClick implements View.OnClickListener {
		private final String channel;

		ChannelClick(String channel) {
			this.channel = channel;
		}

		@Override
		public void onClick(View v) {
			// The whole row is clickable. The radio buttons change only through updateChannels, so
			// exactly one of them is checked.
			transChannel = channel;
			updateChannels();
		}
	}

	private void updateChannels() {
		((RadioButton) findViewById(R.id.pay_yinlian_rb)).setChecked(CHANNEL_UP.equals(transChannel));
		((RadioButton) findViewById(R.id.pay_alipay_rb)).setChecked(CHANNEL_ALIPAY.equals(transChannel));
		((RadioButton) findViewById(R.id.pay_weixin_rb)).setChecked(CHANNEL_WECHAT.equals(transChannel));
	}

	/** 金额数字（去掉 "元"），如 "12.50元" → "12.50"；无法识别时为 null */
	private String priceValue() {
		if (StringUtils.isEmpty(orderPrice)) {
			return null;
		}
		try {
			// Util.convert decides the final format. Text it rejects with NumberFormatException,
			// such as "免费", gives null, and priceText then shows the raw text.
			return Util.convert(orderPrice.replace("元", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String priceText() {
		String value = priceValue();
		// Example: "12.5元" shows as the converted value plus "元"; text that cannot be parsed shows
		// as given; a null price shows "".
		return value == null ? (orderPrice == null ? "" : orderPrice) : value + "元";
	}

	/** 向服务器取交易流水号，取到后交给支付服务 */
	private void orderPay() {
		// orderId is empty only when neither the extra nor the application object supplied one.
		if (StringUtils.isEmpty(orderId)) {
			ToastUtils.show(this, "订单信息有误，请返回订单重新支付");
			return;
		}
		paramsMap.clear();
		paramsMap.put("orderId", orderId);
		// userId and payType come from preferences and default to "".
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId", ""));
		paramsMap.put("transChannel", transChannel);
		// An unrecognised price is sent as "" rather than as the raw text.
		paramsMap.put("orderPrice", priceValue() == null ? "" : priceValue());
		paramsMap.put("payType", PreferencesUtils.getString(this, "payType", ""));
		CallServices.orderPay(this, paramsMap, baseHanlder, true, "请稍后...");
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		HttpRequests.stopProgressDialog();
		// Replies to other methods still close the dialog but are otherwise ignored.
		if (!"orderPay".equals(method)) {
			return;
		}
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData == null) {
			ToastUtils.show(this, "支付请求失败，请重试");
			return;
		}
		if (!"0".equals(mBaseData.code) || mBaseData.data == null) {
			ToastUtils.show(this, StringUtils.isEmpty(mBaseData.desc) ? "支付请求失败，请重试" : mBaseData.desc);
			return;
		}
		JSONObject jb = JSON.parseObject(mBaseData.data.toString());
		String tn = jb.getString("tn");
		// Without a transaction number the payment service is never started.
		if (StringUtils.isEmpty(tn)) {
			ToastUtils.show(this, "获取交易流水号失败，请重试");
			return;
		}
		// Started for a result, so the outcome returns to onActivityResult under REQUEST_PAY.
		PayStandInActivity.startPay(this, tn, "00", REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests are ignored.
		if (requestCode != REQUEST_PAY) {
			return;
		}
		// 支付服务返回 success、fail、cancel
		String result = data == null ? null : data.getStringExtra(PayStandInActivity.EXTRA_PAY_RESULT);
		// A null data intent gives a null result, which showResult treats as not paid.
		showResult(result);
	}

	/** 支付结果；付款成功时按钮进入订单详情，否则回到支付页重新支付 */
	private void showResult(String result) {
		// The comparison is made on the constant, so a null result just yields false; the match
		// ignores case.
		paid = PayStandInActivity.PAID.equalsIgnoreCase(result);
		setContentView(R.layout.pay_result);
		initTitleView();
		titleTxt.setText("支付结果");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		TextView stateTv = (TextView) findViewById(R.id.pay_result_state);
		TextView priceTv = (TextView) findViewById(R.id.pay_result_price);
		TextView msgTv = (TextView) findViewById(R.id.pay_result_msg);
		Button btn = (Button) findViewById(R.id.pay_result_btn);
		priceTv.setText("支付金额：" + priceText());
		if (paid) {
			stateTv.setText("支付成功");
			msgTv.setText("订单已付款，可在订单详情中查看");
			btn.setText("查看订单");
		} else {
			// Only "cancel" gets the cancelled wording; "fail", null or any other value is shown
			// as not successful.
			stateTv.setText("cancel".equalsIgnoreCase(result) ? "支付已取消" : "支付未成功");
			msgTv.setText("订单尚未付款，可重新支付，或稍后在订单详情中付款");
			btn.setText("重新支付");
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// paid is read at click time, so the button follows the result currently shown.
				if (paid) {
					toOrderDetails();
				} else {
					showOrder();
				}
			}
		});
	}

	/** 结果页返回：已付款进入订单详情，否则关闭 */
	private void leave() {
		// Without a successful payment, back simply closes, leaving the order unpaid.
		if (paid) {
			toOrderDetails();
		} else {
			finish();
		}
	}

	/** 按下单时保存的 payType 进入订单详情："0" 团购，"3" 购物车，"1" 单件商品（OrderDetailsActivity），其余为订单商品 */
	private void toOrderDetails() {
		// Reads the payType saved when the order was placed. For example "3" opens the
		// shopping-cart detail, while an empty or unknown value opens OrderLittleDetailsActivity.
		String payType = PreferencesUtils.getString(this, "payType", "");
		Class<?> target;
		if ("0".equals(payType)) {
			target = GroupBuyOrderDetailsActivity.class;
		} else if ("3".equals(payType)) {
			target = ShoppingCartOrderDetailActivity.class;
		} else if ("1".equals(payType)) {
			target = OrderDetailsActivity.class;
		} else {
			target = OrderLittleDetailsActivity.class;
		}
		((CloudLifeApp) getApplicationContext()).setOrderId(orderId);
		Intent i = new Intent(this, target);
		i.putExtra("orderId", orderId);
		i.putExtra("backWhere", "home");
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing here keeps back on the detail screen from returning to this result page.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press after a successful payment is redirected to the details; every
		// other case goes through the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && paid) {
			toOrderDetails();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
