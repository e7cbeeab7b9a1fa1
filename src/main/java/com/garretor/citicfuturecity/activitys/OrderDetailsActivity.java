/*
 * Shows one order's details and lets the user act on it from two buttons. The order id comes from
 * the launching intent, or from the application object when the intent has none. Each onResume
 * sends getOrderDetails, and successCallBack parses the reply into mOrderData before update fills
 * the views from the order and its first goods item. slectStu sets the two button labels, and the
 * click handlers pick their action by matching that label text. The confirm-receipt (orderChange)
 * and cancel (deleteOrder) requests answer in successCallBack, which then reloads the details;
 * paramsMap holds the parameters for every request.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.OrderDetailData;
import com.garretor.citicfuturecity.entity.Product;
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.service.CallServices;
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

/** 订单详情 */
public class OrderDetailsActivity extends BaseActivity{
	/**
	 * Bound once in initView and filled on each successful load by update and slectStu.
	 */
	private TextView productName,orderIdtxt,orderNoTv,receiverName, orderGoodsStatus, receiverPhone,logistics,deliveryTimeDesc,receiverAdder,originalPrice,number,saleMoney,countMoney;
	private Button againBuy, goPingjia;
	/**
	 * orderId comes from the launching intent and may be empty, in which case getDetails asks for
	 * the id stored on the application object; goodsImg is only passed on to the review screen.
	 */
	private String orderId ,goodsImg;
	/**
	 * One map reused for every request; getDetails and the cancel dialog clear it first,
	 * changeOrderStatus adds its keys to whatever it already holds.
	 */
	Map<String,Object> paramsMap = new HashMap<String,Object>();
	/**
	 * Null until the first getOrderDetails reply with code 0, and replaced on every later reload.
	 */
	private OrderDetailData mOrderData;
	private ImageView img_qr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		initTitleView();
		orderId = getIntent().getStringExtra("orderId");
		goodsImg = getIntent().getStringExtra("goodsImg");
		// initView must run before initEvent, which attaches listeners to the views it finds; the
		// order itself is loaded in onResume, not here.
		initView();
		initEvent();
	}
	
	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("订单详细");
	}


	private void initView() {
		productName = (TextView) this.findViewById(R.id.productName);
		orderGoodsStatus = (TextView) this.findViewById(R.id.orderGoodsStatus);
		this.orderIdtxt = (TextView) this.findViewById(R.id.orderId);
		receiverName = (TextView) this.findViewById(R.id.receiverName);
		receiverPhone = (TextView) this.findViewById(R.id.receiverPhone);
		logistics = (TextView) this.findViewById(R.id.logistics);
		deliveryTimeDesc = (TextView) this.findViewById(R.id.deliveryTimeDesc);
		receiverAdder = (TextView) this.findViewById(R.id.receiverAdder);
		originalPrice = (TextView) this.findViewById(R.id.originalPrice);
		number = (TextView) this.findViewById(R.id.number);
		orderNoTv = (TextView) this.findViewById(R.id.orderNoTv);
		img_qr = (ImageView) this.findViewById(R.id.img_qr);
		saleMoney = (TextView) this.findViewById(R.id.saleMoney);
		countMoney = (TextView) this.findViewById(R.id.countMoney);
		againBuy = (Button) this.findViewById(R.id.again_buy);
		goPingjia = (Button) this.findViewById(R.id.go_pingjia);
	}

	/**
	 * Any parse failure or null field dereferenced here throws to successCallBack, which shows an
	 * error toast and closes the screen after one second. Only the first goods item of the first
	 * merchant is shown, and it becomes p for the button handlers.
	 */
	private void update() throws Exception {
		if(mOrderData.order != null){
			receiverName.setText(mOrderData.order.receiverName);
			receiverPhone.setText("手机号："+mOrderData.order.receiverPhone);
			receiverAdder.setText("收货地址："+mOrderData.order.receiverAdder);
			orderIdtxt.setText("订单号："+mOrderData.order.orderNo);
			// transMoney is in cents, so "1250" becomes 12.5 before Util.convert formats it; both
			// amounts show the same figure.
			saleMoney.setText("实付款："+Util.convert(Float.parseFloat(mOrderData.order.transMoney)/100)+"元");
			countMoney.setText("应付总额："+Util.convert(Float.parseFloat(mOrderData.order.transMoney)/100)+"元");
			if(mOrderData.merchants != null && mOrderData.merchants.size()>0
					&& mOrderData.merchants.get(0).goodsList != null && mOrderData.merchants.get(0).goodsList.size()>0 ){
				// p keeps its previous value (null before any load) when the order has no goods,
				// and the status line below is then not updated either.
				p = mOrderData.merchants.get(0).goodsList.get(0);
				productName.setText(""+p.productName);
				logistics.setText("配货方式："+slectSend(p.logistics));
				// saleMoney is the row's total in cents, so the unit price divides it by the number.
				originalPrice.setText("商品单价："+Util.convert(Float.parseFloat(p.saleMoney)/100/Integer.parseInt(p.number))+"元");
				// The same number string is the divisor above: saleMoney "3000" with number "3"
				// gives a unit price of 10.0, while "0" gives Infinity because the division is in
				// float.
				number.setText("购物数量："+p.number);
				// A logistics value of "0" is the in-store case that slectSend labels; such orders
				// hide the order number and the delivery address.
				if("0".equals(p.logistics)){//到店消费
					orderIdtxt.setVisibility(View.GONE);
					receiverAdder.setVisibility(View.GONE);
					
				}else{
					receiverAdder.setVisibility(View.VISIBLE);
					orderIdtxt.setVisibility(View.VISIBLE);
				}
				
				//到店消费的订单在状态2、3、4、5、6、8时显示消费码和二维码
				int orderStatus = Integer.parseInt(p.orderGoodsStatus);
				if("0".equals(p.logistics)){//到店消费
					if(orderStatus == 2||orderStatus==3||orderStatus==4||orderStatus==5||orderStatus==6||orderStatus==8){
						orderNoTv.setText("消费码："+p.consumptionCode);
						orderNoTv.setVisibility(View.VISIBLE);
						// createQRImage returns null for an empty code or a failed encode, which
						// clears the image while the view stays visible.
						img_qr.setImageBitmap(createQRImage(p.consumptionCode));
						img_qr.setVisibility(View.VISIBLE);
						
					}else{
						orderNoTv.setVisibility(View.GONE);
						img_qr.setVisibility(View.GONE);
					}
				}else{
					orderNoTv.setVisibility(View.GONE);
					img_qr.setVisibility(View.GONE);
				}
				// The status text and buttons follow the order-level orderStatus, while the
				// consumption code above follows the goods-level orderGoodsStatus.
				orderGoodsStatus.setText("订单状态："+slectStu(Integer.parseInt(mOrderData.order.orderStatus),p.logistics));
			}
			
		}
		
	}

	/**
	 * Returns the status label and, as a side effect, sets both buttons; the labels it sets are
	 * the exact strings the click handlers compare, so a label changed here must change there too.
	 * Statuses 2 to 5 all get "再次购买" for in-store orders or "确认收货" otherwise, plus refund apply
	 * when refundStatus is "0" and refund progress otherwise. Codes not listed, such as 9, return
	 * null and leave both buttons as they were.
	 */
	private String slectStu(int i, String l) {
		String str = null;
		if(i == 0){
			str = "未支付";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("支付");
			goPingjia.setText("取消订单");
		}else if(i == 1){
			str = "未支付";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.GONE);
			againBuy.setText("支付");
		}else if(i == 2){
			str = "已支付";
			if("0".equals(l)){
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("再次购买");
			}else{
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
			}
			if("0".equals(mOrderData.refundStatus)){
				goPingjia.setText("申请退款");
			}else {
				goPingjia.setText("退款进度");
			}
		}else if(i == 3){
			str = "已支付";
			if("0".equals(l)){
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("再次购买");
			}else{
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
			}
			if("0".equals(mOrderData.refundStatus)){
				goPingjia.setText("申请退款");
			}else {
				goPingjia.setText("退款进度");
			}
		}else if(i == 4){
			str = "已支付";
			if("0".equals(l)){
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("再次购买");
			}else{
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
			}
			if("0".equals(mOrderData.refundStatus)){
				goPingjia.setText("申请退款");
			}else {
				goPingjia.setText("退款进度");
			}
		}else if(i == 5){
			str = "已支付";
			if(l.equals("0")){
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("再次购买");
			}else{
				againBuy.setVisibility(View.VISIBLE);
				goPingjia.setVisibility(View.VISIBLE);
				againBuy.setText("确认收货");
			}
			if("0".equals(mOrderData.refundStatus)){
				goPingjia.setText("申请退款");
			}else {
				goPingjia.setText("退款进度");
			}
			
		}else if(i == 6){
			str = "已完成";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
			goPingjia.setText("评价");
		}else if(i == 7){
			str = "交易失败";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		}else if(i == 10){
			str = "订单失效";
			againBuy.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		}else if(i == 11){
			str = "订单取消";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.GONE);
			againBuy.setText("再次购买");
		}else if(i == 8){
			str = "已评价";
			againBuy.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.VISIBLE);
			againBuy.setText("再次购买");
			goPingjia.setText("查看");
		}
		return str;
	}
	
	/**
	 * Every value other than "0" counts as home delivery; a null index throws, which ends in the
	 * error toast path of successCallBack.
	 */
	private String slectSend(String index) {
		String str;
		if(index.equals("0")){
			str = "到店消费";
		}else{
			str = "送货上门";
		}
		return str;
	}
	
	/**
	 * Confirms receipt: sends type 1 with status 6 and the order's consumption code, and the
	 * orderChange reply makes successCallBack reload the details.
	 */
	private void changeOrderStatus()
	{
		String userId = PreferencesUtils.getString(this, "userId");
		paramsMap.put("type", "1");
		paramsMap.put("userId", userId);
		paramsMap.put("status", "6");
		paramsMap.put("consumptionCode", mOrderData.order.consumptionCode);
		try {
			// Only the encoding exception is caught and logged; the screen then shows nothing and
			// stays as it was.
			CallServices.orderChange(this,paramsMap, baseHanlder,true,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	

	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		againBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = null;
				// The label written by slectStu decides which branch runs.
				String buyBtnStr = againBuy.getText().toString().trim();
				if("再次购买".equals(buyBtnStr)){
					
					// proStatus "0" means the product can still be bought; with any other value
					// only a toast appears, and with p or proStatus null nothing happens.
					if(p !=null && p.proStatus !=null ){
						if("0".equals(p.proStatus)){
							i = new Intent(OrderDetailsActivity.this, GoodsDetailsActivity.class);
							if(p.productId !=null){
								i.putExtra("goodsId", p.productId);
							}
						}else{
							ToastUtils.show(OrderDetailsActivity.this, "商品已下架");
						}
					}
				}else if("确认收货".equals(buyBtnStr)){

					showNoticeDialog();
					
				}else if("支付".equals(buyBtnStr) ){
					if("0".equals(p.proStatus)){
						i = new Intent(OrderDetailsActivity.this, JARActivity.class);
						
						if(p != null && mOrderData.order !=null){
							// Storing the id on the application object lets getDetails find this
							// order again when the screen is resumed without an orderId extra.
							CloudLifeApp app = (CloudLifeApp)getApplicationContext();
							app.setOrderId(mOrderData.order.orderId);
							i.putExtra("orderId",mOrderData.order.orderId);
							i.putExtra("goodsName", p.productName);
							i.putExtra("goodsDesc", p.productName);
							// Passed in yuan as text, for example transMoney "1250" becomes
							// "12.5".
							i.putExtra("orderPrice", Float.parseFloat(mOrderData.order.transMoney)/100+"");
						}
					}else{
						ToastUtils.show(OrderDetailsActivity.this, "商品已下架");
					}
					
				}
				// Only branches that built an intent navigate; dialogs and toasts leave it null.
				if(i != null){
				startActivity(i);
				OrderDetailsActivity.this.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				}
			}
		});
		
		goPingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = null;
				// Same dispatch on the label text, this time for the second button.
				String commentBtnStr = goPingjia.getText().toString().trim();
				if("查看".equals(commentBtnStr))
				{
					intent = new Intent(OrderDetailsActivity.this,AllPingjiaActivity.class);
					String myId = mOrderData.order.orderId; //获取订单Id
					intent.putExtra("orderId", myId);
				}
				else if("评价".equals(commentBtnStr))
				{
					intent = new Intent(OrderDetailsActivity.this,UserPingjiaActivity.class);
					// The review screen gets the orderId from the launching intent, while "查看"
					// above uses the id from the loaded order.
					intent.putExtra("orderId", orderId);
					intent.putExtra("productName", p.productName);
					intent.putExtra("orderUnique", p.orderUnique);
					intent.putExtra("orderType", mOrderData.order.type);
					intent.putExtra("saleMoney", Float.parseFloat(mOrderData.order.transMoney)/100+"");
					intent.putExtra("goodsImg", goodsImg);
				}
				else if("申请退款".equals(commentBtnStr))
				{
					intent = refundIntent(RefundApplyActivity.class);
				}
				else if("退款进度".equals(commentBtnStr))
				{
					intent = refundIntent(RefundStepActivity.class);
				}
				else if("取消订单".equals(commentBtnStr))
				{
					// Cancelling navigates nowhere; the dialog sends the request and the reply
					// reloads this screen.
					showCancelDialog();
				}
				if(intent != null){
					startActivity(intent);
					OrderDetailsActivity.this.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}
	
	/**
	 * Asks before confirming receipt; only the positive button calls changeOrderStatus, the
	 * negative one just closes the dialog.
	 */
	private void showNoticeDialog() {
		// 构建对话框
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("收到商品才确认收货哦！");

		// 确认收货
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				changeOrderStatus();
			}
		});
		// 取消
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					}
				});
		CustomDialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Opens a refund screen; those read the order and its goods in their cart-order form.
	 */
	private Intent refundIntent(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// Serialising to JSON and parsing back copies every field whose name matches into the cart
		// types, and fields without a match keep their defaults; as extras these types must be
		// Serializable or Parcelable.
		intent.putExtra("ShoppingCartOrder", JSON.parseObject(JSON.toJSONString(mOrderData.order), ShoppingCartOrder.class));
		intent.putExtra("ShoppingCartOrderGoods", JSON.parseObject(JSON.toJSONString(p), ShoppingCartOrderGoods.class));
		return intent;
	}

	/**
	 * Cancelling an unpaid order asks first, then sends it as deleteOrder with optType 0.
	 */
	private void showCancelDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("订单取消");
		builder.setMessage("确认取消订单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cleared so keys left over from an earlier request are not sent with the cancel.
				paramsMap.clear();
				paramsMap.put("orderIds", mOrderData.order.orderId);
				paramsMap.put("optType", "0");
				// Falls back to an empty string when no user id is stored.
				paramsMap.put("userId", PreferencesUtils.getString(OrderDetailsActivity.this, "userId", ""));
				try {
					CallServices.deleteOrder(OrderDetailsActivity.this, paramsMap, baseHanlder, true, "加载中...");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The goods item currently on screen, set by update and read by both click handlers and
	 * refundIntent.
	 */
	Product p;
	
	/**
	 * The reply comes back to successCallBack as "getOrderDetails". Because onResume and both
	 * action replies call this, the screen refreshes after returning from payment, refund or
	 * review screens.
	 */
	private void getDetails()
	{
		paramsMap.clear();
		CloudLifeApp app = (CloudLifeApp)getApplicationContext();
		if(StringUtils.isEmpty(orderId))
		{
		    paramsMap.put("orderId",  app.getOrderId());
		}
		else
		{
			paramsMap.put("orderId",  orderId);
		}
		
		try {
			CallServices.getOrderDetails(this, paramsMap,
					baseHanlder, true,
					getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);

		// The reply's code string is parsed as an int; 0 means success, and any other code shows
		// the server's desc for whichever method was called.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if ("getOrderDetails".equals(method)) {
					// data is turned back into JSON text and parsed again into the typed order
					// object.
					mOrderData=JSON.parseObject(mBaseData.data.toString(), OrderDetailData.class);
					try {
						update();
					} catch (Exception e) {
						ToastUtils.show(OrderDetailsActivity.this,"数据异常请稍后再试");
						// Waiting one second lets the error toast appear before the screen closes.
						new Handler().postDelayed(new Runnable() {
							  public void run() {
								  finish();
							  }
						  }, 1000);
						e.printStackTrace();
					}
				} else if ("deleteOrder".equals(method)) {
					ToastUtils.show(this, "取消成功");
					getDetails();
				} else if ("orderChange".equals(method)) {
					getDetails();
				}

				break;

			default:
				ToastUtils.show(OrderDetailsActivity.this, mBaseData.desc);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are reported in pairs with the lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one right after onCreate.
		getDetails();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Renders the text as a square QR bitmap whose side is the px500 dimension in pixels; returns
	 * null for null or empty text and when encoding fails.
	 */
	public Bitmap createQRImage(String url)
    {
	    int QR_WIDTH = getResources().getDimensionPixelSize(R.dimen.px500);
	  int QR_HEIGHT =QR_WIDTH;
        try
        {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) 
            {
                    return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets codes with non-ASCII characters encode correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) 
            {
                    for (int x = 0; x < QR_WIDTH; x++) 
                    {
                            if (matrix.get(x, y)) 
                            {
                                    // Pixels are stored row by row, so with width 500 the point
                                    // x=3, y=2 lands at index 2*500+3 = 1003; set modules are
                                    // opaque black, the rest opaque white.
                                    pixels[y * QR_WIDTH + x] = 0xff000000;
                            }
                            else
                            {
                            	pixels[y * QR_WIDTH + x] = 0xffffffff;
                            }
                    }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row of the array is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) 
        {
        	 e.printStackTrace();
        }
        
        return null;
    }
}
