/*
 * Order-confirmation screen for one product passed in the intent extra "goods". It shows quantity
 * and price, offers either a contact-only form or a home-delivery address form, and then submits
 * either a normal order or a group-buy sign-up. onCreate copies the product fields, builds the
 * delivery-hour list, binds views and listeners, and then asks the server for the user's default
 * receive address. Every server reply comes back through successCallBack, keyed by method name.
 * The shared TIMES array is rebuilt by dayAndTime whenever the chosen delivery date changes, and
 * the wheel adapters read it. On success the screen hands the order id, name, description and
 * shown total to JARActivity.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.entity.OrderGoods;
import com.garretor.citicfuturecity.entity.RecieveAddress;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.LocalDisplay;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.AddAndSubView;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/** 订单提交界面 */
public class OrderGoodsActivity extends BaseActivity implements
		AddAndSubView.OnNumChangeListener {

	/** 时间 选择 */
	private String[] TIMES;
	/** 联系人 */
	private String contact;
	/** 联系电话 */
	private String phone;
	/** 备注 */
	private String remark;
	/** 产品编号 */
	private String goodsNo;
	/** 物流类型 */
	private int logisticsType;
	/** 商品描述 */
	private String goodsDesc;

	/** 购买 的 商品名称 */
	private String goodsName;

	/** 商品价格 */
	double goodsprice;
	/** 参数 map */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	/** 默认 addandsub 数量 */
	private int sum = 1;

	/**
	 * Remark input, read by both tijiao and groupBuy for either service option.
	 */
	private EditText orderRemarkEdit;

	private TextView serviceTypeTip;
	/** 限购 */
	private TextView xianGouTxt;
	/** 提交按钮 */
	private Button order_tijiao;
	/** 商品 的名称 */
	private TextView goodsNameTv;
	/** 商品 的 总价格 */
	private TextView goodsTotalPriceTv;
	/**
	 * Home-delivery receiver fields, filled by upateAddress and validated only when the delivery
	 * option is checked.
	 */
	private EditText user_name, user_phone, user_addr;
	private TextView cells_addr;
	/**
	 * Chosen delivery slot as "yyyy-MM-dd HH:00", written by the time picker and sent by tijiao as
	 * presetTime.
	 */
	private TextView deliverTime;
	/** 商品的总价 带单位 元 */
	private TextView goodsPriceTv;

	/**
	 * Contact-only fields, prefilled in initview and required when radioButton1 is checked.
	 */
	private EditText userName;
	private EditText userPhone;
	LinearLayout linearLayout1;
	/**
	 * Quantity counter; its count is the payNum sent at submit time, and it reports each change to
	 * onNumChange.
	 */
	private AddAndSubView addAndSubView1;

	private LinearLayout orderRemarkLayout, deliverTimeLayout,
			recieverAddrActionLL, recieverContactsActionLL, serviceTypeLL,
			recieverModifyLL;

	private TextView recieverAddrTv;

	/**
	 * radioButton1 submits logistics 0 with a contact only; radioButton2 submits logistics 1 with
	 * a receiver address.
	 */
	RadioButton radioButton1, radioButton2;

	Goods goods;

	/**
	 * Receive address from the server or the address screen; null means none, and upateAddress
	 * then shows fallback values.
	 */
	private RecieveAddress mRecieveAddress;

	/**
	 * Today's date in yyyy-MM-dd, overwritten by every dayAndTime call.
	 */
	String mDate;

	/**
	 * Purchase-limit flag from the product: "1" limits the quantity, while "0" or empty does not.
	 */
	private String purchase;
	private String purchaseNum;
	/**
	 * Count subtracted from purchaseNum in getCanBuyMaxCount to get the remaining allowance.
	 */
	private String buyMaxCount;
	// 收货人姓名
	private String realName;
	private String recAdr;
	/**
	 * Fallback phone for the delivery form when no address is loaded.
	 */
	private String recPhone;

	/**
	 * Stock count, copied into the counter and used as the upper bound on any purchase limit.
	 */
	private int storeNum = 0;

	/** 产品 标签 */
	private String productTag;
	/** 来源页面，团购时为 GroupBuyDetailsActivity */
	private String buyType;

	// 订单商品列表
	List<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();
	// 商品 的物流类型
	private String type;

	/** 总金额 */
	double totalP;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Rebuilds TIMES for the given yyyy-MM-dd date. For today the list starts at the next whole
	 * hour, but before 07 or from 22 on it offers the full 07:00 to 23:00 range; any other date
	 * gets the full range. Example: at 14:35 today gives 15:00 to 23:00, nine slots, and tomorrow
	 * gives seventeen.
	 */
	@SuppressWarnings("deprecation")
	private void dayAndTime(String date) {
		mDate = sdf.format(new Date());
		System.out.println("mDate ----------> " + mDate);
		if (mDate.equals(date)) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			System.out.println("hour ----------> " + hour);
			if (hour >= 22 || hour < 7) {
				timeGen(7, 23);
			} else {
				timeGen(hour + 1, 23);
			}
		} else {

			timeGen(7, 23);
		}

	}

	/**
	 * Fills TIMES with one "HH:00" label per hour from st to end inclusive, zero-padding single
	 * digits, so timeGen(7, 23) yields 17 entries from "07:00" to "23:00". If st is more than end
	 * + 1, the array size is negative and the allocation throws.
	 */
	private void timeGen(int st, int end) {
		TIMES = new String[end - st + 1];
		for (int i = st; i <= end; i++) {
			String t;
			if (i < 10) {
				t = "0" + i;
			} else {
				t = "" + i;
			}
			TIMES[i - st] = t + ":00";
		}
	}

	/**
	 * The order of calls matters. dayAndTime must fill TIMES before any picker opens, and initview
	 * creates addAndSubView1 before initEvent attaches the listener to it. storeNum is copied into
	 * the counter only after the counter exists. The intent must carry a non-null "goods" parcel
	 * and a non-null "buyType" string, because both are dereferenced without checks.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordergoods);
		initTitleView();

		goods = getIntent().getParcelableExtra("goods");
		this.goodsprice = goods.salePrice;
		goodsName = goods.productName;// 商品名称
		goodsNo = goods.productNo;// 商品编号
		goodsDesc = goods.productDesc;// 商品描述

		this.purchase = goods.purchase;// 判断是否是限购商品
		this.type = goods.logistics;
		this.buyType = getIntent().getStringExtra("buyType");

		storeNum = goods.storeNum;// 商品库存
		productTag = goods.productTag;
		purchaseNum = goods.purchaseNum;//限购
		buyMaxCount = goods.buyMaxCount;
		realName = PreferencesUtils.getString(this, "realName");
		recAdr = PreferencesUtils.getString(this, "buildName");
		recPhone = PreferencesUtils.getString(this,
				"userName");
		mDate = sdf.format(new Date());
		dayAndTime(mDate);
		initview();
		initEvent();

		addAndSubView1.storeNum = this.storeNum;

		// The counter is added to the layout in three cases only: no purchase flag, "0", or "1"
		// with a non-empty purchaseNum. For "1" without a limit count, or for any other flag
		// value, it stays out of the layout.
		if (StringUtils.isEmpty(purchase)) {
			xianGouTxt.setVisibility(View.GONE);
			linearLayout1.addView(addAndSubView1);
			linearLayout1
					.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			sum = addAndSubView1.getNum();
		} else {
			if ("1".equals(purchase)) {
				if (!StringUtils.isEmpty(purchaseNum)) {
					// For limited items the counter's maximum is the remaining allowance capped by
					// stock.
					addAndSubView1.maxNum = getCanBuyMaxCount();
					linearLayout1.addView(addAndSubView1);
					linearLayout1
							.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					sum = addAndSubView1.getNum();
					xianGouTxt.setVisibility(View.VISIBLE);
					xianGouTxt.setText("(限购" + purchaseNum + "件)");
				}
			} else if ("0".equals(purchase)) {
				xianGouTxt.setVisibility(View.GONE);
				linearLayout1.addView(addAndSubView1);
				linearLayout1
						.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				sum = addAndSubView1.getNum();
			}
		}
		// The request is asynchronous; its reply fills both receiver forms through successCallBack
		// and upateAddress.
		getReceiveAddress();

		// Shows the stored "addr" preference, the same suffix that tijiao and groupBuy append to
		// the typed delivery address.
		cells_addr.setText(PreferencesUtils.getString(
				OrderGoodsActivity.this, "addr"));
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("订单提交");
	}

	/**
	 * 获取可以购买的最大数量，如果调用此方法，则purchase == 1,在判断purchase==1的状态下，
	 * buyMaxCount和purchaesNum都应存在
	 */

	private int getCanBuyMaxCount() {
		int i = 0;
		if ("0".equals(purchase)) {
			i = storeNum;
		} else if ("1".equals(purchase)) {
			if (buyMaxCount == null || purchaseNum == null) {
				i = storeNum;
			} else {
				// The remaining allowance is the limit minus buyMaxCount, capped by stock. For
				// example, purchaseNum "5", buyMaxCount "2" and storeNum 10 give min(3, 10) = 3.
				// Non-numeric strings make Integer.parseInt throw NumberFormatException, and a
				// buyMaxCount above purchaseNum gives a negative result.
				int xiangou = Integer.parseInt(purchaseNum)
						- Integer.parseInt(buyMaxCount);
				i = Math.min(xiangou, storeNum);
			}
		} else {
			i = storeNum;
		}
		return i;
	}

	/**
	 * Binds the two forms. userName and userPhone are prefilled from the stored real name and user
	 * name, while the user_* delivery fields are filled later by upateAddress. Also picks the
	 * default service option from the product's logistics type, and sets the button label and
	 * initial price.
	 */
	private void initview() {

		orderRemarkEdit = (EditText) findViewById(R.id.order_remarks_edit);
		serviceTypeTip = (TextView) findViewById(R.id.service_type_tv);
		xianGouTxt = (TextView) findViewById(R.id.xianGouTxt);
		order_tijiao = (Button) this.findViewById(R.id.order_tijiao);
		goodsNameTv = (TextView) findViewById(R.id.goods_name);
		goodsPriceTv = (TextView) findViewById(R.id.goods_price);
		goodsTotalPriceTv = (TextView) findViewById(R.id.goods_total_price);
		user_name = (EditText) findViewById(R.id.user_name);
		user_phone = (EditText) this.findViewById(R.id.user_phone);
		user_addr = (EditText) this.findViewById(R.id.user_addr);
		cells_addr = (TextView) findViewById(R.id.cells_addr);
		deliverTime = (TextView) findViewById(R.id.deliverTime);
		userName = (EditText) findViewById(R.id.submit_order_recive_name);
		userPhone = (EditText) findViewById(R.id.submit_order_recive_phone);

		String cont = PreferencesUtils.getString(this, "realName");
		String pho = PreferencesUtils.getString(this, "userName");
		String cellName = PreferencesUtils.getString(this,
				"cellsName");
		// With no stored community name, the service tip keeps its layout text.
		if (cellName != null) {
			serviceTypeTip.setText("送货到家服务仅限" + cellName + "业主。");
		}
		userName.setText(cont);
		userPhone.setText(pho);

		orderRemarkLayout = (LinearLayout) findViewById(R.id.orderRemarkLayout);
		deliverTimeLayout = (LinearLayout) findViewById(R.id.deliverTimeLayout);
		recieverAddrActionLL = (LinearLayout) findViewById(R.id.recieverAddrActionLL);
		recieverContactsActionLL = (LinearLayout) findViewById(R.id.recieverContactsActionLL);
		serviceTypeLL = (LinearLayout) findViewById(R.id.service_type_ll);
		recieverModifyLL = (LinearLayout) findViewById(R.id.recieverAddrAction);
		recieverAddrTv = (TextView) findViewById(R.id.recieverAddrTv);
		radioButton1 = (RadioButton) findViewById(R.id.radioBtn1);
		radioButton2 = (RadioButton) findViewById(R.id.radioBtn2);
		// Listeners must be attached before the performClick calls below, so that selecting the
		// default option already runs the visibility switch.
		checkbox_focuse_chang();

		// Logistics "0" allows only radioButton1, while "1" and "2" allow only radioButton2. Any
		// other value, including null, shows both with radioButton1 preselected. The unavailable
		// button is INVISIBLE rather than GONE, so it keeps its space.
		if ("0".equals(type)) {
			radioButton1.setVisibility(View.VISIBLE);
			radioButton2.setVisibility(View.INVISIBLE);

			radioButton1.performClick();
			radioButton1.setChecked(true);
		} else if ("1".equals(type)) {
			radioButton1.setVisibility(View.INVISIBLE);
			radioButton2.setVisibility(View.VISIBLE);

			radioButton2.performClick();
			radioButton2.setChecked(true);
		} else if ("2".equals(type)) {
			radioButton1.setVisibility(View.INVISIBLE);
			radioButton2.setVisibility(View.VISIBLE);

			radioButton2.performClick();
			radioButton2.setChecked(true);
		} else {
			radioButton1.setVisibility(View.VISIBLE);
			radioButton2.setVisibility(View.VISIBLE);

			radioButton1.performClick();
			radioButton1.setChecked(true);
		}

		goodsNameTv.setText(goodsName);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderGoodsActivity.this.finish();

			}
		});

		linearLayout1 = (LinearLayout) this
				.findViewById(R.id.addsubview);
		// The counter is created here but attached to linearLayout1 only later in onCreate,
		// depending on the purchase limit.
		addAndSubView1 = new AddAndSubView(this, 1);

		// The button label doubles as the mode flag: the submit handler compares it with the
		// group-buy text to choose groupBuy over tijiao. For group buys salePrice is divided by
		// 100.0, so 1990 with sum 1 gives 19.9 before Util.convert. Normal orders use the price
		// unchanged, and sum is still its initial 1 here.
		if (buyType.equals("GroupBuyDetailsActivity")) {
			order_tijiao.setText("报名团购");
			totalP = sum * (goods.salePrice / 100.0);
		} else {
			order_tijiao.setText("提交");
			totalP = sum * goodsprice;
		}

		goodsPriceTv.setText(Util.convert(totalP) + "元");
		goodsTotalPriceTv.setText(Util.convert(totalP) + "元");
	}

	/**
	 * Wires the quantity listener, the address editor, submission and the delivery-time picker;
	 * every view must already be bound by initview.
	 */
	public void initEvent() {
		addAndSubView1.setOnNumChangeListener(this);

		recieverModifyLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderGoodsActivity.this,
						RecieveAddressActivity.class);
				if (mRecieveAddress != null)
					intent.putExtra("receiveId",
							mRecieveAddress.receiveId);
				else
					intent.putExtra("receiveId", "");
				// The request code is not checked on return; onActivityResult branches on the
				// result code instead.
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		// 提交
		order_tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String arcName = user_name.getText().toString().trim();
				String arcPhone = user_phone.getText().toString().trim();
				String arcAddr = user_addr.getText().toString().trim();

				// Delivery requires name, phone and address from the delivery form. radioButton1
				// requires only its contact name and phone, checked one at a time so the first
				// missing field is reported. The remark and delivery time are never required.
				if (radioButton2.isChecked()) {
					if (arcName == null || arcName.equals("")
							|| arcPhone == null || arcPhone.equals("")
							|| arcAddr == null || arcAddr.equals("")) {
						ToastUtils.show(OrderGoodsActivity.this, "请完善收货信息");
					} else {
						if ("报名团购".equals(order_tijiao.getText().toString()
								.trim()))
							groupBuy();
						else
							tijiao();
					}
				} else if (radioButton1.isChecked()) {
					if (StringUtils.isEmpty(userName.getText().toString()
							.trim())) {
						ToastUtils.show(OrderGoodsActivity.this, "请添加联系人");
						return;
					}
					if (StringUtils.isEmpty(userPhone.getText().toString()
							.trim())) {
						ToastUtils.show(OrderGoodsActivity.this, "请添加手机号");
						return;
					}
					if ("报名团购".equals(order_tijiao.getText().toString().trim()))
						groupBuy();
					else
						tijiao();
				} else {
					ToastUtils.show(OrderGoodsActivity.this, "请选择送货服务类型");

				}

			}

		});

		deliverTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeSelect();

			}
		});
	}

	AbstractWheelTextAdapter dateAdapter;
	AbstractWheelTextAdapter timeAdapter;

	/**
	 * Opens a bottom popup with a date wheel of 15 days and an hour wheel backed by TIMES. Turning
	 * either wheel writes "date time" into both the popup header and deliverTime, which tijiao
	 * later sends as presetTime.
	 */
	private void showTimeSelect() {
		View contentView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.yuyuekanfang_time_select, null);
		final WheelView wv_date = (WheelView) contentView
				.findViewById(R.id.wv_date);
		final WheelView wv_time = (WheelView) contentView
				.findViewById(R.id.wv_time);
		final TextView tv_pop_time = (TextView) contentView
				.findViewById(R.id.tv_pop_time);
		TextView okBtn = (TextView) contentView.findViewById(R.id.okBtn);

		// dates[0] is today, and TIMES is rebuilt for it before the wheels are set up.
		final String dates[] = getDateArray();
		dayAndTime(dates[0]);
		// Only the popup header is set here; deliverTime is written only when a wheel moves or OK
		// is pressed while it is empty.
		tv_pop_time.setText(dates[0] + "  " + TIMES[0]);
		dateAdapter = new WheelAdapter(getBaseContext(), dates);
		dateAdapter.setTextColor(Color.parseColor("#222222"));
		wv_date.setViewAdapter(dateAdapter);
		wv_date.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the date reassigns TIMES, and each adapter keeps its own array
				// reference, so a new adapter is needed to show the new hours. For example, moving
				// from today at 14:00 (9 slots) to tomorrow grows the list to 17, and moving back
				// shrinks it, which is why the clamp follows.
				dayAndTime(dates[newValue]);
				timeAdapter = new WheelAdapter(getBaseContext(), TIMES);
				wv_time.setViewAdapter(timeAdapter);
				// 时间列表变短时，保持选中项在范围内
				if (wv_time.getCurrentItem() >= TIMES.length) {
					wv_time.setCurrentItem(TIMES.length - 1);
				}
				deliverTime.setText(dates[newValue] + " "
						+ TIMES[wv_time.getCurrentItem()]);
				tv_pop_time.setText(dates[newValue] + " "
						+ TIMES[wv_time.getCurrentItem()]);
			}
		});
		timeAdapter = new WheelAdapter(getBaseContext(), TIMES);
		wv_time.setViewAdapter(timeAdapter);
		wv_time.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Pairs the new hour with the date wheel's current item, so the text always
				// matches both wheels.
				deliverTime.setText(dates[wv_date.getCurrentItem()] + " "
						+ TIMES[newValue]);
				tv_pop_time.setText(dates[wv_date.getCurrentItem()] + " "
						+ TIMES[newValue]);
			}
		});

		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.anim.slide_in_bottom);
		// The background drawable together with setOutsideTouchable lets a touch outside this
		// focusable popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
				0);
		popupWindow.setOutsideTouchable(true);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popupWindow != null) {
					// If neither wheel was moved, deliverTime is still empty, so OK fills it with
					// the first date and hour and a submit still sends a time.
					if (deliverTime.getText().toString().trim().length() <= 0) {
						deliverTime.setText(dates[0] + " " + TIMES[0]);
					}
					popupWindow.dismiss();
				}
			}
		});

	}

	private void initWheelTime() {
	}

	/**
	 * Returns 15 yyyy-MM-dd strings starting today, each 24 hours after the previous one, so
	 * dates[0] matches the today check in dayAndTime. oneDay is 86,400,000 ms, which fits in int,
	 * and i * oneDay is computed as long.
	 */
	public String[] getDateArray() {
		long oneDay = 1000 * 60 * 60 * 24;
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String[] dates = new String[15];

		for (int i = 0; i < dates.length; i++) {
			long time = currentTime + i * oneDay;
			String dateStr = sdf.format(time);
			dates[i] = dateStr;
		}
		return dates;
	}

	/**
	 * 点击修改收货人信息
	 */
	public void onModifyShouHuoRenInfo(View v) {
		
	}

	/**
	 * Asks the server for the default receive address of the stored userId. Exceptions thrown
	 * while sending are only printed, and the reply is handled in successCallBack.
	 */
	private void getReceiveAddress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				PreferencesUtils.getString(this, "userId"));
		try {
			CallServices.getDefaultReceiveAddress(this, params, baseHanlder,
					false, "加载中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getReciveInfo() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("receiveId",
				PreferencesUtils.getString(this, "receiveId"));
		try {
			CallServices.getReciveInfo(this, params, baseHanlder, true, "请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one OrderGoods and wraps it in a one-element list serialized to JSON as
	 * orderParamBoList. The list is sent with cartType "0" and the stored userId. paramsMap and
	 * orderGoodsList are cleared first, so keys and items from an earlier attempt, such as
	 * presetTime after switching options, are not resent.
	 */
	private void tijiao() {
		

		OrderGoods orderGoods = new OrderGoods();
		paramsMap.clear();
		// radioButton1 records only contact and phone, which successCallBack later saves as
		// contact1 and phone1. Delivery appends the stored "addr" preference to the typed address
		// and sends the chosen slot as presetTime.
		if (radioButton1.isChecked()) {
			logisticsType = 0;
			contact = userName.getText().toString().trim();
			phone = userPhone.getText().toString().trim();

			orderGoods.receiverName = contact;
			orderGoods.receiverPhone = phone;
			remark = orderRemarkEdit.getText().toString().trim();
			paramsMap.put("remark", remark);
		} else if (radioButton2.isChecked()) {
			logisticsType = 1;

			orderGoods.receiverName = user_name.getText().toString().trim();
			orderGoods.receiverAdder = user_addr.getText().toString().trim()
					+ PreferencesUtils.getString(this, "addr");
			orderGoods.receiverPhone = user_phone.getText().toString().trim();

			remark = orderRemarkEdit.getText().toString().trim();
			paramsMap.put("remark", remark);

			paramsMap.put("presetTime", deliverTime.getText()
					.toString().trim());
		}
		// Quantity is read from the counter at submit time, not from sum, which is set only once
		// in onCreate.
		orderGoods.payNum = addAndSubView1.getNum();
		orderGoods.logistics = logisticsType;
		orderGoods.productNo = goodsNo;

		orderGoodsList.clear();
		orderGoodsList.add(orderGoods);
		String orderListStr = JSON.toJSONString(orderGoodsList);

		paramsMap.put("cartType", "0");
		paramsMap.put("userId",
				PreferencesUtils.getString(this, "userId"));

		paramsMap.put("orderParamBoList", orderListStr);
		CallServices.addOrder(this, paramsMap, baseHanlder, true, "加载中...");

	}

	/** 报名团购操作 */
	private void groupBuy() {

		// Sends the same receiver data as tijiao, but as flat keys instead of a JSON list, and
		// never sends a delivery time. The map is cleared first so fields from the other option do
		// not linger. contact and phone are assigned only in the radioButton1 branch.
		paramsMap.clear();
		if (radioButton1.isChecked()) {
			logisticsType = 0;
			contact = userName.getText().toString().trim();
			phone = userPhone.getText().toString().trim();

			remark = orderRemarkEdit.getText().toString().trim();
			paramsMap.put("remark", remark);
			paramsMap.put("receiverName", contact);
			paramsMap.put("receiverPhone", phone);
		} else if (radioButton2.isChecked()) {
			logisticsType = 1;

			paramsMap.put("receiverName", user_name.getText()
					.toString().trim());
			paramsMap.put("receiverPhone", user_phone.getText()
					.toString().trim());

			paramsMap.put("receiverAdder", user_addr.getText()
					.toString().trim()
					+ PreferencesUtils.getString(this, "addr"));

			remark = orderRemarkEdit.getText().toString().trim();
			paramsMap.put("remark", remark);

		}

		paramsMap.put("userId",
				PreferencesUtils.getString(this, "userId"));
		paramsMap.put("payNum", addAndSubView1.getNum());

		paramsMap.put("productNo", goodsNo);
		paramsMap.put("logistics", logisticsType);

		CallServices.groupBuy(this, paramsMap, baseHanlder, true, "提交中...");
	}

	/**
	 * Each listener unchecks the other, so checking one always clears the other. radioButton1
	 * shows the contact form and remark, and hides the address form, delivery time and service
	 * tip. radioButton2 shows the address form, remark and service tip, plus the delivery time
	 * except for group buys, which send no time.
	 */
	private void checkbox_focuse_chang() {
		radioButton1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							radioButton2.setChecked(false);

							recieverAddrActionLL.setVisibility(View.GONE);
							recieverContactsActionLL
									.setVisibility(View.VISIBLE);
							deliverTimeLayout.setVisibility(View.GONE);
							orderRemarkLayout.setVisibility(View.VISIBLE);

							serviceTypeLL.setVisibility(View.GONE);
						}
					}
				});
		radioButton2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							recieverAddrActionLL.setVisibility(View.VISIBLE);
							recieverContactsActionLL.setVisibility(View.GONE);
							radioButton1.setChecked(false);
							orderRemarkLayout.setVisibility(View.VISIBLE);
							if (buyType.equals("GroupBuyDetailsActivity")) {
								deliverTimeLayout.setVisibility(View.GONE);
							} else {
								deliverTimeLayout.setVisibility(View.VISIBLE);
							}

							serviceTypeLL.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	/**
	 * With an address, both forms are filled and the delivery address is province, city, area and
	 * street joined with no separators. The label then switches to its modify text. Without one,
	 * the delivery form falls back to the stored real name and user name, the contact-only form is
	 * cleared, and the label shows its add text.
	 */
	private void upateAddress() {
		if (mRecieveAddress != null) {
			recieverAddrTv.setText("修改");
			user_name.setText(mRecieveAddress.receiveName);
			user_phone.setText(mRecieveAddress.receivePhone);
			user_addr.setText(mRecieveAddress.province + mRecieveAddress.city
					+ mRecieveAddress.area + mRecieveAddress.receiveAddr);

			userName.setText(mRecieveAddress.receiveName);
			userPhone.setText(mRecieveAddress.receivePhone);
		} else {
			recieverAddrTv.setText("新增");
			user_name.setText(realName);
			user_phone.setText(recPhone);
			user_addr.setText("");

			userName.setText("");
			userPhone.setText("");
		}
	}

	@Override
	public void initControl() {
		super.initControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void showList(int rowNum, int itemId, int lvId) {
		super.showList(rowNum, itemId, lvId);
	}

	/**
	 * Parses every reply as BaseData: code 0 is success, and any other code shows the server's
	 * desc, while a non-numeric code makes parseInt throw. On success with data, addOrder and
	 * groupBuy both open JARActivity with the order id and the shown total minus its unit suffix.
	 * The order id is also stored on the application. The two differ only in the payType
	 * preference: "1" for orders, "0" for group buys.
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			int code = Integer.parseInt(mBaseData.code);
			switch (code) {
			case 0:
				if (mBaseData.data != null) {
					JSONObject jb = JSON.parseObject(mBaseData.data.toString());
					if ("addOrder".equals(method)) {
						Intent i = new Intent(this, JARActivity.class);
						CloudLifeApp app = (CloudLifeApp) getApplicationContext();
						// fastjson's getLong returns a Long, so a reply without orderId becomes
						// the text "null" here.
						app.setOrderId(jb.getLong("orderId") + "");
						i.putExtra("orderId", "" + jb.getLong("orderId"));
						i.putExtra("goodsName", goodsNameTv.getText().toString()
								.trim());
						i.putExtra("goodsDesc", goodsDesc);
						i.putExtra("orderPrice",
								goodsTotalPriceTv.getText().toString().replace("元", "").trim());

						PreferencesUtils.putString(this, "payType", "1");

						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						PreferencesUtils.putString(this, "contact1", contact);
						PreferencesUtils.putString(this, "phone1", phone);
					} else if ("getDefaultReceiveAddress".equals(method)) {
						// The default address replaces mRecieveAddress and refreshes both forms.
						mRecieveAddress = JSON.parseObject(
								mBaseData.data.toString(), RecieveAddress.class);
						upateAddress();
					} else if ("groupBuy".equals(method)) {
						Intent i = new Intent(this, JARActivity.class);
						CloudLifeApp app = (CloudLifeApp) getApplicationContext();
						app.setOrderId(jb.getLong("orderId") + "");
						i.putExtra("orderId", "" + jb.getLong("orderId"));
						i.putExtra("goodsName", goodsNameTv.getText().toString()
								.trim());
						i.putExtra("goodsDesc", goodsDesc);
						i.putExtra("orderPrice",
								goodsTotalPriceTv.getText().toString().replace("元", "").trim());

						PreferencesUtils.putString(this, "payType", "0");

						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						PreferencesUtils.putString(this, "contact1", contact);
						PreferencesUtils.putString(this, "phone1", phone);
					}
				} else {
					if ("getReciveInfo".equals(method)) {
						mRecieveAddress = JSON.parseObject(
								mBaseData.data.toString(), RecieveAddress.class);

						upateAddress();
					} else {
						// A successful reply without data means there is no stored address, so
						// both forms fall back to their defaults.
						mRecieveAddress = null;
						upateAddress();
					}
				}
				break;
			default:
				ToastUtils.show(OrderGoodsActivity.this, mBaseData.desc);
				break;
			}
		}
	}

	@Override
	public void failCallBack(String method, String error) {
		super.failCallBack(method, error);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	/**
	 * Message what 0 re-requests the default address; other messages are ignored here.
	 */
	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
		switch (msg.what) {
		case 0:
			getReceiveAddress();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Recomputes the total on each counter change with the same rule as initview: num 3 at
	 * goodsprice 12.5 gives 37.5, and for a group buy with price 1990 gives 5970 / 100.0 = 59.7
	 * before formatting. Only the total line changes; goodsPriceTv keeps the value shown at
	 * creation.
	 */
	@Override
	public void onNumChange(View view, int num) {
		String totalPrice = "";
		if (buyType.equals("GroupBuyDetailsActivity")) {
			totalPrice = Util.convert(num * goodsprice / 100.0);
		} else {
			totalPrice = Util.convert(num * goodsprice);
		}
		goodsTotalPriceTv.setText(totalPrice + "元");
	}

	/**
	 * A return without a data intent is ignored. Result code 110 re-fetches the default address
	 * from the server. Any other result, whatever the request, reads the parcelable "addr" extra;
	 * if that extra is absent the address becomes null and the forms reset to their defaults.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == 110) {
				getReceiveAddress();
			} else {
				mRecieveAddress = ((RecieveAddress) data
						.getParcelableExtra("addr"));
				upateAddress();
			}
		}
	}

	/**
	 * Pauses and resumes the analytics session together with the activity's lifecycle.
	 */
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

	/**
	 * Shows a fixed string array on a wheel, one centred 18sp dark TextView per item with 5dp of
	 * vertical padding. It keeps the array reference given at construction, which is why the date
	 * listener creates a new adapter after TIMES is reassigned.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		private String[] array = new String[0];

		protected WheelAdapter(Context context, String[] array) {
			super(context, 0, 0);
			this.array = array;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// A new view is built on every call; cachedView is never reused.
			TextView view = new TextView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT
					);
			view.setText(getItemText(index));
			view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			int dp5 = LocalDisplay.dip2px(5);
			view.setPadding(0, dp5, 0, dp5);

			view.setLayoutParams(lp);
			view.setTextSize(18);
			view.setTextColor(Color.parseColor("#222222"));
			return view;
		}

		@Override
		public int getItemsCount() {
			return array.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return array[index];
		}
	}

}
