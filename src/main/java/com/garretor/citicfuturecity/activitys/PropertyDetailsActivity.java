/*
 * Shows a property-fee payment order using values passed in the starting Intent (order id, payment
 * date, state code and amount) and the stored user name and nickname. onCreate finds the views,
 * wires the clicks and then calls update, which fills the text and, through slectStu, chooses the
 * status label and which buttons show. The pay button leads to login, verification or the payment
 * screen depending on stored preferences. cancelOrder and getDetails post requests through
 * CallServices with the shared paramsMap, and replies come back to successCallBack keyed by method
 * name, where a cancel triggers a details reload and a details reply reruns update.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.OrderDetailData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PropertyDetailsActivity extends BaseActivity{
	
	/**
	 * Request parameters shared by every call; cancelOrder and getDetails clear it first so keys
	 * from an earlier request are not sent again.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	
	private TextView productName,orderGoodsStatus,orderIdtxt,receiverName;
	private TextView receiverPhone,logistics,deliveryTimeDesc,receiverAdder,number,orderNoTv,originalPrice,saleMoney,countMoney;
	private Button againDeal,goPingjia;
	private String orderId;
	private String goodsImg;
	private OrderDetailData mOrderData;
	
	 /**
	  * One-slot array holding the order id that cancelOrder sends as orderIds.
	  */
	 public String[] mOrderIds = new String[1]; 
	 
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.property_details);
        initTitleView();
        // Null when the caller passed no extra; cancelOrder and getDetails then fall back to the
        // order id kept by the application object.
        orderId = getIntent().getStringExtra("orderId");
        initView();
        initEvent();
        update();
    }
    @Override
    public void initTitleView() {
    	super.initTitleView();
		titleTxt.setText("订单详情");
    }
    
    private void initView(){

       productName = (TextView) findViewById(R.id.productName);
	   orderGoodsStatus = (TextView) findViewById(R.id.orderGoodsStatus);
	   orderIdtxt = (TextView) findViewById(R.id.orderId);
	   receiverName = (TextView) findViewById(R.id.receiverName);
	   receiverPhone = (TextView) findViewById(R.id.receiverPhone);
	   logistics = (TextView) findViewById(R.id.logistics);
	   deliveryTimeDesc = (TextView) findViewById(R.id.deliveryTimeDesc);
	   receiverAdder = (TextView) findViewById(R.id.receiverAdder);
	   orderNoTv=(TextView)findViewById(R.id.orderNoTv);
	   saleMoney=(TextView)findViewById(R.id.saleMoney);
	   countMoney=(TextView)findViewById(R.id.countMoney);
	   againDeal=(Button)findViewById(R.id.again_deal);
	   goPingjia=(Button)findViewById(R.id.go_pingjia);
    }
    
    private void update() {
    	// Every shown value comes from the Intent extras or from preferences.
    	String orderId = getIntent().getStringExtra("orderId");
		String transDate = getIntent().getStringExtra("transDate");
		String orderState = getIntent().getStringExtra("orderState");
		String transMoney = getIntent().getStringExtra("transMoney");
		String phone=PreferencesUtils.getString(this, "userName");
		String nickName=PreferencesUtils.getString(this, "nickName");
		productName.setText("物业缴费");
		orderIdtxt.setText("订单号：" + orderId);
		// orderState must be a decimal integer string, or parseInt throws NumberFormatException;
		// for example "2" gives the completed label and hides both buttons.
		orderGoodsStatus.setText("订单状态：" + slectStu(Integer.parseInt(orderState)));
		receiverPhone.setText("手机号："+phone);
		receiverName.setText(nickName);
		receiverAdder.setVisibility(View.GONE);
		saleMoney.setText("实付款："+transMoney+"元");
		deliveryTimeDesc.setText("缴费时间："+transDate);
	}
    /**
     * Maps the state code to a label and sets the two buttons as a side effect: 0 shows only the
     * pay button, 1 and 7 give the same unpaid label with both buttons hidden, and 2 is completed
     * with both hidden. Any other code returns null, so the status line ends in "null" and the
     * buttons keep the state they had.
     */
    private String slectStu(int id) {
		String currStu = null;
		if (id == 0) {
			currStu = "待付款";
			againDeal.setVisibility(View.VISIBLE);
			goPingjia.setVisibility(View.GONE);
			// The click handler in initEvent compares against this label, so the button's text
			// also selects its action.
			againDeal.setText("去付款");
			goPingjia.setText("取消订单");
		} else if (id == 1) {
			currStu = "待付款";
			againDeal.setText("去付款");
			againDeal.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		} else if (id == 7) {
			currStu = "待付款";
			againDeal.setText("去付款");
			againDeal.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		} else if (id == 2) {
			currStu = "已完成";
			againDeal.setVisibility(View.GONE);
			goPingjia.setVisibility(View.GONE);
		}
		return currStu;
	}
	private void initEvent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		againDeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the pay label leads anywhere; with any other label the click just plays the
				// slide animation below.
				String str=againDeal.getText().toString().trim();
				if("去付款".equals(str)){
					// No stored userId means the user is not logged in, so the login screen opens
					// instead.
					if (StringUtils.isEmpty(PreferencesUtils.getString(PropertyDetailsActivity.this, "userId"))) {
						Intent intent = new Intent(PropertyDetailsActivity.this,
								LoginActivity.class);
						intent.putExtra("isNotFirst", false);
						startActivity(intent);
					} else {
						// A customerType of "0" opens the verification screen instead of payment.
						if (PreferencesUtils
								.getString(PropertyDetailsActivity.this,
										"customerType").equals("0")) {
							Intent intent = new Intent(PropertyDetailsActivity.this,
									RenZhengActivity.class);
							startActivity(intent);

						} else {
							String houseId = PreferencesUtils
									.getString(PropertyDetailsActivity.this,
											"houseId");
							String houseName = PreferencesUtils
									.getString(PropertyDetailsActivity.this,
											"buildName");
							// Payment needs both a stored house id and building name; if either is
							// null or empty only a toast appears.
							if (houseId != null && !houseId.equals("")
									&& houseName != null
									&& !houseName.equals("")) {
								Intent intent = new Intent(
										PropertyDetailsActivity.this,JARWuYeActivity.class);
								PropertyDetailsActivity.this.startActivity(intent);

							} else {
								ToastUtils.show(
										PropertyDetailsActivity.this, "亲,未查到你的房间信息");
							}
						}
					}
				}
				// Runs on every click, whichever branch was taken, including the toast case.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}
	/**
	 * Sends the cancel request for the Intent's order id or, when that is empty, the application's
	 * order id, together with optType "0" and the userId (default ""). The reply reaches
	 * successCallBack under method deleteOrder, and an UnsupportedEncodingException is only
	 * printed.
	 */
	private void cancelOrder(boolean showload){
		CloudLifeApp app = (CloudLifeApp) getApplicationContext();
		app.getOrderId();
		if(StringUtils.isEmpty(orderId)) {
			mOrderIds[0] =app.getOrderId();
		}else{
			mOrderIds[0] =orderId;
		}
		paramsMap.clear();
		paramsMap.put("orderIds", mOrderIds[0]);
		paramsMap.put("optType", "0");
		paramsMap.put("userId", PreferencesUtils.getString(this, "userId", ""));
		try {
			CallServices.deleteOrder(this, paramsMap, baseHanlder,showload,"加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation first; only the positive button calls cancelOrder, with the loading
	 * dialog shown, and touches outside the dialog do not close it.
	 */
	private void showDialog(){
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
	 * Requests details for the order id chosen the same way as in cancelOrder; the reply is
	 * handled in successCallBack under getOrderDetails.
	 */
	private void getDetails(){
		paramsMap.clear();
		CloudLifeApp app = (CloudLifeApp) getApplicationContext();
		if(StringUtils.isEmpty(orderId)){
			paramsMap.put("orderId", app.getOrderId());
		}else{
			paramsMap.put("orderId", orderId);
		}
		try {
			CallServices.getOrderDetails(this, paramsMap, baseHanlder,true,getResources().getString(R.string.loading_tip));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// The code string must parse as an int: 0 is success, and any other value shows the
			// server's desc text.
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				// A successful cancel reloads the details so the status and buttons are rebuilt.
				if("deleteOrder".equals(method)){
					ToastUtils.show(this, "取消成功");
					getDetails();
				}
			 if("getOrderDetails".equals(method)){
					mOrderData = JSON.parseObject(mBaseData.data.toString(), OrderDetailData.class);
					update();
				 }
				break;
			default:
				ToastUtils.show(this, mBaseData.desc);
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
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
