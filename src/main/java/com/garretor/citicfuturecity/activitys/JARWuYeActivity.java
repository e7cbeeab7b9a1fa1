/*
 * Plugs into WuYeShopActivity's payment hooks: starting a payment opens PayStandInActivity with
 * request code 10 and the given transaction number and mode, and the payment-method label always
 * reads bank-card payment.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.Activity;
import android.widget.TextView;

import billing.PayStandInActivity;

/**
 * 在线缴费：物业费经支付服务付款，结果以 "pay_result" 回到 WuYeShopActivity.onActivityResult
 */
public class JARWuYeActivity extends WuYeShopActivity {

	private static final int REQUEST_PAY = 10;

	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		PayStandInActivity.startPay(activity, tn, mode, REQUEST_PAY);
	}

	/** 显示所用的支付方式 */
	@Override
	public void updateTextView(TextView view) {
		view.setText("支付方式：银联支付");
	}
}
