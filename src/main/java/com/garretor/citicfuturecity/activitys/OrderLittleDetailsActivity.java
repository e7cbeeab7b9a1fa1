/*
 * Shows the details of one order line and drives the actions a user can take on it. onCreate takes
 * the order id from a passed ShoppingCartOrder and ShoppingCartOrderGoods (cart mode) or from an
 * "orderId" extra. Each onResume then requests the details, and successCallBack parses the reply
 * into order, merchants and goods before update() fills the views. The two action buttons carry
 * their meaning in their label text: slectStu and initStatus set the labels from the goods status
 * and refund status, and the click listeners act on that text. Cancelling and confirming receipt
 * send requests whose success callbacks fetch the details again, so the screen is redrawn from the
 * reply.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderMerchant;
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
import java.util.List;
import java.util.Map;

public class OrderLittleDetailsActivity extends BaseActivity {
	/**
	 * 订单状态
	 */
	private TextView orderGoodsStatus;
	/**
	 * 订单号
	 */
	private TextView orderIdtxt;
	/**
	 * 收获人姓名
	 */
	private TextView receiverName;
	/**
	 * 收获人电话
	 */
	private TextView receiverPhone;
	/**
	 * 物流方式
	 */
	private TextView logistics;

	private TextView deliveryTimeDesc;
	/**
	 * 收获地址
	 */
	private TextView receiverAdder;
	private TextView productName;

	/**
	 * 商家名称
	 */
	private TextView merchantName;
	/**
	 * 商品单价
	 */
	private TextView originalPrice;
	/**
	 * 实付款/需付款
	 */
	private TextView saleMoney;
	/**
	 * 购物数量
	 */
	private TextView number;
	/**
	 * 应付金额
	 */
	private TextView countMoney;
	/**
	 * 再次购买/确认收货/去付款/再次申请
	 */
	private Button againBuy;
	/**
	 * 评价
	 */
	private Button goPingjia;
	/**
	 * 支付类型
	 */
	private TextView payTypeTxt;

	private TextView sendTimeTv;
	/**
	 * 订单备注
	 */
	private TextView orderRemarkTv;
	/**
	 * These three panels are hidden by initView and shown by update(), so they first appear after
	 * a successful detail reply.
	 */
	private LinearLayout ll_info, ll_wuliu, ll_goods;
	private ImageView img_qr;

	/**
	 * Shared parameter map reused by every request from this screen; getDetails and cancelOrder
	 * clear it before filling it.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/**
	 * 商品ID
	 */
	private String goodsId;
	/**
	 * 商家订单
	 */
	ShoppingCartOrder order;
	/**
	 * 商家
	 */
	ShoppingCartOrderMerchant merchants;
	/**
	 * 商品
	 */
	ShoppingCartOrderGoods goods;

	/**
	 * Id sent with detail and cancel requests; when it is empty, both fall back to the id held by
	 * CloudLifeApp.
	 */
	private String orderId;

	/**
	 * 消费码
	 */
	private TextView orderNoTv;

	/**
	 * Single slot holding the order id that cancelOrder picks before sending the request.
	 */
	public String[] mOrderIds = new String[1];

	/**
	 * True only when both order and goods arrived as extras. It hides pay and cancel for unpaid
	 * statuses and makes successCallBack pick the goods line by productId.
	 */
	private boolean isShoppingCart = false;

	/**
	 * The enlarged QR dialog opened by tapping img_qr; stopProgressDialog closes it.
	 */
	Dialog mDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        initTitleView();
        // initView must run before initEvent, which attaches listeners to the views initView
        // finds; no order data is shown until onResume loads details.
        initView();
        initEvent();
        // Fallback product id for the 查看评价 screen when the goods line has no productId.
        goodsId=getIntent().getStringExtra("goodsId");
        order = 	(ShoppingCartOrder) getIntent().getSerializableExtra("ShoppingCartOrder");
        goods = (ShoppingCartOrderGoods) getIntent().getSerializableExtra("ShoppingCartOrderGoods");
        // Cart mode needs both objects; otherwise the id comes from the plain "orderId" extra.
        if (order != null && goods != null) {
        	orderId = order.orderId;
        	isShoppingCart = true;
        } else {
        	orderId = getIntent().getStringExtra("orderId");
        }
	}
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("订单详情");
	};

	private void initView() {
		payTypeTxt = (TextView) findViewById(R.id.payTypeTxt);
		productName = (TextView) findViewById(R.id.productName);
		merchantName = (TextView) findViewById(R.id.orderMerchantName);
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
		img_qr = (ImageView) findViewById(R.id.img_qr);
		saleMoney = (TextView) findViewById(R.id.saleMoney);
		countMoney = (TextView) findViewById(R.id.countMoney);
		againBuy = (Button) findViewById(R.id.again_buy);
		goPingjia = (Button) findViewById(R.id.go_pingjia);
		sendTimeTv = (TextView) findViewById(R.id.sendTimeTv);
		orderRemarkTv = (TextView) findViewById(R.id.orderRemarkTv);

		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_wuliu = (LinearLayout) findViewById(R.id.ll_wuliu);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);

		ll_info.setVisibility(View.GONE);
		ll_wuliu.setVisibility(View.GONE);
		ll_goods.setVisibility(View.GONE);
	}

	/**
	 * Fills the views from order, merchants and goods; order-specific fields are written only when
	 * order and goods are both set.
	 */
	private void update() {
		ll_info.setVisibility(View.VISIBLE);
		ll_wuliu.setVisibility(View.VISIBLE);
		ll_goods.setVisibility(View.VISIBLE);

		if (merchants != null) {
			merchantName.setText("商户名称：" + merchants.storeName);
		}
		if (order != null && goods != null) {
			receiverName.setText(order.receiverName);
			receiverPhone.setText("手机号：" + order.receiverPhone);
			receiverAdder.setText("收货地址：" + order.receiverAdder);

			orderIdtxt.setText("订单号：" + goods.orderUnique);
			// Money fields are strings divided by 100 before display: saleMoney "2500" gives 25.0,
			// passed to Util.convert.
			countMoney.setText("应付金额：" + Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
			productName.setText(goods.productName);
			logistics.setText("配送方式：" + selectSend(goods.logistics));
			// Unit price is the line total over the count: saleMoney "2500" with number 2 gives
			// 25.0 / 2 = 12.5.
			originalPrice.setText("商品单价：" + Util.convert(Float.parseFloat(goods.saleMoney) / 100 / goods.number) + "元");

			number.setText("购物数量：" + goods.number);
			// Logistics "0" is the 到店消费 case in selectSend, so the address and delivery time rows
			// are hidden.
			if (goods.logistics.equals("0")) {
				orderIdtxt.setVisibility(View.VISIBLE);
				receiverAdder.setVisibility(View.GONE);
				sendTimeTv.setVisibility(View.GONE);
				orderRemarkTv.setVisibility(View.VISIBLE);
			} else {
				receiverAdder.setVisibility(View.VISIBLE);
				orderIdtxt.setVisibility(View.VISIBLE);
				sendTimeTv.setVisibility(View.VISIBLE);
				orderRemarkTv.setVisibility(View.VISIBLE);
				// For delivery lines the preset time row shows only when a time was given.
				if (!StringUtils.isEmpty(order.presetTime)) {
					sendTimeTv.setVisibility(View.VISIBLE);
					sendTimeTv.setText("预约送货时间：" + order.presetTime);
				} else {
					sendTimeTv.setVisibility(View.GONE);
				}
			}
			// The remark row shows only when the order has a remark, whatever the logistics type.
			if (!StringUtils.isEmpty(order.remark)) {
				orderRemarkTv.setVisibility(View.VISIBLE);
				orderRemarkTv.setText("订单备注：" + order.remark);
			} else {
				orderRemarkTv.setVisibility(View.GONE);
			}
			int orderStatus = goods.orderGoodsStatus;
			// The consumption code and its QR image appear only for in-store lines in statuses 2,
			// 3, 4, 5, 6 or 8; status 14 counts as paid in changePayType but gets no code here.
			if (goods.logistics.equals("0") && (orderStatus == 2 || orderStatus == 3 || orderStatus == 4 || orderStatus == 5 || orderStatus == 6 || orderStatus == 8)) {
				orderNoTv.setText("消费码：" + goods.consumptionCode);
				orderNoTv.setVisibility(View.VISIBLE);
				img_qr.setImageBitmap(createQRImage(goods.consumptionCode));
				img_qr.setVisibility(View.VISIBLE);
			} else {
				orderNoTv.setVisibility(View.GONE);
				img_qr.setVisibility(View.GONE);
			}
			// The QR block runs before slectStu because a successful refund in initStatus
			// overwrites orderNoTv and hides the QR image set just above.
			changePayType(goods.transChannel, goods.orderGoodsStatus);
			orderGoodsStatus.setText("订单状态：" + slectStu(goods.orderGoodsStatus, goods.logistics));
		}

	}

	/**
	 * Sets the pay method label from transChannel; an unknown channel leaves the earlier text. For
	 * statuses 2 to 6, 8 and 14 the amount is labelled as paid and the method shown, otherwise
	 * labelled as due with the method hidden.
	 */
	private void changePayType(String type, int status) {
		if ("Alipay".equals(type)) {
			payTypeTxt.setText("支付方式：支付宝支付");
		} else if ("Wechat".equals(type)) {
			payTypeTxt.setText( "支付方式：微信支付");
		} else if ("UP".equals(type)) {
			payTypeTxt.setText( "支付方式：银联支付");
		}
			if (status == 2 || status == 3 || status == 4 || status == 5 || status == 6 || status == 8 || status == 14) {
				payTypeTxt.setVisibility(View.VISIBLE);
				saleMoney.setText("实付款：" + Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
			} else {
				payTypeTxt.setVisibility(View.GONE);
				saleMoney.setText("需付款：" + Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
			}
	}

	/**
	 * Maps the goods status to its display text and sets both button labels and their visibility.
	 * The click listeners in initEvent act on these exact labels, so the strings here must match
	 * those. For a status with no branch, str stays null and the buttons keep their previous
	 * state. Example: status 2 with logistics "1" gives 已付款 with 确认收货 and 申请退款.
	 */
	private String slectStu(int orderGoodsStatus, String logistics) {
		String str = null;
		if (orderGoodsStatus == 0) {
			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
			// In cart mode neither pay nor cancel is offered from this screen.
			if (isShoppingCart) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
			}
		} else if (orderGoodsStatus == 1) {
			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
			if (isShoppingCart) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
			}
		} else if (orderGoodsStatus == 2) {
			str = "已付款";
			if (logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			}
		} else if (orderGoodsStatus == 3) {
			str = "已付款";
			if (logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				goPingjia.setText("评价");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			}
		} else if (orderGoodsStatus == 4) {
			str = "已付款";
			if (logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				goPingjia.setText("评价");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			}
		} else if (orderGoodsStatus == 5) {
			str = "已付款";
			if (logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				goPingjia.setText("评价");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			}
		} else if (orderGoodsStatus == 6) {
			str = "已完成";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
			goPingjia.setText("去评价");
		} else if (orderGoodsStatus == 7) {
			str = "待付款";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("去付款");
			goPingjia.setText("取消订单");
			if (isShoppingCart) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
			}
		} else if (orderGoodsStatus == 10) {
			str = "订单失效";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		} else if (orderGoodsStatus == 11) {
			str = "订单取消";
			goPingjia.setVisibility(View.GONE);
			againBuy.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
		} else if (orderGoodsStatus == 8) {
			str = "已评价";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
			goPingjia.setText("查看评价");
		}else if(orderGoodsStatus==14){
			str = "商家已确认";
			if (logistics.equals("0")) {
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				goPingjia.setText("评价");
			} else {
				againBuy.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("申请退款");
			}
		}
		// A refund status that is neither null nor "0" overrides the text and buttons chosen
		// above; refundStatus "8", for example, turns any status into 退款成功 with 再次购买.
		if (goods.refundStatus != null && !"0".equals(goods.refundStatus)) {
			str = initStatus(Integer.parseInt(goods.refundStatus), logistics);
		}
		return str;
	}

	// 根据退款状态设置按钮和状态文字
	private String initStatus(int status, String logistics) {
		// Refund codes fall into three groups: 1, 2, 4, 6 and 7 in progress; 3, 5 and 9 failed; 8
		// succeeded. Any other code returns null and leaves the buttons as slectStu set them.
		String str = null;
		switch (status) {
			case 1:
			case 2:
			case 4:
			case 6:
			case 7:
				str = "退款中";
				againBuy.setVisibility(View.GONE);
				goPingjia.setVisibility(View.VISIBLE);
				goPingjia.setText("退款进度");
				break;
			case 3:
			case 5:
			case 9:
				str = "退款失败";
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("再次申请");
				goPingjia.setText("联系平台");
				break;
			case 8:
				str = "退款成功";
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.GONE);
				againBuy.setText("再次购买");
				// For an in-store line the code text is replaced with a refunded notice and the QR
				// image is hidden, so no code remains on screen.
				if (logistics.equals("0")) {
					orderNoTv.setVisibility(View.VISIBLE);
					orderNoTv.setText("该订单已退款，不能消费！");
					img_qr.setVisibility(View.GONE);
				}
				break;
		}
		return str;
	}

	/**
	 * Only "0" yields 到店消费; every other value gives 送货到家.
	 */
	private String selectSend(String index) {
		String str = null;
		if (index.equals("0")) {
			str = "到店消费";
		} else {
			str = "送货到家";
		}
		return str;
	}

	/**
	 * Sends status "6", which slectStu shows as 已完成, for this line's consumption code; on success
	 * the orderChange branch of successCallBack reloads the details.
	 */
	private void changeOrderStatus() {
		String userId = PreferencesUtils.getString(this, "userId");
		paramsMap.put("type", "1");
		paramsMap.put("userId", userId);
		paramsMap.put("status", "6");
		paramsMap.put("consumptionCode", goods.consumptionCode);
		try {
			CallServices.orderChange(this, paramsMap, baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to the main screen through AppManager when started with backWhere "home"; otherwise
	 * just closes this screen.
	 */
	private void back() {
		if(!"home".equals(getIntent().getStringExtra("backWhere"))){
			finish();
		}else{
			AppManager.getAppManager().backMainActivity(getBaseContext());
		}
	}

	/**
	 * init widget event...
	 */
	private void initEvent() {

		// Tapping the goods panel opens the goods page, passing productId when there is one.
		ll_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goods!=null){
					Intent i = new Intent(OrderLittleDetailsActivity.this, GoodsDetailsActivity.class);
					if (goods.productId != null)
						i.putExtra("goodsId", goods.productId);
					if (i != null) {
						startActivity(i);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			}
		});

		img_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSuccessDialog(OrderLittleDetailsActivity.this);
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
				Intent i = null;
				// 再次购买，确认收货，去付款，再次申请
				String buyBtnStr = againBuy.getText().toString().trim();
				// Dispatch follows the label set by slectStu or initStatus: reorder, confirm
				// receipt through a dialog, pay, or reapply for a refund.
				if ("再次购买".equals(buyBtnStr)) {
					if(goods!=null){
						i = new Intent(OrderLittleDetailsActivity.this, GoodsDetailsActivity.class);
						if (goods.productId != null)
							i.putExtra("goodsId", goods.productId);
					}
				} else if ("确认收货".equals(buyBtnStr)) {
					showNoticeDialog();
				} else if ("去付款".equals(buyBtnStr)) {
					// 去付款 stores the order id in CloudLifeApp for later fallback use and sends the
					// price as transMoney / 100 in string form, e.g. "1990" gives "19.9".
					i = new Intent(OrderLittleDetailsActivity.this, JARActivity.class);
					if(goods!=null&&order!=null){
						CloudLifeApp finals = (CloudLifeApp) getApplicationContext();
						finals.setOrderId(order.orderId);
						i.putExtra("orderId", order.orderId);
						i.putExtra("goodsName",goods.productName);
						i.putExtra("goodsDesc", goods.productName);
						i.putExtra("orderPrice", (((Float.parseFloat(order.transMoney)))/100)+"");
					}
				} else if ("再次申请".equals(buyBtnStr)) {
					Intent intent = new Intent(OrderLittleDetailsActivity.this, RefundApplyActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
					// The refund screen opens for result with request code 0; returning triggers
					// onResume, which reloads the details.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					return;
				}
				if (i != null) {
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		goPingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// 查看评价，去评价，申请退款，退款进度，取消订单，联系平台
				String commentBtnStr = goPingjia.getText().toString().trim();
				// 查看评价 passes goods.productId, falling back to the goodsId extra when it is null.
				if ("查看评价".equals(commentBtnStr)) {
					intent = new Intent(OrderLittleDetailsActivity.this, AllPingjiaActivity.class);
					String myId = order.orderId;
					intent.putExtra("orderId", myId);
					if (goods.productId != null) {
						intent.putExtra("goodsNo", goods.productId);
					} else {
						intent.putExtra("goodsNo", goodsId);
					}
				} else if ("去评价".equals(commentBtnStr)) {
					intent = new Intent(OrderLittleDetailsActivity.this, UserPingjiaActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("productName", goods.productName);
					intent.putExtra("orderUnique", goods.orderUnique);
					intent.putExtra("orderType", order.type);
					intent.putExtra("saleMoney", ((Float.parseFloat(order.transMoney)) / 100)+"");
					intent.putExtra("goodsImg",goods.goodsImg);
				} else if ("申请退款".equals(commentBtnStr)) {
					Intent intent1 = new Intent(OrderLittleDetailsActivity.this, RefundApplyActivity.class);
					intent1.putExtra("ShoppingCartOrder", order);
					intent1.putExtra("ShoppingCartOrderGoods", goods);
					startActivityForResult(intent1, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					return;
				} else if ("退款进度".equals(commentBtnStr)) {
					intent = new Intent(OrderLittleDetailsActivity.this, RefundStepActivity.class);
					intent.putExtra("ShoppingCartOrder", order);
					intent.putExtra("ShoppingCartOrderGoods", goods);
				} else if ("取消订单".equals(commentBtnStr)) {
					// Cancelling only opens the confirm dialog; its positive button sends the
					// request.
					showDialog();
				} else if ("联系平台".equals(commentBtnStr)) {
					Uri uri = Uri.parse("tel:02800000000");
					intent = new Intent(Intent.ACTION_DIAL, uri);
				}

				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}

	
	/**
	 * Cancel request with optType "0" for the field orderId or, when that is empty, the id held by
	 * CloudLifeApp; on success successCallBack shows a toast and reloads the details.
	 */
	private void cancelOrder(boolean alert) {
	CloudLifeApp finals = (CloudLifeApp) getApplicationContext();

	finals.getOrderId();
	if(StringUtils.isEmpty(OrderLittleDetailsActivity.this.orderId)) {
	mOrderIds[0] = finals.getOrderId();
	
	} else {
	mOrderIds[0] = OrderLittleDetailsActivity.this.orderId;
	}

	paramsMap.clear();
	// 订单ID
	paramsMap.put("orderIds", mOrderIds[0]);
	// 操作类型：0 取消订单
	paramsMap.put("optType", "0");
	paramsMap.put("userId", PreferencesUtils.getString(this, "userId",""));
	try {
	CallServices.deleteOrder(this, paramsMap, baseHanlder, alert, "加载中...");
	} catch (UnsupportedEncodingException e) {
	e.printStackTrace();
	}
	}

	private void showDialog() {
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setTitle("订单取消");
		builder.setMessage("确认取消订单吗？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
				cancelOrder(true);
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog=builder.create();
		// Outside taps don't close it, so the user must pick one of the two buttons.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * Shows the consumption code QR in a dialog built from the img_qr layout and keeps it in
	 * mDialog.
	 */
	private void showSuccessDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = (LayoutInflater.from(context).inflate(R.layout.img_qr, null));
		builder.setView(v);
		ImageView imgQr = (ImageView) v.findViewById(R.id.bg);
		imgQr.setImageBitmap(createQRImage("" + goods.consumptionCode));
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Acts only while the QR dialog is open: it closes the dialog, clears mDialog and finishes
	 * this activity; otherwise it does nothing.
	 */
	public void stopProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			finish();
		}
	}

	private void showNoticeDialog() {
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("收到商品才确认收货哦！");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
				changeOrderStatus();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		CustomDialog noticeDialog=builder.create();
		noticeDialog.show();
	}

	/**
	 * Requests details for orderId, or for the CloudLifeApp id when the field is empty; the local
	 * variable shadows the field and does not update it.
	 */
	private void getDetails(boolean alert) {
		paramsMap.clear();
		CloudLifeApp finals = (CloudLifeApp) getApplicationContext();

		if (StringUtils.isEmpty(orderId)) {
			// 获取订单id
			String orderId = finals.getOrderId();
			paramsMap.put("orderId", orderId);
		} else {
			paramsMap.put("orderId", orderId);
		}
		try {
			CallServices.getOrderDetails(this, paramsMap, baseHanlder, alert, getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallBack(String method,int status, String data) {
		super.successCallBack(method,status, data);
		// The reply code is a numeric string. Code 0 routes by method name, and any other value
		// shows desc as a toast.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if(mBaseData != null){
			int code=Integer.parseInt(mBaseData.code);
			switch (code) {
				case 0:
					if ("deleteOrder".equals(method)) {
						ToastUtils.show(this, "取消成功");
						getDetails(true);
					}
					if("getOrderDetails".equals(method)){
						JSONObject jb = null;
						if(mBaseData.data != null){
							jb = JSON.parseObject(mBaseData.data.toString());
						}
						order=JSON.parseObject(jb.getString("order"), ShoppingCartOrder.class);
						List<ShoppingCartOrderMerchant> merchantList = JSON.parseArray(jb.getString("merchants"), ShoppingCartOrderMerchant.class);
						// The merchant shown is the first one, or in cart mode the one whose goods
						// list holds the line.
						merchants = merchantList.get(0);
						// In cart mode every merchant's goods list is scanned for the passed
						// productId. There is no break, so the last match sets both goods and
						// merchants, and with no match the passed goods stay paired with the first
						// merchant. Otherwise the first goods of the first merchant is shown.
						if (isShoppingCart) {
							String productId = goods.productId;
							for (ShoppingCartOrderMerchant merchant : merchantList) {
								for (ShoppingCartOrderGoods goods : merchant.goodsList) {
									if (productId.equals(goods.productId)) {
										OrderLittleDetailsActivity.this.goods = goods;
										merchants = merchant;
									}
								}
							}
						} else {
							OrderLittleDetailsActivity.this.goods = merchantList.get(0).goodsList.get(0);
						}
						// update() relies on order and goods having been set just above.
						update();
						HttpRequests.stopProgressDialog();
					}
					if("orderChange".equals(method)){
						getDetails(true);
					}
					break;
				default:
					ToastUtils.show(this, mBaseData.desc);
				break;
			}
		}
		// Runs on every parsed reply, success or error code, to re-enable the button that onResume
		// disabled.
		onRefreshLoadComplete();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
		// A failed request also re-enables the button, so it doesn't stay disabled after a network
		// error.
		onRefreshLoadComplete();
	}

	private void onRefreshLoadComplete() {
		goPingjia.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The back key runs back() and is reported as handled here; other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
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
		// goPingjia stays disabled until a reply or failure reaches onRefreshLoadComplete, so its
		// label-based action can't run before the labels are refreshed.
		goPingjia.setEnabled(false);
		// Reloading on every resume also refreshes the screen after returning from the refund, pay
		// or review screens.
		getDetails(true);
		// Result code 1 is set on each resume for whatever started this screen.
		setResult(1);
	}

	/**
	 * Encodes the text as a UTF-8 QR code into a square bitmap of the px500 dimension size; null
	 * or empty text, or an encoder failure, returns null.
	 */
	public Bitmap createQRImage(String url) {
		int QR_WIDTH = getResources().getDimensionPixelSize(R.dimen.px500);
		int QR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.px500);
		try {
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// Row-major pixel buffer where set modules are opaque black and the rest opaque white;
			// with width 4, point (1, 2) lands at index 2 * 4 + 1 = 9.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
