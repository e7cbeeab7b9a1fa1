/*
 * Shows the user's shopping cart as one list in which each merchant header row is followed by its
 * goods rows, and lets the user select goods for checkout or switch to an edit mode to change
 * quantities and delete items. Cart data is fetched in onCreate into merchantList, which the
 * adapter, the totals in onCheckChange and the checkout button all read. Quantity edits are
 * buffered in alterMap and deletions in deleteList. Each is sent through CallServices and applied
 * to merchantList in successCallBack only when the reply's code is 0. isEdit decides which row
 * controls are shown and whether the bottom checkout bar is visible.
 */
package com.garretor.citicfuturecity.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Page;
import com.garretor.citicfuturecity.entity.ShoppingCartGoods;
import com.garretor.citicfuturecity.entity.ShoppingCartMerchant;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.Log;
import com.umeng.message.UmengRegistrar;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 购物车
 */
public class ShoppingCartActivity extends BaseActivity {
	private ListView lv_goods;
	private ToggleButton tb_right;
	private CheckBox cb_all;
	private LinearLayout ll_buttom;
	private TextView tv_price_all;
	private Button btn_tijiaodingdan;
	private LinearLayout ll_empty;
	// 页号
	Page page;
	private ShoppingCartAdapter adapter;

	/**
	 * Tags stored on row views so getView can tell whether a recycled view was inflated as a goods
	 * row; the Integer tag is unboxed for the comparison.
	 */
	private final int TYPE_MERCHANT = 0;
	private final int TYPE_GOODS = 1;

	private String[] WULIU_DDXF = new String[] { "到店消费" };
	private String[] WULIU_SHDJ = new String[] { "送货到家" };
	private String[] WULIU_ALL = new String[] { "到店消费", "送货到家" };

	/**
	 * Main data for the screen: the adapter flattens it, onCheckChange totals it, and checkout
	 * collects checked goods from it.
	 */
	private List<ShoppingCartMerchant> merchantList = new ArrayList<ShoppingCartMerchant>();
	/**
	 * Goods sent in the pending delete request; successCallBack reads its size to decide whether
	 * one item or a whole merchant was removed.
	 */
	private ArrayList<ShoppingCartGoods> deleteList = new ArrayList<ShoppingCartGoods>();
	/**
	 * Pending quantity and delivery edits keyed by cartId. They are filled while in edit mode,
	 * sent by alterShoppingCart, copied onto merchantList and cleared after a successful reply.
	 */
	private HashMap<String, ShoppingCartGoods> alterMap = new HashMap<String, ShoppingCartGoods>();
	/**
	 * Soft references to the last view built for each merchant or goods object, keyed by that
	 * object.
	 */
	HashMap<Object, SoftReference<View>> cache = new HashMap<Object, SoftReference<View>>();

	/**
	 * True while the cart is in edit mode; getView, the bottom bar and the back key all branch on
	 * it.
	 */
	private boolean isEdit = false;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
			.showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Shared request parameter map; each request method clears it first, so it holds one request's
	 * parameters at a time.
	 */
	Map<String, Object> paramsMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		initTitleView();
		initView();
		// Fetches the cart only after the views exist, since the reply handler writes into them.
		getShoppingCart(false);
	}

	@Override
	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("购物车");
	}

	@Override
	public void onBackPressed() {
		// In edit mode back does not leave the screen: it unchecks the toggle and ends editing
		// through alterShoppingCart, which sends any buffered edits first.
		if (isEdit) {
			tb_right.setChecked(false);
			alterShoppingCart(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only a first back press, with repeat count 0, is routed to onBackPressed; returning true for
	 * every key reports each key, including held back repeats, as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return true;
	}

	private void initView() {
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tb_right = (ToggleButton) findViewById(R.id.tb_right);
		tb_right.setVisibility(View.VISIBLE);
		// Starts unchecked to match isEdit being false; the on and off texts follow the checked
		// state.
		tb_right.setChecked(false);
		tb_right.setText("编辑");
		tb_right.setTextOn("完成");
		tb_right.setTextOff("编辑");
		tb_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving edit mode goes through alterShoppingCart, which resets isEdit at once
				// when nothing changed, or after the server confirms the edits.
				if (isEdit) {
					alterShoppingCart(true);
				} else {
					isEdit = true;
					// INVISIBLE hides the checkout bar but keeps its space in the layout.
					ll_buttom.setVisibility(View.INVISIBLE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					onCheckChange();
				}
			}
		});
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		cb_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Applies the select-all state to every goods item of every merchant, then
				// recomputes the total and redraws rows so each checkbox follows.
				for (ShoppingCartMerchant merchant : merchantList) {
					for (ShoppingCartGoods goods : merchant.cartBoList) {
						goods.isCheck = cb_all.isChecked();
					}
				}
				onCheckChange();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		tv_price_all = (TextView) findViewById(R.id.tv_price_all);
		btn_tijiaodingdan = (Button) findViewById(R.id.btn_tijiaodingdan);
		btn_tijiaodingdan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a stored userId the user is sent to login instead of checkout.
				String userId = PreferencesUtils.getString(getBaseContext(), "userId");
				if (StringUtils.isEmpty(userId)) {
					Intent intent = new Intent(ShoppingCartActivity.this.getBaseContext(), LoginActivity.class);
					intent.putExtra("isNotFirst", false);
					ShoppingCartActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// Collects checked goods in list order; merchant rows carry no selection of
					// their own.
					ArrayList<ShoppingCartGoods> buyList = new ArrayList<ShoppingCartGoods>();
					for (ShoppingCartMerchant merchant : merchantList) {
						for (ShoppingCartGoods goods : merchant.cartBoList) {
							if (goods.isCheck) {
								buyList.add(goods);
							}
						}
					}
					if (buyList.size() == 0) {
						ToastUtils.show(getBaseContext(), "亲，你还没选中任何商品哦！");
					} else {
						Intent i = new Intent(getBaseContext(), ShoppingCartConfirmOrderActivity.class);
						i.putExtra("list", buyList);
						// onActivityResult checks only the result code, not this request code.
						startActivityForResult(i, 0);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		Button btn_goseesee = (Button) findViewById(R.id.btn_goseesee);
		btn_goseesee.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShoppingCartActivity.this.finish();
				AppManager.getAppManager().backMainActivity(getBaseContext());
			}
		});
		adapter = new ShoppingCartAdapter();
		lv_goods.setAdapter(adapter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for result code 0; the list extra holds the goods that were ordered.
		if (resultCode == 0) {
			if (data != null) {
				ArrayList<ShoppingCartGoods> buyList = (ArrayList<ShoppingCartGoods>) data.getSerializableExtra("list");
				// Indexes the ordered goods by cartId so cart rows are matched by id.
				HashMap<String, ShoppingCartGoods> buyMap = new HashMap<String, ShoppingCartGoods>();
				for (ShoppingCartGoods shoppingCartGoods : buyList) {
					buyMap.put(shoppingCartGoods.cartId, shoppingCartGoods);
				}
				ArrayList<ShoppingCartMerchant> deleteMerchantList = new ArrayList<ShoppingCartMerchant>();
				for (ShoppingCartMerchant merchant : merchantList) {
					// Local list that shadows the deleteList field. Items are collected first and
					// removed afterwards, because removing from cartBoList while iterating it
					// would throw ConcurrentModificationException.
					ArrayList<ShoppingCartGoods> deleteList = new ArrayList<ShoppingCartGoods>();
					for (ShoppingCartGoods goods : merchant.cartBoList) {
						if (buyMap.containsKey(goods.cartId)) {
							deleteList.add(goods);
						}
					}
					merchant.cartBoList.removeAll(deleteList);
					// Merchants left with no goods are dropped too, so no header row remains
					// without items.
					if (merchant.cartBoList.size() == 0) {
						deleteMerchantList.add(merchant);
					}
				}
				merchantList.removeAll(deleteMerchantList);
			}
			// Refreshes rows, the total and the empty and bottom panels even when no data came
			// back.
			adapter.notifyDataSetChanged();
			onCheckChange();
			if (merchantList.size() == 0) {
				ll_empty.setVisibility(View.VISIBLE);
				ll_buttom.setVisibility(View.GONE);
			} else {
				ll_empty.setVisibility(View.GONE);
				if (!isEdit) {
					ll_buttom.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Redraws the rows and recomputes the total after the cart is loaded.
	 */
	private void initContent() {
		adapter.notifyDataSetChanged();
		onCheckChange();
	}

	/**
	 * Recomputes the select-all box and the total over checked goods. Example: checked goods at
	 * 12.5 x 2 and 3.0 x 1 give 28.0, shown as 合计：28.00元. Any unchecked item clears the select-all
	 * box, while an empty cart leaves it checked.
	 */
	private void onCheckChange() {
		boolean isCheckAll = true;
		double priceAll = 0;
		for (ShoppingCartMerchant merchant : merchantList) {
			for (ShoppingCartGoods goods : merchant.cartBoList) {
				if (goods.isCheck) {
					priceAll += goods.salePrice * goods.number;
				} else {
					isCheckAll = false;
				}
			}
		}
		// The 0.00 pattern always prints two decimals, so 5 shows as 5.00.
		DecimalFormat df = new DecimalFormat("0.00");
		cb_all.setChecked(isCheckAll);
		tv_price_all.setText("合计：" + df.format(priceAll) + "元");
	}

	// 购物车
	public void getShoppingCart(boolean alert) {
		// Asks for offset 1 with page size 20, using the stored userId and the push registration
		// id as deviceId; successCallBack handles the reply under getShoppingCart.
		paramsMap.clear();
		paramsMap.put("offset", "1");
		paramsMap.put("userId", PreferencesUtils.getString(ShoppingCartActivity.this, "userId"));
		paramsMap.put("pagesize", "20");
		paramsMap.put("deviceId", UmengRegistrar.getRegistrationId(getBaseContext()));
		CallServices.getShoppingCart(this, paramsMap, baseHanlder, alert, "加载中...");
	}

	// 删除购物车
	public void deleteShoppingCart(boolean alert) {
		// Serialises the whole deleteList to JSON as a single list parameter. Its content is set
		// by the delete dialogs in getView before this call.
		String listStr = JSON.toJSONString(deleteList);
		paramsMap.clear();
		paramsMap.put("list", listStr);
		CallServices.deleteShoppingCart(this, paramsMap, baseHanlder, alert, "加载中...");
	}

	// 修改购物车
	public void alterShoppingCart(boolean alert) {
		// With no buffered edits, edit mode ends locally without a request; otherwise isEdit stays
		// true until successCallBack handles the alterShoppingCart reply.
		ArrayList<ShoppingCartGoods> goodsList = new ArrayList<ShoppingCartGoods>(alterMap.values());
		if (goodsList.size() == 0) {
			isEdit = false;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The bottom bar comes back only if some merchant is left.
			if (merchantList.size() > 0) {
				ll_buttom.setVisibility(View.VISIBLE);
			}
		} else {
			String listStr = JSON.toJSONString(goodsList);
			paramsMap.clear();
			paramsMap.put("list", listStr);
			CallServices.alterShoppingCart(this, paramsMap, baseHanlder, alert, "加载中...");
		}
	}

	/**
	 * Returns the buffered edit for cartId. When the key is absent, it creates and stores one from
	 * the current number and logistics plus deviceId and userId, so the first change to a row
	 * starts from its saved values.
	 */
	private ShoppingCartGoods getOrCreateAlterShoppingCartGoods(String cartId, int number, int logistics) {
		ShoppingCartGoods goods;
		String key = cartId;
		if (alterMap.containsKey(key)) {
			goods = alterMap.get(key);
			if (goods == null) {
				goods = new ShoppingCartGoods();
				goods.cartId = cartId;
				goods.number = number;
				goods.logistics = logistics;
				goods.deviceId = UmengRegistrar.getRegistrationId(getBaseContext());
				goods.userId = PreferencesUtils.getString(ShoppingCartActivity.this, "userId");
			}
		} else {
			goods = new ShoppingCartGoods();
			goods.cartId = cartId;
			goods.number = number;
			goods.logistics = logistics;
			goods.deviceId = UmengRegistrar.getRegistrationId(getBaseContext());
			goods.userId = PreferencesUtils.getString(ShoppingCartActivity.this, "userId");
			alterMap.put(key, goods);
		}
		return goods;
	}

	/**
	 * True only when an edit is buffered for cartId with a non-null value.
	 */
	private boolean isExistAlterShoppingCartGoods(String cartId) {
		return alterMap.containsKey(cartId) && alterMap.get(cartId) != null;
	}

	/**
	 * 回调函数
	 * 
	 * @param method
	 *            接口名
	 * @param data
	 *            返回数据 json字符串
	 */
	@Override
	public void successCallBack(String method, int status, String data) {
		super.successCallBack(method, status, data);
		BaseData mBaseData = JSON.parseObject(data, BaseData.class);
		// The reply carries code as a string; 0 means success, and any other code shows desc as a
		// toast.
		int code = Integer.parseInt(mBaseData.code);
		switch (code) {
		case 0:// 返回成功
			JSONObject jb = null;
			if (mBaseData.data != null) {
				// data is parsed again into a JSONObject so page and list can be read by key.
				jb = JSON.parseObject(mBaseData.data.toString());
			}
			if ("getShoppingCart".equals(method)) {
				page = JSON.parseObject(jb.getString("page"), Page.class);
				List<ShoppingCartMerchant> list;
				list = new ArrayList<ShoppingCartMerchant>();
				// The reply's merchants are appended to merchantList rather than replacing its
				// content.
				list = JSON.parseArray(jb.getString("list"), ShoppingCartMerchant.class);
				merchantList.addAll(list);
				initContent();
			} else if ("deleteShoppingCart".equals(method)) {
				// A single item is removed from its merchant by cartId, and the merchant is
				// removed too when that leaves it empty.
				if (deleteList.size() == 1) {
					ShoppingCartGoods goods = deleteList.get(0);
					ShoppingCartMerchant deleteMerchant = null;
					for (ShoppingCartMerchant merchant : merchantList) {
						if (merchant.merchantNo.equals(goods.merchantNo)) {
							ShoppingCartGoods deleteGoods = null;
							for (ShoppingCartGoods g : merchant.cartBoList) {
								if (g.cartId.equals(goods.cartId)) {
									deleteGoods = g;
									break;
								}
							}
							if (deleteGoods != null) {
								merchant.cartBoList.remove(goods);
							}
							if (merchant.cartBoList.size() == 0) {
								deleteMerchant = merchant;
							}
							break;
						}
					}
					if (deleteMerchant != null) {
						merchantList.remove(deleteMerchant);
					}
					onCheckChange();
				} else if (deleteList.size() > 1) {
					ShoppingCartGoods goods = deleteList.get(0);
					ShoppingCartMerchant deleteMerchant = null;
					for (ShoppingCartMerchant merchant : merchantList) {
						if (merchant.merchantNo.equals(goods.merchantNo)) {
							deleteMerchant = merchant;
							break;
						}
					}
					if (deleteMerchant != null) {
						merchantList.remove(deleteMerchant);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onCheckChange();
				ToastUtils.show(getBaseContext(), "删除成功");
			} else if ("alterShoppingCart".equals(method)) {
				// Copies each buffered edit onto the matching cart row, then clears the buffer and
				// leaves edit mode.
				for (ShoppingCartMerchant merchant : merchantList) {
					ArrayList<ShoppingCartGoods> goodsList = merchant.cartBoList;
					for (ShoppingCartGoods goods : goodsList) {
						if (alterMap.containsKey(goods.cartId)) {
							ShoppingCartGoods altergGoods = alterMap.get(goods.cartId);
							if (altergGoods != null) {
								goods.number = altergGoods.number;
								goods.logistics = altergGoods.logistics;
							}
						}
					}
				}
				alterMap.clear();
				isEdit = false;
				ll_buttom.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				onCheckChange();
			}
			break;

		default:
			ToastUtils.show(getBaseContext(), mBaseData.desc);
			break;
		}
		// Runs for every code, so the progress dialog closes and the empty and bottom panels are
		// reset after both success and error replies.
		HttpRequests.stopProgressDialog();
		onRefreshLoadComplete();
	}

	/**
	 * Largest quantity the user may set. It is the stock when purchase is 0 or any value other
	 * than 1; with purchase 1 it is the smaller of stock and the remaining limit. Example:
	 * purchaseNum 5, buyMaxCount 2, storeNum 10 gives min(3, 10) = 3.
	 */
	private int getCanBuyMaxCount(ShoppingCartGoods goods) {
		int storeNum;
		if (goods.purchase == 0) {// 不限购
			storeNum = goods.storeNum;// 库存
		} else if (goods.purchase == 1) {// 限购
			int xiangou = goods.purchaseNum - goods.buyMaxCount;// 限购-已购
			storeNum = Math.min(xiangou, goods.storeNum);// 取库存/限购-已购中最低值
		} else {
			storeNum = goods.storeNum;// 库存
		}
		return storeNum;
	}

	/**
	 * Flattens merchantList into one list: each merchant is a header row followed by one row per
	 * goods item.
	 */
	public class ShoppingCartAdapter extends BaseAdapter {

		/**
		 * Counts one header per merchant plus its goods; two merchants with 2 and 1 goods give 5
		 * rows.
		 */
		public int getCount() {
			int count = 0;
			for (ShoppingCartMerchant merchant : merchantList) {
				count++;
				count += merchant.cartBoList.size();
			}
			return count;
		}

		/**
		 * Walks the merchants, with count holding the index just after the current header. With
		 * merchants A (2 goods) and B (1 good), position 0 is A, 1 and 2 are A's goods 0 and 1, 3
		 * is B and 4 is B's goods 0. Positions past the end return null.
		 */
		public Object getItem(int position) {
			Object o = null;
			int count = 0;
			for (int i = 0; i < merchantList.size(); i++) {
				ShoppingCartMerchant merchant = merchantList.get(i);
				o = merchant;
				count++;
				int nextCount = count + merchant.cartBoList.size();
				if (count - 1 == position) {
					return o;
				} else if (count <= position && position < nextCount) {
					o = merchant.cartBoList.get(position - count);
					return o;
				}
				count = nextCount;
			}
			o = null;
			return o;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("position---------->", position + "");
			Object object = getItem(position);
			// Merchant rows are always inflated afresh and ignore convertView.
			if (object instanceof ShoppingCartMerchant) {
				final ShoppingCartMerchant merchant = (ShoppingCartMerchant) object;
				convertView = getLayoutInflater().inflate(R.layout.shopping_cart_merchant, null);
				convertView.setTag(TYPE_MERCHANT);
				cache.put(object, new SoftReference<View>(convertView));
				TextView tv_merchant = (TextView) convertView.findViewById(R.id.tv_merchant);
				tv_merchant.setText(merchant.merchantName);
				// In edit mode the header's checkbox becomes a delete button for the whole
				// merchant, guarded by a confirm dialog.
				if (isEdit) {
					CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
					cb_select.setVisibility(View.VISIBLE);
					cb_select.setButtonDrawable(R.drawable.btn_delete);
					cb_select.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							new AlertDialog.Builder(ShoppingCartActivity.this).setTitle("提示").setMessage("确定删除吗？")
									.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// deleteList holds a copy of the merchant's goods
											// list, so later changes to deleteList leave that
											// merchant's goods untouched.
											deleteList = new ArrayList<ShoppingCartGoods>(merchant.cartBoList);
											deleteShoppingCart(true);
										}
									}).show();
						}
					});
				}
			} else {
				final ShoppingCartGoods goods = (ShoppingCartGoods) object;
				if (convertView != null) {
					// A recycled view is reused only when it is tagged as a goods row; a merchant
					// row view is replaced by a new goods layout.
					Integer type = (Integer) convertView.getTag();
					if (type == TYPE_GOODS) {

					} else {
						convertView = getLayoutInflater().inflate(R.layout.shopping_cart_goods_item2, null);
					}
				} else {
					convertView = getLayoutInflater().inflate(R.layout.shopping_cart_goods_item2, null);
				}
				convertView.setTag(TYPE_GOODS);
				cache.put(object, new SoftReference<View>(convertView));
				// The holder is rebuilt on every call rather than kept in the view tag, which
				// holds the row type.
				ViewHolder h = new ViewHolder();
				h.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				h.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
				h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				h.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				h.tv_wuliu = (TextView) convertView.findViewById(R.id.tv_wuliu);
				h.ll_num_edit = (LinearLayout) convertView.findViewById(R.id.ll_num_edit);
				h.sp_wuliu = (Spinner) convertView.findViewById(R.id.sp_wuliu);
				h.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				// The image URL is the base URL resource plus pic, with width 220 and height 164
				// query parameters. The options show the default goods image while loading, on
				// failure and for an empty URI.
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.pic + "?w=220&h=164",
						h.img_goods, options);
				h.tv_name.setText(goods.productName);
				h.tv_price.setText("￥" + goods.salePrice + "元");
				// Edit mode shows the quantity stepper and a delete button, and hides the quantity
				// and delivery texts; the delivery spinner is hidden in both modes.
				if (isEdit) {
					h.sp_wuliu.setVisibility(View.GONE);
					h.ll_num_edit.setVisibility(View.VISIBLE);
					h.tv_num.setVisibility(View.GONE);
					h.tv_wuliu.setVisibility(View.GONE);
					h.cb_select.setButtonDrawable(R.drawable.btn_delete);
					h.cb_select.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							new AlertDialog.Builder(ShoppingCartActivity.this).setTitle("提示").setMessage("确定删除商品：" + goods.productName)
									.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// deleteList is a separate list, so clearing it here
											// leaves the merchants' goods lists untouched.
											deleteList.clear();
											deleteList.add(goods);
											deleteShoppingCart(true);
										}
									}).show();
						}
					});

					final ImageButton ib_num_sub = (ImageButton) convertView.findViewById(R.id.ib_num_sub);
					final ImageButton ib_num_add = (ImageButton) convertView.findViewById(R.id.ib_num_add);
					final TextView tv_num_edit = (TextView) convertView.findViewById(R.id.tv_num_edit);

					final int availableNum = getCanBuyMaxCount(goods);// 可购买数量
					// A buffered edit takes precedence over the saved number, so a redrawn row
					// keeps the value being edited.
					if (isExistAlterShoppingCartGoods(goods.cartId)) {
						ShoppingCartGoods alterGoods = getOrCreateAlterShoppingCartGoods(goods.cartId, goods.number, goods.logistics);
						tv_num_edit.setText("" + alterGoods.number);
					} else {
						tv_num_edit.setText("" + goods.number);// 购买数量
					}
					// The starting button states come from the saved number: minus is off at 1,
					// and plus is off at or above the limit.
					ib_num_sub.setEnabled(goods.number != 1);
					ib_num_add.setEnabled(goods.number < availableNum);
					ib_num_sub.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The count is read back from the shown text, decremented and shown
							// before the check; once it reaches 1 the minus button is disabled.
							int num = Integer.parseInt(tv_num_edit.getText().toString());
							num--;
							tv_num_edit.setText("" + num);
							if (num <= 1) {
								num = 1;
								v.setEnabled(false);
							}
							ib_num_add.setEnabled(true);
							// Buffers the new count under cartId for alterShoppingCart to send.
							ShoppingCartGoods alterGoods = getOrCreateAlterShoppingCartGoods(goods.cartId, goods.number, goods.logistics);
							alterGoods.number = num;
						}
					});
					ib_num_add.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Mirrors the minus button, disabling plus at availableNum. Example
							// with a limit of 3: one tap from 2 shows 3, buffers 3 and disables
							// plus.
							int num = Integer.parseInt(tv_num_edit.getText().toString());
							num++;
							tv_num_edit.setText("" + num);
							if (num >= availableNum) {
								num = availableNum;
								v.setEnabled(false);
							}
							ib_num_sub.setEnabled(true);
							ShoppingCartGoods alterGoods = getOrCreateAlterShoppingCartGoods(goods.cartId, goods.number, goods.logistics);
							alterGoods.number = num;
						}
					});
				} else {
					h.tv_num.setVisibility(View.VISIBLE);
					h.tv_wuliu.setVisibility(View.VISIBLE);
					h.sp_wuliu.setVisibility(View.GONE);
					h.ll_num_edit.setVisibility(View.GONE);

					// Outside edit mode the checkbox selects goods for checkout. Its state lives
					// in goods.isCheck, so redraws restore it.
					h.cb_select.setButtonDrawable(R.drawable.checkboxeduce);
					h.cb_select.setChecked(goods.isCheck);
					h.cb_select.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							goods.isCheck = cb.isChecked();
							onCheckChange();
						}
					});
					h.tv_num.setText("x" + goods.number);// 购买数量
					// logistics 0 and 1 map to the in-store and home-delivery labels.
					if (goods.logistics == 0) {
						h.tv_wuliu.setText("到店消费");
					} else if (goods.logistics == 1) {
						h.tv_wuliu.setText("送货到家");
					}
				}
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opening the goods details is skipped in edit mode, so tapping a row
						// while editing does not leave the cart.
						if (!isEdit) {
							Intent intent = new Intent(getBaseContext(), GoodsDetailsActivity.class);
							intent.putExtra("goodsId", goods.productId);
							intent.putExtra("goodsName", goods.productName);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Groups a goods row's views for the binding done in getView.
	 */
	private class ViewHolder {
		CheckBox cb_select;
		ImageView img_goods;
		TextView tv_name;
		TextView tv_num;
		TextView tv_price;
		TextView tv_wuliu;
		LinearLayout ll_num_edit;
		Spinner sp_wuliu;

	}

	/**
	 * Buffers a delivery choice for one goods item, using the selected position as the logistics
	 * value.
	 */
	private class SpinnerItemListener implements OnItemSelectedListener {
		ShoppingCartGoods goods;

		public SpinnerItemListener(ShoppingCartGoods goods) {
			this.goods = goods;
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// An existing edit is always updated. Otherwise an edit is created only when the
			// choice differs from the saved logistics, so selecting the current value adds no
			// entry.
			if (isExistAlterShoppingCartGoods(goods.cartId)) {
				ShoppingCartGoods alterGoods = getOrCreateAlterShoppingCartGoods(goods.cartId, goods.number, goods.logistics);
				alterGoods.logistics = arg2;
			} else if (goods.logistics != arg2) {
				ShoppingCartGoods alterGoods = getOrCreateAlterShoppingCartGoods(goods.cartId, goods.number, goods.logistics);
				alterGoods.logistics = arg2;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	// 错误回调
	public void failCallBack(String method, String error) {
		// After a failed request the empty and bottom panels are reset from the current
		// merchantList.
		super.failCallBack(method, error);
		onRefreshLoadComplete();
	}

	/**
	 * 消息控制
	 * 
	 * @param msg
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	/**
	 * Shows the empty panel and hides the checkout bar when no merchant is left. Otherwise it
	 * hides the empty panel and shows the bar only outside edit mode.
	 */
	private void onRefreshLoadComplete() {
		if (merchantList.size() == 0) {
			ll_empty.setVisibility(View.VISIBLE);
			ll_buttom.setVisibility(View.GONE);
		} else {
			ll_empty.setVisibility(View.GONE);
			if (!isEdit) {
				ll_buttom.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports an analytics event with the value from getDuraion cast to int.
		MobclickAgent.onEvent(getBaseContext(), "shijian34", null, (int) getDuraion());
	}
}
