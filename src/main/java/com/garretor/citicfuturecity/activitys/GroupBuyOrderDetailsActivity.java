/*
 * Shows the details of one group-buy order and runs the follow-up actions the order's state
 * allows. The order id comes from the launching intent, or from the app object when the intent has
 * none. Each resume calls getDetails, and its response arrives in successCallBack, which stores
 * mOrderData, builds the order and goods objects passed to the refund screens, and calls update to
 * fill the views. update hands the numeric group status to slectStu, which sets the status text
 * and configures the two action buttons. A refund status can then override that through
 * initStatus. The click listeners branch on the buttons' current text, so the labels set during
 * rendering decide what each tap does, including cancel and confirm-receipt requests that trigger
 * a fresh details load.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.OrderDetailData;
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A single screen instance keeps the last details response in its fields, and every render and
 * click reads from them.
 */
public class GroupBuyOrderDetailsActivity extends BaseActivity {

	private TextView productName;
	private TextView merchantName;
	private TextView orderGoodsStatus;
	private TextView orderIdtxt;
	private TextView receiverName;
	private TextView receiverPhone;
	private TextView logistics;
	private TextView deliveryTimeDesc;
	private TextView receiverAdder;
	private TextView originalPrice;
	private TextView number;
	private TextView sendTimeTv;
	private TextView orderRemarkTv;
	private TextView orderNoTv;
	private TextView orderTipTv;
	private ImageView img_qr;
	private Button againBuy, goPingjia;
	private LinearLayout ll_info;
	private LinearLayout llAll;

	private TextView backMoneyTxt,backDescTxt;
	private TextView payTypeTxt, saleMoney, countMoney;
	private TextView resultTime;
	/**
	 * Null until the first details response is parsed, and replaced on each later one; update
	 * draws nothing while it is null.
	 */
	private OrderDetailData mOrderData;
	/**
	 * Taken from the intent; when empty, getDetails and cancelOrder use the order id held by the
	 * application object instead.
	 */
	private String orderId;
	private String goodsImg;
	private String goodsId;
	/**
	 * Holds the enlarged QR dialog from showSuccessDialog; stopProgressDialog dismisses it, clears
	 * it and finishes the screen.
	 */
	Dialog mDialog;
	/**
	 * Shared request parameters, cleared at the start of each request method so keys from an
	 * earlier call are not sent again.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	/** 订单号 */
	public String[] mOrderIds = new String[1];
	/**
	 * Built fresh from every details response and passed as extras to the refund apply and refund
	 * step screens; null until the first response arrives.
	 */
	ShoppingCartOrder order;
	ShoppingCartOrderGoods goods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_groupbuy_order_details);

		initTitleView();

		orderId = getIntent().getStringExtra("orderId");
		goodsId = getIntent().getStringExtra("goodsId");
		goodsImg = getIntent().getStringExtra("goodsImg");
		initView();
		initEvent();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("订单详情");
	}

	private void initView() {
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		llAll = (LinearLayout) findViewById(R.id.llAll);

		backMoneyTxt = (TextView) findViewById(R.id.backMoneyTxt);
		backDescTxt = (TextView) findViewById(R.id.backDescTxt);

		payTypeTxt = (TextView) findViewById(R.id.payTypeTxt);

		merchantName = (TextView) findViewById(R.id.orderMerchantName);
		productName = (TextView) findViewById(R.id.productName);
		orderGoodsStatus = (TextView) findViewById(R.id.orderGoodsStatus);
		orderIdtxt = (TextView) findViewById(R.id.orderId);
		receiverName = (TextView) findViewById(R.id.receiverName);
		receiverPhone = (TextView) findViewById(R.id.receiverPhone);
		logistics = (TextView) findViewById(R.id.logistics);
		deliveryTimeDesc = (TextView) findViewById(R.id.deliveryTimeDesc);

		receiverAdder = (TextView) findViewById(R.id.receiverAdder);
		originalPrice = (TextView) findViewById(R.id.originalPrice);
		number = (TextView) findViewById(R.id.number);

		orderNoTv = (TextView) findViewById(R.id.orderNoTv);
		orderTipTv = (TextView) findViewById(R.id.orderTipTv);
		img_qr = (ImageView) findViewById(R.id.img_qr);
		saleMoney = (TextView) findViewById(R.id.saleMoney);
		countMoney = (TextView) findViewById(R.id.countMoney);
		againBuy = (Button) findViewById(R.id.again_buy);
		goPingjia = (Button) findViewById(R.id.go_pingjia);
		// The constant 8 is View.GONE, so the whole content area stays hidden until update makes
		// it visible once data has arrived.
		llAll.setVisibility(8);
		sendTimeTv = (TextView) findViewById(R.id.sendTimeTv);
		orderRemarkTv = (TextView) findViewById(R.id.orderRemarkTv);
		resultTime = (TextView) findViewById(R.id.resultTime);
	}

	/**
	 * Fills every view from mOrderData. The order of calls matters: slectStu runs inside the
	 * status setText and sets the buttons, and a refund override there can change the code text
	 * and QR visibility set later in this method.
	 */
	private void update() {
		if (mOrderData != null) {
			merchantName.setText("商户名称：" + mOrderData.storeName);
			productName.setText(mOrderData.productName);
			orderIdtxt.setText("订单号：" + mOrderData.orderUnique);
			// parseInt throws NumberFormatException when groupStatus is null or not numeric. The
			// returned label may be a refund label rather than a group label.
			orderGoodsStatus.setText("订单状态：" + slectStu(Integer.parseInt(mOrderData.groupStatus)));
			receiverName.setText(mOrderData.receiverName);
			receiverPhone.setText("手机号：" + mOrderData.receiverPhone);
			logistics.setText("配送方式：" + slectSend(mOrderData.logistics));
			receiverAdder.setText("收货地址：" + mOrderData.receiverAdder);
			originalPrice.setVisibility(View.GONE);
			number.setText("购物数量：" + mOrderData.number);
			deliveryTimeDesc.setText("配送时间：" + mOrderData.deliveryTimeDesc);
			orderIdtxt.setVisibility(View.VISIBLE);

			// A logistics value of "0" is in-store consumption, as slectSend shows, so the address
			// and send time are hidden. Calling equals on the field throws if logistics is null.
			if (mOrderData.logistics.equals("0")) {
				receiverAdder.setVisibility(View.GONE);
				sendTimeTv.setVisibility(View.GONE);
				orderRemarkTv.setVisibility(View.VISIBLE);
			} else {
				receiverAdder.setVisibility(View.VISIBLE);
				sendTimeTv.setVisibility(View.VISIBLE);
				orderRemarkTv.setVisibility(View.VISIBLE);
			}

			// 到店消费并且支付成功
			if ((mOrderData.logistics.equals("0"))
					&& ("10".equals(mOrderData.groupStatus) || "5".equals(mOrderData.groupStatus) || "11"
							.equals(mOrderData.groupStatus))) {
				// The consumption code and its QR image are shown only for unrefunded in-store
				// orders in status 5, 10 or 11. A refunded one shows the refund notice instead.
				orderNoTv.setVisibility(View.VISIBLE);
				// A refund status of "8" is the one initStatus labels as refund succeeded.
				if ("8".equals(mOrderData.refundStatus)) {
					orderNoTv.setText("该订单已退款，不能消费！");
					img_qr.setVisibility(View.GONE);
				} else {
					orderNoTv.setText("消费码：" + mOrderData.consumptionCode);
					img_qr.setImageBitmap(createQRImage(mOrderData.consumptionCode
							+ ""));
					img_qr.setVisibility(View.VISIBLE);
				}

			} else {

				orderNoTv.setVisibility(View.GONE);
				img_qr.setVisibility(View.GONE);
			}

			// This runs after the logistics branch above, so the remark's presence alone decides
			// whether the remark view is shown.
			if (!StringUtils.isEmpty(mOrderData.remark)) {
				orderRemarkTv.setVisibility(View.VISIBLE);
				orderRemarkTv.setText("订单备注：" + mOrderData.remark);
			} else {
				orderRemarkTv.setVisibility(View.GONE);
			}
			// 根据订单状态显示应付金额及返还信息
			showBackMoneyInfo(Integer.parseInt(mOrderData.groupStatus));
			// 判断订单状态，选择对应支付方式
			changePayType(mOrderData.transChannel,
					Integer.parseInt(mOrderData.groupStatus));
			llAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the amount-due line and the refund lines from the order status. For statuses 5, 7 to 11
	 * and 14, the refund lines appear only when groupPayMoney differs from transMoney and both
	 * refund fields are present. For status 6 they appear whenever both refund fields are present.
	 * Any other status hides them.
	 */
	private void showBackMoneyInfo(int orderStatus){
		// transMoney is parsed before the status check, so a null or non-numeric value throws even
		// for statuses that never use it.
		double tMoney = Double.parseDouble(mOrderData.transMoney);
		if (orderStatus == 5 || orderStatus == 7 || orderStatus == 8
				|| orderStatus == 9 || orderStatus == 10 || orderStatus == 11
				|| orderStatus == 14) {
			if (null == mOrderData.groupPayMoney) {
				backDescTxt.setVisibility(View.GONE);
				backMoneyTxt.setVisibility(View.GONE);
			} else {
				// Amounts arrive in the smallest currency unit as strings; for example "1250" /
				// 100 gives 12.5f, which goes to Util.convert before the unit suffix is added.
				// countMoney is left unchanged when groupPayMoney is null.
				countMoney.setText("应付金额："
						+ Util.convert((Float.parseFloat(mOrderData.groupPayMoney) / 100))
						+ "元");
				double bMoney = Double.parseDouble(mOrderData.groupPayMoney);
				// Both raw strings are compared as doubles. For example, pay "1250" against trans
				// "1250" is equal, so no refund is shown, while "1000" against "1250" shows the
				// refund fields when they exist.
				if (bMoney != tMoney) {
					if (null == mOrderData.GroupPurchaseBackDesc
							|| null == mOrderData.groupBackMoney) {
						backDescTxt.setVisibility(View.GONE);
						backMoneyTxt.setVisibility(View.GONE);
					} else {
						backDescTxt.setText("返还说明："
								+ mOrderData.GroupPurchaseBackDesc);
						backMoneyTxt.setText("返还金额："
								+ Util.convert((Float.parseFloat(mOrderData.groupBackMoney) / 100))
								+ "元");
						backDescTxt.setVisibility(View.VISIBLE);
						backMoneyTxt.setVisibility(View.VISIBLE);
					}

				} else {

					backDescTxt.setVisibility(View.GONE);
					backMoneyTxt.setVisibility(View.GONE);
				}
			}
		}  else if(orderStatus == 6){
			// In the failed-group state, refund information is shown without comparing amounts,
			// because the whole payment is under refund handling there.
			if (null != mOrderData.GroupPurchaseBackDesc && null != mOrderData.groupBackMoney) {
				backDescTxt.setText("返还说明："
						+ mOrderData.GroupPurchaseBackDesc);
				backMoneyTxt.setText("返还金额："
						+ Util.convert((Float.parseFloat(mOrderData.groupBackMoney) / 100))
						+ "元");
				backDescTxt.setVisibility(View.VISIBLE);
				backMoneyTxt.setVisibility(View.VISIBLE);
			} else {
				backDescTxt.setVisibility(View.GONE);
				backMoneyTxt.setVisibility(View.GONE);
			}
		} else {
			backDescTxt.setVisibility(View.GONE);
			backMoneyTxt.setVisibility(View.GONE);
			}
	}

	/**
	 * The channel code picks one of three payment labels; any other code leaves the label's
	 * earlier text. The status then decides whether the label is shown and whether the amount
	 * reads as paid or as still to pay.
	 */
	private void changePayType(String index, int orderStatus) {
		if ("Alipay".equals(index)) {
			payTypeTxt.setText("支付方式：支付宝支付");
		} else if ("Wechat".equals(index)) {
			payTypeTxt.setText("支付方式：微信支付");
		} else if ("UP".equals(index)) {
			payTypeTxt.setText("支付方式：银联支付");
		}
		// These are the paid-or-later statuses. Every other status, including 6, hides the payment
		// type and shows transMoney as the amount still to pay.
		if (orderStatus == 2 || orderStatus == 5 || orderStatus == 7
				|| orderStatus == 8 || orderStatus == 9 || orderStatus == 10
				|| orderStatus == 11 || orderStatus == 14) {
			payTypeTxt.setVisibility(View.VISIBLE);

			saleMoney.setText("实付款："
					+ Util.convert((Float.parseFloat(mOrderData.transMoney) / 100))
					+ "元");
		} else {
			payTypeTxt.setVisibility(View.GONE);

			saleMoney.setText("需付款："
					+ Util.convert((Float.parseFloat(mOrderData.transMoney) / 100))
					+ "元");
		}

	}

	/**
	 * Maps the group status to its label and, as a side effect, sets the visibility, text and
	 * enablement of both action buttons. The listeners in initEvent branch on those texts, so a
	 * change to any label here must be matched in the click handlers.
	 */
	private String slectStu(int index) {
		// Reset on each call; only statuses 5 and 6 show the result time again.
		resultTime.setVisibility(View.GONE);
		String str = null;
		if (index == 0) {
			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
		} else if (index == 1) {
			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
		} else if (index == 2) {
			str = "已付款";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			if ("0".equals(mOrderData.refundStatus)) {
				goPingjia.setText("申请退款");
			} else {
				goPingjia.setText("退款进度");
			}
		} else if (index == 3) {

			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
		} else if (index == 4) {
			str = "订单失效";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		} else if (index == 5) {
			str = "参团成功";
			resultTime.setVisibility(View.VISIBLE);
			resultTime.setText("团购成功时间：" + mOrderData.groupTime);
			// For in-store orders both buttons are hidden, so the text set here has no visible
			// effect; home delivery offers confirm receipt.
			if (mOrderData.logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				goPingjia.setText("评价");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("确认收货");
			}

		} else if (index == 6) {
			resultTime.setVisibility(View.VISIBLE);
			str = "参团失败";
			orderTipTv.setVisibility(View.VISIBLE);
			resultTime.setText("团购失败时间：" + mOrderData.groupTime);
			orderTipTv.setText("原因：参团数量少于最低数量");
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			// Status 6 leaves the refund button visible but disabled and gray, so it cannot be
			// tapped.
			goPingjia.setEnabled(false);
			goPingjia.setBackgroundColor(getResources().getColor(R.color.gray));
			goPingjia.setText("退款处理");
		} else if (index == 4) {
			str = "订单失效";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
			orderTipTv.setVisibility(View.VISIBLE);
			orderTipTv.setText("原因：未付款");
		} else if (index == 7) {
			str = "已发货";
			if (mOrderData.logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("确认收货");
			}
		} else if (index == 8) {
			str = "已发货";
			if (mOrderData.logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("确认收货");
			}
		} else if (index == 9) {
			str = "已发货";
			if (mOrderData.logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("确认收货");
			}
		} else if (index == 10) {
			str = "已完成";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
			goPingjia.setText("去评价");
		} else if (index == 11) {
			str = "已评价";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			goPingjia.setText("查看评价");
		} else if (index == 13) {
			str = "订单取消";
			goPingjia.setVisibility(View.GONE);
			againBuy.setVisibility(View.GONE);
		} else if (index == 14) {
			str = "商家已确认";
			// A merchant-confirmed in-store order shows no actions; a delivery order can be
			// confirmed as received.
			if (mOrderData.logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.GONE);
			}
		}

		// Any refund status other than "0" replaces the group label and the button setup, except
		// for status 6, whose disabled refund button stays as it is. An unlisted refund code makes
		// initStatus return null.
		if (mOrderData.refundStatus != null
				&& !"0".equals(mOrderData.refundStatus) && index != 6) {
			str = initStatus(Integer.parseInt(mOrderData.refundStatus),
					mOrderData.logistics);
		}

		return str;
	}

	/**
	 * Groups the refund codes: 1, 2, 4, 6 and 7 show progress, 3, 5 and 9 offer a second
	 * application and contact, and 8 offers buying again. Any other code returns null and leaves
	 * the buttons as slectStu set them. The text argument is the logistics value.
	 */
	private String initStatus(int index, String text) {
		String statusStr = null;
		switch (index) {
		case 1:
		case 2:
		case 4:
		case 6:
		case 7:
			// 退款中
			statusStr = "退款中";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			goPingjia.setText("退款进度");
			break;
		case 3:
		case 5:
		case 9:
			// 退款失败
			statusStr = "退款失败";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次申请");
			goPingjia.setText("联系平台");

			break;
		case 8:
			// 退款成功
			statusStr = "退款成功";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.GONE);
			againBuy.setText("再次购买");

			// For in-store orders, a successful refund blocks the consumption code and hides the
			// QR image. update repeats this once refundStatus is "8".
			if (text.equals("0")) {
				orderNoTv.setText("该订单已退款，不能消费！");
				img_qr.setVisibility(View.GONE);
			}
			break;
		}
		return statusStr;
	}

	/**
	 * Any logistics value other than "0", including an unknown one, is treated as home delivery. A
	 * null value throws.
	 */
	private String slectSend(String index) {
		String str;
		if (index.equals("0")) {
			str = "到店消费";
		} else {
			str = "送货到家";
		}
		return str;
	}

	/**
	 * Sends a status change with status "6" and the order's consumption code when the user
	 * confirms receipt. A code-0 reply for orderChange makes successCallBack reload the details.
	 */
	private void changeOrderStatus() {
		String userId = PreferencesUtils.getString(this, "userId");
		paramsMap.clear();
		paramsMap.put("type", "1");
		paramsMap.put("userId", userId);
		paramsMap.put("status", "6");
		paramsMap.put("consumptionCode", mOrderData.consumptionCode);
		try {
			CallServices.orderChange(this, paramsMap, baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The backWhere extra "home" returns to the main screen through AppManager; any other value
	 * just closes this screen.
	 */
	private void back() {
		if ("home".equals(getIntent().getStringExtra("backWhere"))) {
			AppManager.getAppManager().backMainActivity(getBaseContext());
		} else {
			finish();
		}
	}

	/**
	 * Shows the consumption-code QR at full size in a dialog. mDialog keeps a reference to it for
	 * stopProgressDialog.
	 */
	private void showSuccessDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = LayoutInflater.from(context).inflate(R.layout.img_qr, null);
		builder.setView(v);
		ImageView imgQr = (ImageView) v.findViewById(R.id.bg);
		imgQr.setImageBitmap(createQRImage(mOrderData.consumptionCode + ""));
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Acts only when the QR dialog exists: it dismisses the dialog and also closes this screen.
	 */
	public void stopProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			finish();
		}
	}

	/**
	 * Wires all click handlers. The two action buttons dispatch on their current text, which
	 * slectStu or initStatus set during the last update.
	 */
	private void initEvent() {
		ll_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the product area are ignored until details have loaded.
				if (mOrderData != null) {
					Intent intent = new Intent(GroupBuyOrderDetailsActivity.this, GroupBuyDetailsActivity.class);
					if(mOrderData.productId!=null){
						intent.putExtra("goodsId", mOrderData.productId);
					}
					if (intent != null) {
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}

			}
		});
		img_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSuccessDialog(GroupBuyOrderDetailsActivity.this);
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		againBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Trimmed text is compared with the exact labels set during rendering; a label
				// with no branch here leaves intent null, and nothing starts.
				String buyBtnStr = againBuy.getText().toString().trim();
				if ("再次购买".equals(buyBtnStr)) {
					if (mOrderData != null) {
						intent = new Intent(GroupBuyOrderDetailsActivity.this, GroupBuyDetailsActivity.class);
						if(mOrderData.productId!=null){
							intent.putExtra("goodsId", mOrderData.productId);
						}
					}

				} else if ("确认收货".equals(buyBtnStr)) {
					showNoticeDialog();
				} else if ("去付款".equals(buyBtnStr)) {
					intent = new Intent(GroupBuyOrderDetailsActivity.this,
							JARActivity.class);
					// Without loaded data or a product id, the payment screen still opens but with
					// no order extras.
					if (mOrderData != null && mOrderData.productId!=null) {
						CloudLifeApp app = (CloudLifeApp) getApplicationContext();
						// The order id is also stored on the application object, which getDetails
						// and cancelOrder fall back to when the intent id is empty.
						app.setOrderId(mOrderData.orderId);
						intent.putExtra("orderId", mOrderData.orderId);
						intent.putExtra("goodsName", mOrderData.productName);
						intent.putExtra("goodsDesc", mOrderData.productName);
						// Unlike the money views, this parses transMoney as a long; for example
						// "1250" gives 12.5, passed as the string "12.5". A decimal string throws
						// NumberFormatException here.
						intent.putExtra("orderPrice",
								(Long.parseLong(mOrderData.transMoney) / 100f)
										+ "");
					}
				} else if ("再次申请".equals(buyBtnStr)) {
					// 再次申请
					intent = new Intent(GroupBuyOrderDetailsActivity.this,
							RefundApplyActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
					// The refund screen is started for a result with request code 0. The early
					// return skips the shared start at the end.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					return;
				} else if ("退款进度".equals(buyBtnStr)) {
					intent = new Intent(GroupBuyOrderDetailsActivity.this,
							RefundStepActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
				}
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
		goPingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				String commentBtnStr = goPingjia.getText().toString().trim();
				if ("查看评价".equals(commentBtnStr)) {
					intent = new Intent(GroupBuyOrderDetailsActivity.this, AllPingjiaActivity.class);
					intent.putExtra("orderId", mOrderData.orderId);
					// Prefers the product id on the goods object built from the response, falling
					// back to the goodsId extra from the intent.
					if(goods.productId!=null){
						intent.putExtra("goodsNo", goods.productId);
					}else{
						intent.putExtra("goodsNo", goodsId);
					}
				} else if ("去评价".equals(commentBtnStr)) {
					intent = new Intent(GroupBuyOrderDetailsActivity.this, UserPingjiaActivity.class);
					// The review screen gets the intent's order id and image extra, not values
					// from the details response.
					intent.putExtra("orderId", orderId);
					intent.putExtra("productName", mOrderData.productName);
					intent.putExtra("saleMoney",
							(Long.parseLong(mOrderData.transMoney) / 100f) + "");
					intent.putExtra("goodsImg", goodsImg);
					intent.putExtra("orderUnique", mOrderData.orderUnique);
					intent.putExtra("orderType", mOrderData.type);
				} else if ("取消订单".equals(commentBtnStr)) {
					// Cancelling goes through a confirmation dialog; no intent is started from
					// this branch.
					showDialog();

				} else if ("申请退款".equals(commentBtnStr)) {
					// 申请退款
					intent = new Intent(GroupBuyOrderDetailsActivity.this,
							RefundApplyActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					return;
				} else if ("退款进度".equals(commentBtnStr)) {
					intent = new Intent(GroupBuyOrderDetailsActivity.this,
							RefundStepActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
				}

				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}

		});

	}

	/**
	 * Sends a delete request for the current order with optType "0", using the same order id
	 * fallback as getDetails. A code-0 reply shows a toast and reloads the details.
	 */
	private void cancelOrder(boolean isShowPrompt) {
		CloudLifeApp app = (CloudLifeApp) getApplicationContext();
		app.getOrderId();

		if (StringUtils.isEmpty(orderId))
			mOrderIds[0] = app.getOrderId();
		else
			mOrderIds[0] = orderId;
		paramsMap.clear();
		paramsMap.put("orderIds", mOrderIds[0]);
		paramsMap.put("optType", "0");
		paramsMap.put(
				"userId",
				PreferencesUtils.getString(
						GroupBuyOrderDetailsActivity.this, "userId", ""));
		try {
			CallServices.deleteOrder(GroupBuyOrderDetailsActivity.this,
					paramsMap, baseHanlder, isShowPrompt, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirmation for cancelling the order; only the positive button sends the request, with the
	 * progress prompt enabled. Touches outside the dialog do not dismiss it.
	 */
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("订单取消");
		builder.setMessage("确认取消订单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelOrder(true);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * Confirmation before marking goods received; the positive button calls changeOrderStatus.
	 * Unlike the cancel dialog, an outside touch is not disabled here.
	 */
	private void showNoticeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("收到商品才确认收货哦！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				changeOrderStatus();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog = builder.create();
		noticeDialog.show();

	}

	/**
	 * Requests the group order details for the intent order id, or for the application's stored id
	 * when the intent has none. The reply arrives in successCallBack under the method name
	 * "getGroupOrderDetails".
	 */
	private void getDetails() {
		paramsMap.clear();
		CloudLifeApp app = (CloudLifeApp) getApplicationContext();
		if (StringUtils.isEmpty(orderId))
			paramsMap.put("orderId", app.getOrderId());
		else
			paramsMap.put("orderId", orderId);
		try {
			CallServices.getGroupOrderDetails(GroupBuyOrderDetailsActivity.this,
					paramsMap, baseHanlder, true,
					getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One callback serves all three requests, told apart by the method name. A response code of 0
	 * is success; any other code shows the server's desc as a toast.
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		System.out.println("data   ----> " + data);
		if (mBaseData != null) {
			// parseInt throws if the response code is missing or not numeric.
			int code = Integer.parseInt(mBaseData.code);

			switch (code) {
			case 0:
				// Cancel and confirm-receipt replies trigger a details reload, and that reply
				// comes back through this same method.
				if ("deleteOrder".equals(method)) {
					ToastUtils.show(GroupBuyOrderDetailsActivity.this, "取消成功");
					getDetails();
				} else if ("orderChange".equals(method)) {
					getDetails();
				}
				if (null != mBaseData.data) {
					if ("getGroupOrderDetails".equals(method)) {
						// Each details reply replaces mOrderData, order and goods, so the refund
						// screens always get values from the latest load.
						mOrderData = JSON.parseObject(mBaseData.data.toString(), OrderDetailData.class);
						order = new ShoppingCartOrder();
						order.type = mOrderData.type;
						goods = new ShoppingCartOrderGoods();
						if (mOrderData != null) {
							goods.goodsImg = mOrderData.goodsImg;
							goods.productName = mOrderData.productName;
							goods.saleMoney = String
									.valueOf(mOrderData.transMoney);
							goods.number = mOrderData.number;
							goods.logistics = mOrderData.logistics;
							goods.orderUnique = mOrderData.orderUnique;
						}
						
						update();
					}
					// The shared progress dialog is dismissed only on code 0 with a non-null data
					// field.
					HttpRequests.stopProgressDialog();
				}
				break;

			default:
				ToastUtils.show(GroupBuyOrderDetailsActivity.this, mBaseData.desc);
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}


	/**
	 * The hardware back key follows the same path as the title bar's back button, so both honour
	 * the backWhere extra. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reloads details on every resume, so returning from the payment, refund or review screens
	 * shows the order's current state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDetails();
		// Pause and resume are both reported to the analytics agent, keeping its session calls in
		// pairs.
		MobclickAgent.onResume(this);
	}

	/**
	 * Encodes the text as a square QR bitmap whose side is the px500 dimension. It returns null
	 * for empty input or when encoding fails, and ImageView.setImageBitmap then shows no image.
	 */
	public Bitmap createQRImage(String url) {
		int QR_WIDTH = getResources().getDimensionPixelSize(R.dimen.px500);
		try {
			int QR_HEIGHT = QR_WIDTH;
			Bitmap bitmap = null;
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes non-ASCII text encode consistently.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// One ARGB int per pixel, stored row by row: pixel (x, y) sits at y * QR_WIDTH + x, so
			// with a width of 4, (1, 2) is index 9.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Set matrix cells become opaque black and clear cells opaque white, with
						// the alpha byte at full in both cases.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// The stride equals the width because the array holds whole rows with no padding.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

}
