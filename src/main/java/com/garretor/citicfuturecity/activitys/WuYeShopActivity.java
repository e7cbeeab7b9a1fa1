/*
 * Runs an online property-fee payment screen: it loads a house's balance, bill list, unpaid total
 * and prepayment types, lets the user pay the unpaid total or prepay a chosen amount, and hands
 * the returned transaction number to a payment plugin that a subclass starts. Requests are chained
 * through successCallBack, each success starting the next: userYuE, then wuYeJiaoFei, then
 * wuYeLieBiao, then getPayType. Every request builder clears and refills the shared paramsMap
 * before calling CallServices. The pay button reads pay_type and prepay_type, which the three view
 * modes and the radio buttons set. The jiaoFeiNow reply carries tn, which goes through a worker
 * thread and mHandler to handleMessage, and that starts the plugin.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.adapters.TextAdapter;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.CellWuye;
import com.garretor.citicfuturecity.entity.JiaoFeiData;
import com.garretor.citicfuturecity.entity.JiaoFeiLieBiaoData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.WuYeData;
import com.garretor.citicfuturecity.entity.YuEData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.garretor.citicfuturecity.views.ExpandTabView2;
import com.garretor.citicfuturecity.views.ViewLeft;
import com.garretor.citicfuturecity.views.WuyeLeft;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Abstract payment screen. It is its own Handler.Callback, so handleMessage receives what run
 * posts from a worker thread. Subclasses supply doStartUnionPayPlugin and updateTextView.
 */
public abstract class WuYeShopActivity extends BaseActivity implements
		Handler.Callback, Runnable {
	TextView allShop;
	TextView WeiChuShop;
	View footView;
	View contentView;
	View menuView;
	EditText content;
	Button addBtn;
	CloudLifeApp myApp;
	Page page;
	String userId;
	String cellsNo;
	String phone;
	String buildRealName;
	String houseName;
	String houseId;
	List<JiaoFeiData> wuyeList;
	List<JiaoFeiLieBiaoData> wuyeList_2;
	List<JiaoFeiLieBiaoData> wuyelisted;
	private RequestParams params;
	/**
	 * Shared by every request builder below. Each one clears it first, so it only ever holds the
	 * parameters of the most recent request.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();
	private MyOutterAdapter mMyOuterAdapter;
	private ListView mPullRefreshListView;
	String userName;
	String properTyId;
	/**
	 * 物业费页面控制器
	 */
	public WuyeLeft wuleLeft;
	String houseNumber;
	LinearLayout lin;
	LinearLayout lin_down;
	private ListView fitListview;
	private BigDecimal bd;

	private ExpandTabView2 expandTabView;
	private TextView totleMoney;// 物业欠缴总金额
	private TextView wuye_addres; // 物业地址

	public static final String LOG_TAG = "PayDemo";

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	private Context mContext = null;
	private int mGoodsIdx = 0; // 商品索引值
	private Handler mHandler = null; // 消息句柄
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Passed unchanged as the mode argument of doStartUnionPayPlugin.
	 */
	private final String mMode = "00";

	private boolean hasNotMore = false;
	private String pageSize = "10";
	private int offSet = 1;
	private String payType = "";
	private String sortType = "";

	private double se = 0;
	private double sum = 0;

	/**
	 * Reads the clicked view's Integer tag into mGoodsIdx, shows the loading dialog, then starts
	 * run, which posts the current tn. The tag must be an Integer or the cast throws.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e(LOG_TAG, " " + v.getTag());
			mGoodsIdx = (Integer) v.getTag();
			mLoadingDialog = ProgressDialog.show(mContext, "",
					"正在努力的获取tn中,请稍候...", true);
			new Thread(WuYeShopActivity.this).start();
		}
	};

	/**
	 * 页面控制器
	 */
	public ViewLeft viewLeft;

	/**
	 * 选择类型
	 */
	public String stye;

	ScrollView scrollWeijiao;

	private LinearLayout linearButtons;
	private LinearLayout linearPayTips;
	private LinearLayout linearPrePayText;
	private Button prePay;
	private Button payDebt;
	private ScrollView scrollPrePay; // 预存物业费
	private RadioGroup radioGroup; // 预存物业费支付方式
	Drawable drawable;
	private TextView textPay; // 支付金额(默认100元)
	private TextView payMony; // 已欠缴首页显示的金额
	private ColorStateList redcolor;
	private ColorStateList graycolor;
	private TextView remain_money; // 用户余额

	Button payBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_shoping);
		mContext = this;
		// The Handler is built on the thread running onCreate, so the messages that run posts from
		// the worker thread are handled back on that thread in handleMessage.
		mHandler = new Handler(this);
		mPullRefreshListView = (ListView) findViewById(R.id.wuye_list_view);
		allShop = (TextView) findViewById(R.id.all_zhangd);
		WeiChuShop = (TextView) findViewById(R.id.weichu_zhangd);
		userName = PreferencesUtils.getString(WuYeShopActivity.this, "realName",
				"");
		scrollWeijiao = (ScrollView) findViewById(R.id.scrollWeijiao);
		linearButtons = (LinearLayout) findViewById(R.id.linearButtons);
		linearPayTips = (LinearLayout) findViewById(R.id.linearPayTips);
		headCon = (LinearLayout) findViewById(R.id.head_con);
		prePay = (Button) findViewById(R.id.prePay);
		payDebt = (Button) findViewById(R.id.payDebt);
		expandTabView = (ExpandTabView2) findViewById(R.id.expandtab_view1);
		scrollPrePay = (ScrollView) findViewById(R.id.scrollPrePay);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		remain_money = (TextView) findViewById(R.id.remain_money);
		redcolor = getResources().getColorStateList(R.color.Red);
		graycolor = getResources().getColorStateList(R.color.mygray);
		allShop.setTextColor(redcolor);
		properTyId = PreferencesUtils.getString(this, "propertyId");
		totleMoney = (TextView) findViewById(R.id.weijiao_money);
		textPay = (TextView) findViewById(R.id.textPay);
		linearPrePayText = (LinearLayout) findViewById(R.id.linearPrePayText);
		payMony = (TextView) findViewById(R.id.paymony);
		wuye_addres = (TextView) findViewById(R.id.wuye_addres);
		payBtn = (Button) findViewById(R.id.pay_btn);

		userId = PreferencesUtils.getString(WuYeShopActivity.this, "userId");
		cellsNo = PreferencesUtils.getString(WuYeShopActivity.this, "cellsNo");
		phone = PreferencesUtils.getString(WuYeShopActivity.this, "userName");
		houseName = PreferencesUtils.getString(WuYeShopActivity.this,
				"buildName");
		houseId = PreferencesUtils.getString(WuYeShopActivity.this, "houseId");
		buildRealName = PreferencesUtils.getString(WuYeShopActivity.this,
				"buildRealName");
		houseNumber = PreferencesUtils.getString(WuYeShopActivity.this,
				"houseNumber");
		// A houseId containing "|" holds several houses. The name fields are split in step, and
		// the first house is used until the user picks another. buildRealName, houseName and
		// houseNumber are assumed to contain at least as many "|" parts.
		if (houseId != null && houseId.contains("|")) {
			buildRealName = buildRealName.split("\\|")[0];
			houseName = houseName.split("\\|")[0];
			houseId = houseId.split("\\|")[0];
			houseNumber = houseNumber.split("\\|")[0];
		}
		// The stored "houseName" joins building and house name, while the visible address joins
		// building and house number.
		PreferencesUtils.putString(WuYeShopActivity.this, "houseName",
				buildRealName + houseName);
		wuye_addres.setText(buildRealName + houseNumber);

		// If WuyeLeft cannot be built, the screen shows a re-login toast and closes before any
		// listener or request is set up.
		try {
			wuleLeft = new WuyeLeft(this);
		} catch (Exception e) {
			// 如果报空则重新登录
			ToastUtils.show(mContext, "数据异常，请重新登陆");
			finish();
			return;
		}

		initTitleView();
		enent();
		// Starts the load chain: the balance reply triggers wuYeJiaoFei, its reply triggers
		// wuYeLieBiao, and that reply triggers getPayType.
		userYuE(houseId); // 用户余额请求

		initVaule();
		initListener();

		// Set after initVaule, so the tab title set there comes from the earlier showText value.
		wuleLeft.showText = "选择房间";
		wuleLeft.adapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Updates the shown room text and notifies the listener from initListener,
						// which moves the tab title to that text. The preferences are then read
						// again to get the full, unsplit values before indexing by position.
						if (wuleLeft.mOnSelectListener != null) {
							wuleLeft.showText = wuleLeft.items[position];
							wuleLeft.mOnSelectListener.getValue(
									wuleLeft.itemsVaule[position], "选择房间");
							// 更新物业地址
							houseName = PreferencesUtils.getString(
									WuYeShopActivity.this, "buildName");
							buildRealName = PreferencesUtils.getString(
									WuYeShopActivity.this, "buildRealName");
							houseId = PreferencesUtils.getString(
									WuYeShopActivity.this, "houseId");
							houseNumber = PreferencesUtils.getString(
									WuYeShopActivity.this, "houseNumber");
							// With no stored house id, only a toast is shown; the address label
							// and houseId field keep nothing usable.
							if (houseId == null || houseId.equals("")) {
								ToastUtils.show(WuYeShopActivity.this,
										"亲,暂时没查询到不到你的房间号");
							} else {
								if (houseId.contains("|")) {
									// The list position is used as the index into the "|" parts.
									// This assumes the room list order matches the stored order.
									// Only the multi-house case reloads the balance (and then the bills) here.
									houseId = houseId.split("\\|")[position];
									houseName = houseName.split("\\|")[position];
									buildRealName = buildRealName.split("\\|")[position];
									houseNumber = houseNumber.split("\\|")[position];
									userYuE(houseId);
								}
								PreferencesUtils.putString(
										WuYeShopActivity.this, "houseName",
										buildRealName + houseName);
								wuye_addres.setText(buildRealName + houseNumber);
							}
						}
					}
				});

		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset so that an empty or non-numeric amount text never pays a stale value.
				mPayMoney = 0;

				// In the all-bills view pay_type is -1, so neither case runs and mPayMoney stays
				// 0, which leads to the "no amount" toast below.
				switch (pay_type) {
				case TYPE_PAYDEBT:
					String unpaidText = totleMoney.getText().toString().trim();
					// The unpaid total is read back from the label. Text that is not plain numeric
					// after Util.convert counts as no amount.
					try {
						mPayMoney = Double.parseDouble(unpaidText);
					} catch (NumberFormatException e) {
						mPayMoney = 0;
					}
					break;
				case TYPE_PREPAY:
					// textPay always holds either "100.00" from initVaule or a "%.2f" value from
					// the prepay dialog. For example, "250.00" parses to 250.0.
					mPayMoney = Double.parseDouble(textPay.getText().toString()
							.trim());
					// With no prepay type chosen, the types are fetched again and this tap pays
					// nothing. The user has to pick a radio button and press pay again.
					if (-1 == prepay_type) {
						ToastUtils.show(WuYeShopActivity.this, "正在更新缴费类型...");
						getPayType(houseId);
						return;
					}
					break;

				}

				if (mPayMoney <= 0) {
					ToastUtils.show(WuYeShopActivity.this, "无缴费金额");
				} else {
					// Without a property id, getWuyeList runs first. Its success stores the id and
					// then calls jiaoFeiNow with the same mPayMoney, so the payment continues
					// without another tap.
					if (properTyId == null || "".equals(properTyId)) {
						ToastUtils.show(mContext, "正在同步物业信息，请稍后");
						getWuyeList();
					} else {
						// The amount is sent as the double's string form. For example, 100.0
						// becomes "100.0", not "100.00".
						jiaoFeiNow(houseId, mPayMoney + "");
					}
				}
			}
		});
		prePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prePay();
				MobclickAgent.onEvent(mContext, "hfw012"); // 自定义统计
			}
		});
		payDebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiJiaoZhangdan();
				MobclickAgent.onEvent(mContext, "hfw013"); // 自定义统计
			}
		});
		wuyejiaofei = new ArrayList<JiaoFeiData>();
		wuyelisted = new ArrayList<JiaoFeiLieBiaoData>();

		// 预存物业费金额
		linearPrePayText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 is MATCH_PARENT for the width, and 60 is a fixed height in pixels.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, 60); // 输入框布局属性
				final EditText input = new EditText(WuYeShopActivity.this);
				// 2 is InputType.TYPE_CLASS_NUMBER, which gives a numeric keypad without a decimal
				// point.
				input.setInputType(2);
				param.setMargins(12, 12, 12, 12);
				input.setSingleLine(true);
				input.setLayoutParams(param);

				try {
					// Pre-fills the whole-number part of the current amount. For example, "100.00"
					// becomes 100.0f and then "100". Any parse failure falls back to "100".
					float data = Float.parseFloat(textPay.getText().toString());
					input.setText((int) data + "");
				} catch (Exception e) {
					input.setText("100");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						WuYeShopActivity.this);
				builder.setTitle("输入预存金额");
				builder.setView(input);
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Util.closeKeyBoard(mContext);// 关闭键盘
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Util.closeKeyBoard(mContext);// 关闭键盘
								String data = input.getText().toString().trim();
								// 未输入金额时保留原金额
								if (data.length() == 0) {
									return;
								}
								// A typed "250" is shown as "250.00". This label is what the pay
								// button later parses in prepay mode.
								float price = Float.valueOf(data);
								textPay.setText(String.format("%.2f", price));
							}
						});
				builder.create();
				builder.show();
			}

		});
	}

	/** 获取物业信息 */
	private void getWuyeList() {
		// Asks for the first page of ten property records. The success branch reads only the first
		// record.
		RequestParams params = new RequestParams();
		paramsMap.clear();
		paramsMap.put("pagesize", "10");
		paramsMap.put("offset", "1");
		try {
			params.setBodyEntity(new StringEntity(new Gson().toJson(paramsMap),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CallServices.getWuyeList(WuYeShopActivity.this, paramsMap, baseHanlder,
				true, "请稍后...");
	}

	/** 获取预支付类型 */
	private void getPayType(String houseId) {
		// Its reply rebuilds the radio buttons that set prepay_type.
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("phone", phone);
		paramsMap.put("cellsNo", cellsNo);
		paramsMap.put("userId", userId);
		try {
			CallServices.getPayType(WuYeShopActivity.this, paramsMap,
					baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动银联支付插件
	 */
	public abstract void doStartUnionPayPlugin(Activity activity, String tn,
			String mode);

	/**
	 * Runs on the main thread for the message posted by run. mLoadingDialog is always shown just
	 * before the thread starts, so it is non-null here. An empty or null tn shows a network error;
	 * otherwise the subclass starts the plugin with tn and mMode.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.e(LOG_TAG, " " + msg.obj);

		// 如果当前对话框已经弹出,则关闭.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without a result Intent shows no dialog. Otherwise the extras must contain
		// "pay_result". A value other than the three handled ones gives a dialog with an empty
		// message.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	int startpay(Activity activity, String tn, int serverIdentifier) {
		return 0;
	}

	private String tn;

	/**
	 * Runs on the worker thread started after tn is set, and only passes that tn to mHandler.
	 */
	@Override
	public void run() {

		Message msg = mHandler.obtainMessage();
		msg.obj = tn;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In prepay mode, back returns to the all-bills view and consumes the key instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && pay_type == TYPE_PREPAY) {
			allZhangdan();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * -1 means the all-bills view, TYPE_PAYDEBT the unpaid-bills view, TYPE_PREPAY the prepay
	 * view. It is sent as payType in jiaoFeiNow.
	 */
	private int pay_type = -1;

	/**
	 * Holds the code of the chosen prepay radio button, -1 until one is tapped. The pay button
	 * blocks prepayment while it is -1.
	 */
	private int prepay_type = -1;

	/** 正常物业缴费 */
	private static final int TYPE_PAYDEBT = 0;

	/** 预存物业费 */

	private static final int TYPE_PREPAY = 1;

	/** 缴费金额 */
	private double mPayMoney = 0;

	private ArrayList<View> mViewArray = new ArrayList<View>();

	/**
	 * Registers wuleLeft as the only drop-down tab, so getPositon can find it at index 0, and sets
	 * the default prepay amount.
	 */
	private void initVaule() {
		mViewArray.add(wuleLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(wuleLeft.getShowText(), 0);
		textPay.setText("100.00");
	}

	private void initListener() {
		wuleLeft.setOnSelectListener(new WuyeLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(wuleLeft, showText);
			}
		});
	}

	/**
	 * Closes the open drop-down, then renames the tab only when the new text differs. A view not
	 * found in mViewArray gives -1 and no rename.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by identity, not equals, and returns -1 when the view was never registered.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open drop-down. Only when none is open does the screen
		// finish.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	/**
	 * Its reply fills the bill list and then calls wuYeLieBiao.
	 */
	private void wuYeJiaoFei(String houseId) {
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("phone", phone);
		try {
			CallServices.wuYeJiaoFei(WuYeShopActivity.this, paramsMap,
					baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its reply shows the balance and then calls wuYeJiaoFei, so calling it reloads the whole
	 * chain for a house.
	 */
	private void userYuE(String houseId) {
		RequestParams params = new RequestParams();
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("cellsNo", cellsNo);
		paramsMap.put("userId", userId);
		paramsMap.put("phone", phone);
		try {
			CallServices.userYuE(WuYeShopActivity.this, paramsMap, baseHanlder,
					true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its reply sets both unpaid-total labels, which the pay button reads in debt mode, and then
	 * calls getPayType.
	 */
	private void wuYeLieBiao(String houseId) {
		paramsMap.clear();
		paramsMap.put("houseId", houseId);
		paramsMap.put("phone", phone);
		try {
			CallServices.wuYeLieBiao(WuYeShopActivity.this, paramsMap,
					baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 物业缴费 */
	private void jiaoFeiNow(String houseid, String money) {
		paramsMap.clear();
		paramsMap.put("properTyId", properTyId);
		paramsMap.put("houseId", houseid);
		paramsMap.put("phone", phone);
		paramsMap.put("userId", userId);

		// rePayType is sent as it stands, so a debt payment without a chosen prepay type sends -1.
		// money is the string built from mPayMoney.
		paramsMap.put("transChannel", "UP");
		paramsMap.put("payType", "" + pay_type);
		paramsMap.put("rePayType", "" + prepay_type);
		paramsMap.put("rePayMoney", money);
		try {
			CallServices.jiaoFeiNow(WuYeShopActivity.this, paramsMap,
					baseHanlder, true, "加载中...");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("在线缴费");
		leftBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_back));
		PreferencesUtils.getString(WuYeShopActivity.this, "userPic");
	}

	private LinearLayout headCon;

	private void enent() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WuYeShopActivity.this.finish();
			}
		});
		allShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				allZhangdan();

			}
		});
		WeiChuShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weiJiaoZhangdan();
			}
		});
	}

	/** 全部账单列表 */
	private void allZhangdan() {
		// All-bills mode hides the pay button, so no payment can start from this view.
		scrollWeijiao.setVisibility(View.GONE);
		payBtn.setVisibility(View.GONE);
		linearPayTips.setVisibility(View.VISIBLE);
		linearButtons.setVisibility(View.VISIBLE);
		headCon.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		allShop.setTextColor(redcolor);
		WeiChuShop.setTextColor(graycolor);
		scrollPrePay.setVisibility(View.GONE);
		pay_type = -1;
	}

	/** 预存物业费 */
	private void prePay() {
		// Prepay mode leaves the tab colours and scrollWeijiao as they are.
		scrollPrePay.setVisibility(View.VISIBLE);

		headCon.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		linearPayTips.setVisibility(View.GONE);
		linearButtons.setVisibility(View.GONE);
		payBtn.setVisibility(View.VISIBLE);
		pay_type = TYPE_PREPAY;

	}

	/** 未缴费帐单 */
	private void weiJiaoZhangdan() {
		headCon.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		linearPayTips.setVisibility(View.GONE);
		linearButtons.setVisibility(View.GONE);
		scrollWeijiao.setVisibility(View.VISIBLE);
		payBtn.setVisibility(View.VISIBLE);
		WeiChuShop.setTextColor(redcolor);
		allShop.setTextColor(graycolor);
		scrollPrePay.setVisibility(View.GONE);
		pay_type = TYPE_PAYDEBT;
	}

	/** 物业缴费 */
	List<JiaoFeiData> wuyejiaofei;

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		if (mBaseData != null) {
			// code must be numeric or Integer.parseInt throws. A non-zero code shows a
			// method-specific toast (the server's desc for jiaoFeiNow, a generic toast for
			// getPayType and getWuyeList, none for the others) and closes the progress dialog.
			int code = Integer.parseInt(mBaseData.code);
			if (code != 0) {
				if ("getPayType".equals(method)) {
					ToastUtils.show(mContext, "获取预支付类型失败");
				} else if ("getWuyeList".equals(method)) {
					ToastUtils.show(mContext, "获取物业信息失败");
				} else if ("jiaoFeiNow".equals(method)) {
					ToastUtils.show(mContext, mBaseData.desc + "");
				}
				HttpRequests.stopProgressDialog();
			} else {
				// A success with no data closes the progress dialog and returns.
				if (mBaseData.data == null) {
					HttpRequests.stopProgressDialog();
					return;
				}
				switch (code) {
				case 0:
					if ("wuYeJiaoFei".equals(method)) {
						JSONObject jb = JSON.parseObject(mBaseData.data
								.toString());
						wuyeList = new ArrayList<JiaoFeiData>();
						// A missing "list" gives a null list, which the adapter reports as zero
						// rows.
						wuyeList = JSON.parseArray(jb.getString("list"),
								JiaoFeiData.class);
						mMyOuterAdapter = new MyOutterAdapter(wuyeList);
						mPullRefreshListView.setAdapter(mMyOuterAdapter);
						wuYeLieBiao(houseId);
					} else if ("jiaoFeiNow".equals(method)) {
						System.out.println("getPayType ------------> "
								+ mBaseData.data.toString());
						JSONObject jb = JSON.parseObject(mBaseData.data
								.toString());
						// The tn is handed to the worker thread. run posts it to handleMessage,
						// which dismisses this dialog and starts the plugin.
						tn = jb.getString("tn");
						mLoadingDialog = ProgressDialog.show(mContext, "",
								"正在努力的获取tn中,请稍候...", true);
						new Thread(this).start();
						HttpRequests.stopProgressDialog();
					} else if ("wuYeLieBiao".equals(method)) {
						JSONObject jb_zong = JSON.parseObject(mBaseData.data
								.toString());
						WuYeData wuyeDta = JSON.parseObject(mBaseData.data
								.toString(), WuYeData.class);
						JSONObject propertiesFee = JSON.parseObject(wuyeDta.propertiesFee
								.toString());
						wuyeList_2 = new ArrayList<JiaoFeiLieBiaoData>();
						// Each successful reply replaces wuyeList_2. The total is passed through
						// Util.convert before both labels show it.
						wuyeList_2 = JSON.parseArray(propertiesFee.getString("pfList"),
								JiaoFeiLieBiaoData.class);
						String totalAmount = propertiesFee.getString("totalAmount");
						totleMoney.setText(Util.convert(totalAmount));
						payMony.setText(Util.convert(totalAmount));
						getPayType(houseId);

					} else if ("userYuE".equals(method)) {

						YuEData yuEData = JSON.parseObject(mBaseData.data
								.toString(), YuEData.class);
						// getCount() from the reply is shown as the user's remaining balance.
						remain_money.setText(yuEData.getCount() + "");
						wuYeJiaoFei(houseId);
					} else if ("getPayType".equals(method)) {
						System.out.println("getPayType ------------> "
								+ mBaseData.data.toString());
						JSONArray jsonArray = JSON
								.parseArray(mBaseData.data.toString());
						// The reply is an array of one-entry-or-more objects, and each key/value
						// pair becomes one radio button. For example, [{"A":"1"},{"B":"2"}] gives
						// buttons A and B, and tapping B sets prepay_type to 2.
						List<Map<String, String>> mapListJson = (List) jsonArray;

						int size = mapListJson.size();

						// Cleared first so that fetching the types again, as the pay button can
						// do, does not add duplicate buttons.
						radioGroup.removeAllViews();

						for (int i = 0; i < size; i++) {
							Map<String, String> obj = mapListJson.get(i);

							for (Map.Entry<String, String> entry : obj
									.entrySet()) {
								String typeName = entry.getKey();
								String typeCode = entry.getValue();

								drawable = getResources().getDrawable(
										R.drawable.radiofoc_selector);
								// setCompoundDrawables draws with the bounds already on the
								// drawable, so they are set to its minimum size first.
								drawable.setBounds(0, 0, drawable
										.getMinimumWidth(), drawable
										.getMinimumHeight());

								RadioButton raButton = new RadioButton(mContext);
								raButton.setButtonDrawable(null);
								raButton.setCompoundDrawables(null, null,
										drawable, null);
								raButton.setLayoutParams(new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.MATCH_PARENT,
										RadioGroup.LayoutParams.WRAP_CONTENT));
								raButton.setText("" + typeName);
								raButton.setTag(typeCode);
								radioGroup.addView(raButton);

								// 监听 设置 预存物业费的类型
								raButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The tag holds the type code as a string. A non-numeric
										// code makes Integer.parseInt throw on tap.
										prepay_type = Integer.parseInt(v
												.getTag().toString());
										System.out.println("KEY:"
												+ ((RadioButton) v).getText()
														.toString()
												+ "  -->  Value:"
												+ WuYeShopActivity.this.prepay_type
												+ "\n");
									}
								});

								System.out.println("KEY:" + typeName
										+ "  -->  Value:" + typeCode + "\n");
							}

						}

						HttpRequests.stopProgressDialog();
					} else if ("getWuyeList".equals(method)) {
						System.out.println(" getPayType --------> mBaseData.data ---> "
								+ mBaseData.data.toString());
						JSONObject jb = JSON.parseObject(mBaseData.data
								.toString());
						List<CellWuye> cellsWuyeList = JSON.parseArray(
								jb.getString("list"), CellWuye.class);
						if (cellsWuyeList != null && cellsWuyeList.size() > 0) {
							// Only the first record's property number and mobile are stored. Both
							// the field and the preference are updated, so later payments skip
							// this lookup.
							String property = cellsWuyeList.get(0).propertyNo;
							String propertyMbl = cellsWuyeList.get(0).propertyMobile;
							properTyId = property;
							PreferencesUtils.putString(this, "propertyId",
									property);
							PreferencesUtils.putString(this, "propertyMobile",
									propertyMbl);
							jiaoFeiNow(houseId, mPayMoney + "");
						} else {
							ToastUtils.show(mContext, "缺少物业信息，请联系物业");
						}
						HttpRequests.stopProgressDialog();
					}
					break;
				default:
					HttpRequests.stopProgressDialog();
					break;
				}
			}
		}
	}

	@Override
	public void failCallBack(String method, String error) {

		// getPayType and getWuyeList get fixed messages, and every other method shows the raw
		// error text before the base class handles it.
		if ("getPayType".equals(method)) {
			ToastUtils.show(mContext, "获取预支付类型失败");
			System.out.println(" getPayType --------> error ---> " + error);
		} else if ("getWuyeList".equals(method)) {
			ToastUtils.show(mContext, "获取物业信息失败");
		} else {
			ToastUtils.show(mContext, error);
		}

		super.failCallBack(method, error);
	}

	private static class OutterViewHolder {
		TextView father1, father2, father3, father4;
		TextView goodsPaytype3;
		TextView goodsPaytype4;
		TextView goodsPaytype5;
		ListView innerListView;

	}

	private static class InnerViewHolder {
		TextView child1, child2, child3;

	}

	/**
	 * Shared by every row of MyOutterAdapter, so they always hold the holder of the most recently
	 * bound row.
	 */
	OutterViewHolder Out = null;
	InnerViewHolder In = null;

	/**
	 * Shows one row per bill item from wuYeJiaoFei: the fee item, total amount, arrears and the
	 * billing period.
	 */
	private class MyOutterAdapter extends BaseAdapter {
		private List<JiaoFeiData> pageDataList;

		public MyOutterAdapter(List<JiaoFeiData> tempMerchantsList) {
			this.pageDataList = tempMerchantsList;
		}

		@Override
		public int getCount() {
			return pageDataList == null ? 0 : pageDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return pageDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("matt", "position" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is reused only when the recycled view already carries a holder in its tag;
			// otherwise a fresh row and holder are built.
			if (!(convertView != null && convertView.getTag() != null)) {
				convertView = getLayoutInflater().inflate(
						R.layout.wuye_jiaofei_parent_item, null);
				Out = new OutterViewHolder();
				Out.father1 = (TextView) convertView.findViewById(R.id.father1);
				Out.father2 = (TextView) convertView.findViewById(R.id.father2);
				Out.father3 = (TextView) convertView.findViewById(R.id.father3);
				Out.father4 = (TextView) convertView.findViewById(R.id.father4);
				Out.goodsPaytype3 = (TextView) convertView
						.findViewById(R.id.goods_paytype3);
				Out.goodsPaytype4 = (TextView) convertView
						.findViewById(R.id.goods_paytype4);
				Out.goodsPaytype5 = (TextView) convertView
						.findViewById(R.id.goods_paytype5);
				// These are looked up on the activity layout, not on the row, and are stored in
				// activity fields.
				lin = (LinearLayout) findViewById(R.id.lin_title);
				lin_down = (LinearLayout) findViewById(R.id.lin_down);
				Out.innerListView = (ListView) convertView
						.findViewById(R.id.list_item);
			} else {
				Out = (OutterViewHolder) convertView.getTag();
			}
			JiaoFeiData mPageDataList = pageDataList.get(position);
			// Both dates must split on "/" into at least three parts, with a third part of at
			// least two characters. A value shaped "yyyy/MM/dd hh:mm" becomes "yyyy-MM-dd", and
			// the two dates are joined by "~" and a line break.
			String[] startParts = mPageDataList.CalcStartDate.split("/");
			String[] endParts = mPageDataList.CalcEndDate.split("/");
			Out.father4.setText(startParts[0] + "-" + startParts[1] + "-"
					+ startParts[2].substring(0, 2) + "~\n" + endParts[0] + "-"
					+ endParts[1] + "-" + endParts[2].substring(0, 2));
			Out.father1.setText(pageDataList.get(position).TollItem);
			Out.father2.setText(Util.convert(pageDataList.get(position).Amount)); // 总费用
			Out.father3.setText(Util.convert(mPageDataList.Arrears)); // 欠费
			return convertView;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // umeng统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng统计
	}

	/**
	 * Subclasses must supply this. No caller appears among the methods here.
	 */
	public abstract void updateTextView(TextView view);
}
