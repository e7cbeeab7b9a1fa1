/*
 * Shows an order-confirmation screen for the cart items passed in the launching Intent under
 * "list", then submits them as one order. onCreate reads the list, sizes the goods thumbnails,
 * fills the summary views and requests the user's default receiving address. Replies to that
 * request, to a lookup by saved receiveId and to order submission all arrive in successCallBack,
 * told apart by the method name. The chosen address is held in recieveAddress, which addOrder
 * requires before it builds one OrderGoods per cart item and posts them as JSON. A successful
 * submission opens JARActivity with the returned order fields and finishes this screen with result
 * code 0 and the same list.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.OrderGoods;
import com.garretor.citicfuturecity.entity.OrderNoMeet;
import com.garretor.citicfuturecity.entity.RecieveAddress;
import com.garretor.citicfuturecity.entity.ShoppingCartGoods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartConfirmOrderActivity extends BaseActivity {
	private LinearLayout ll_userInfo;
	private ImageView img_user;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_goods_count;
	private TextView tv_price_all;
	private GridView gv_goods;
	private Button btn_tijiaodingdan;
	/**
	 * Replaced in onCreate by the Intent's list; the summary, the grid, addOrder and the returned
	 * result all read this same list.
	 */
	ArrayList<ShoppingCartGoods> buyList = new ArrayList<ShoppingCartGoods>();
	/**
	 * Cleared and rebuilt on every addOrder call, so it only holds the items of the latest
	 * submission.
	 */
	List<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();
	private int gridItemWidth;
	private int gridItemHeight;
	/**
	 * Stays null until a server reply or the address screen supplies one; addOrder refuses to
	 * submit while it is null, and its receiveId is handed to the address screen.
	 */
	private RecieveAddress recieveAddress;
	private String realName;
	private String recAdr;
	private String recPhone;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_userpic)
			.showImageForEmptyUri(R.drawable.default_userpic).showImageOnLoading(R.drawable.default_userpic)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	// 请求参数
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_order);
		// The launching Intent must carry an ArrayList under "list"; if it is missing, buyList
		// becomes null and initView fails on buyList.size().
		buyList = (ArrayList<ShoppingCartGoods>) this.getIntent().getSerializableExtra("list");
		// Must run before initView, because the grid adapter that initGrid installs sizes every
		// cell from gridItemWidth and gridItemHeight.
		calculateGridItemSize();

		realName = PreferencesUtils.getString(getBaseContext(), "realName");
		initTitleView();
		initView();
		// Runs without a progress dialog (false); the reply is handled in successCallBack under
		// "getDefaultReceiveAddress".
		getReceiveAddress();
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("填写订单");

	}

	private void initView() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_userInfo = (LinearLayout) findViewById(R.id.ll_userInfo);
		img_user = (ImageView) findViewById(R.id.img_user);
		String myPic = PreferencesUtils.getString(this, "userPic");
		if (!StringUtils.isEmpty(myPic)) {
			ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + myPic,
					img_user, options);
		}

		tv_name = (TextView) findViewById(R.id.tv_name);
		// This placeholder stays until upateAddress receives a non-null address.
		tv_name.setText("请设置默认地址");

		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
		tv_goods_count.setText("共" + buyList.size() + "件商品");

		tv_price_all = (TextView) findViewById(R.id.tv_price_all);
		// Sums salePrice times number per item, e.g. 12.5 x 2 plus 3.0 x 1 gives 28.0, shown as
		// "合计：28.00元"; an empty list shows 0.00.
		double priceAll = 0;
		for (ShoppingCartGoods goods : buyList) {
			priceAll += goods.salePrice * goods.number;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		tv_price_all.setText("合计：" + df.format(priceAll) + "元");

		gv_goods = (GridView) findViewById(R.id.gv_goods);
		initGrid();
		// Every cell opens the same detail screen with the whole buyList, not only the tapped
		// item.
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 跳转到购物车清单页面 */
				Intent i = new Intent(getBaseContext(), ShoppingCartBuyDetailActivity.class);
				i.putExtra("list", buyList);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		btn_tijiaodingdan = (Button) findViewById(R.id.btn_tijiaodingdan);
		btn_tijiaodingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrder();
			}
		});
		ll_userInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), RecieveAddressActivity.class);
				// With no address yet an empty receiveId is sent; request code 110 pairs with the
				// result handling in onActivityResult.
				if (recieveAddress != null) {
					intent.putExtra("receiveId", recieveAddress.receiveId);
				} else {
					intent.putExtra("receiveId", "");
				}
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	private void calculateGridItemSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Takes a quarter of the screen width left after 49 dp; e.g. 1080 px at density 3 gives
		// (1080 - 147) / 4 = 233 px, and height 233 * 164 / 220 = 173 px after integer division.
		gridItemWidth = (int) ((dm.widthPixels - dm.density * 49) / 4);
		gridItemHeight = gridItemWidth * 164 / 220;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 110 re-fetches the default address, any other result with data takes
		// the "addr" parcelable directly, and a return with no data reloads the address saved
		// under "receiveId" in preferences.
		if (data != null) {

			if (resultCode == 110) {
				getReceiveAddress();
			} else {
				recieveAddress = (RecieveAddress) data.getParcelableExtra("addr");
				upateAddress();
			}

		} else {
			getReciveInfo();
		}
	}

	private void getReciveInfo() {
		RequestParams params = new RequestParams();
		// Uses the receiveId stored in preferences, not the one in recieveAddress.
		params.addQueryStringParameter("receiveId", PreferencesUtils.getString(this, "receiveId"));
		try {
			CallServices.getReciveInfo(getBaseContext(), params, baseHanlder, true, "请稍后...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upateAddress() {
		// A null address leaves the previous text in place; the four address parts are joined with
		// no separators.
		if (recieveAddress != null) {
			tv_name.setText(recieveAddress.receiveName);
			tv_phone.setText(recieveAddress.receivePhone);
			tv_address.setText(recieveAddress.province + recieveAddress.city + recieveAddress.area
					+ recieveAddress.receiveAddr);
		}
	}
	
	private void initGrid() {
		BaseAdapter adapter = new GridGoodsAdapter();
		gv_goods.setAdapter(adapter);
	}

	class GridGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows at most 8 cells; with 10 items only the first 8 appear.
			return buyList.size() < 8 ? buyList.size() : 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call builds a fresh view; position is always
			// below 8 because of getCount.
			ShoppingCartGoods goods = buyList.get(position);
			// Position 7 is the eighth and last possible cell; it gets the same image plus a
			// same-sized text overlay on a semi-transparent black background.
			if (position == 7) {
				RelativeLayout rl = new RelativeLayout(getBaseContext());

				ImageView img = new ImageView(getBaseContext());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageResource(R.drawable.goods_default);
				// The query asks for a 220 x 164 image, the same ratio used for gridItemHeight.
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.pic
						+ "?w=220&h=164", img, options);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
				img.setLayoutParams(lp);
				rl.addView(img);

				TextView tv = new TextView(getBaseContext());
				tv.setBackgroundColor(Color.parseColor("#88000000"));
				tv.setText("更多");
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(14);
				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER);
				rl.addView(tv);
				return rl;
			} else {
				ImageView img = new ImageView(getBaseContext());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageResource(R.drawable.goods_default);
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.pic
						+ "?w=220&h=164", img, options);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(gridItemWidth, gridItemHeight);
				img.setLayoutParams(lp);
				return img;
			}
		}
	}

	/** 获取地址 */
	private void getReceiveAddress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PreferencesUtils.getString(this, "userId"));
		try {
			CallServices.getDefaultReceiveAddress(getBaseContext(), params, baseHanlder, false, "加载中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 提交订单 */
	private void addOrder() {
		if (recieveAddress == null) {
			ToastUtils.show(getBaseContext(), "亲，请设置默认收货地址！");
		} else {

			orderGoodsList.clear();
			for (ShoppingCartGoods goods : buyList) {
				OrderGoods orderGoods = new OrderGoods();
				orderGoods.receiverName = recieveAddress.receiveName;
				// Same joined address as on screen, followed by the "addr" preference value.
				orderGoods.receiverAdder = recieveAddress.province + recieveAddress.city + recieveAddress.area
						+ recieveAddress.receiveAddr + PreferencesUtils.getString(this, "addr");
				orderGoods.receiverPhone = recieveAddress.receivePhone;
				orderGoods.payNum = goods.number;
				orderGoods.logistics = goods.logistics;
				orderGoods.productNo = goods.productId;
				// cartId must be decimal text; otherwise Long.parseLong throws
				// NumberFormatException out of the click handler.
				orderGoods.cartId = Long.parseLong(goods.cartId);
				orderGoodsList.add(orderGoods);
			}
			// The whole list goes as one JSON string under "orderParamBoList", alongside cartType
			// "1" and the userId.
			String orderListStr = JSON.toJSONString(orderGoodsList);
			paramsMap.clear();
			paramsMap.put("cartType", "1");
			paramsMap.put("userId", PreferencesUtils.getString(this, "userId"));
			paramsMap.put("orderParamBoList", orderListStr);
			CallServices.addOrder(this, paramsMap, baseHanlder, true, "加载中...");
		}
	}

	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		// The code field must be numeric text; 0 is handled as success and every other value falls
		// to the default branch.
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		switch (Integer.parseInt(mBaseData.code)) {
		case 0:
			if ("getDefaultReceiveAddress".equals(method)) {
				if (mBaseData.data == null)
					return;
				recieveAddress = JSON.parseObject(mBaseData.data.toString(), RecieveAddress.class);
				upateAddress();
			} else if ("getReciveInfo".equals(method)) {

				// Unlike the default-address branch, null data does not return early, so the
				// progress dialog is still stopped below.
				if (mBaseData.data != null) {
					recieveAddress = JSON.parseObject(mBaseData.data.toString(), RecieveAddress.class);
					upateAddress();
				}

			} else if ("addOrder".equals(method)) {
				if (mBaseData.data == null)
					return;

				// The reply data is read for orderId, productName and transMoney.
				JSONObject jb = JSON.parseObject(mBaseData.data.toString());

				
					ToastUtils.show(getBaseContext(), "订单提交成功！");
					Intent i = new Intent();
					i = new Intent(getBaseContext(), JARActivity.class);
					i.putExtra("orderId", jb.getString("orderId"));
					i.putExtra("goodsName", jb.getString("productName"));
					i.putExtra("goodsDesc", jb.getString("orderId"));
					// transMoney is divided by 100 as a float: 1999 gives "19.99", while 100 gives
					// "1.0".
					i.putExtra("orderPrice", (jb.getInteger("transMoney") * 1.0f / 100) + "");
					
					PreferencesUtils.putString(this, "payType", "3");
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	
					// Returns result 0 with the submitted list to whichever screen started this
					// one, then closes this screen.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("list",buyList);
					setResult(0, resultIntent);
					finish();
				
			}
			break;
		default:
			if ("addOrder".equals(method)) {
				if (mBaseData.data == null) {
					ToastUtils.show(getBaseContext(), mBaseData.desc);
				} else {
					try {
						JSON.parseObject(mBaseData.data.toString());
						// If data or notMeetList cannot be parsed, the catch below falls back to a
						// toast of desc.
						List<OrderNoMeet> orderNoMeetList = JSON.parseArray(JSON.parseObject(mBaseData.data.toString())
								.getString("notMeetList"), OrderNoMeet.class);
						ArrayList<ShoppingCartGoods> unableList = new ArrayList<ShoppingCartGoods>();
						// Matches every rejected productId against every cart item; a productId
						// listed twice adds the same goods twice.
						for (int i = 0; i < orderNoMeetList.size(); i++) {
							OrderNoMeet orderNoMeet = orderNoMeetList.get(i);
							for (int j = 0; j < buyList.size(); j++) {
								ShoppingCartGoods goods = buyList.get(j);
								if (goods.productId.equals(orderNoMeet.productId)) {
									unableList.add(goods);
								}
							}
						}
						// Confirming the dialog finishes the screen without setting a result.
						new AlertDialog.Builder(this).setTitle("订单提交失败")
								.setMessage(mBaseData.desc).setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
					} catch (Exception e) {
						ToastUtils.show(getBaseContext(), mBaseData.desc);
					}
				}
			} else {
				ToastUtils.show(getBaseContext(), mBaseData.desc);
			}
			break;

		}
		// Reached by every branch that does not return early from the switch.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	@Override
	public void failCallBack(String method, String error) {
		// A failed request leaves recieveAddress and the form unchanged, so submission can be
		// tried again.
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	private void onRefreshLoadComplete() {
	}
}
