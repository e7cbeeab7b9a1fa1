/*
 * Shows one shopping cart order fetched from the server: receiver details, order number, status,
 * total, and the bought goods grouped by merchant. Each onResume calls getShoppingCartOrderDetail,
 * and successCallBack parses the reply into order and merchantList, refreshes the list and sets
 * the status text and buttons through setStaus. The cancel button asks for confirmation and sends
 * deleteOrder; a successful cancel triggers a fresh detail request. The settle button opens the
 * payment screen for pending orders using fields of order, which is set only once a detail reply
 * has been handled.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.AppManager;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderMerchant;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartOrderDetailActivity extends BaseActivity {
    /**
     * Tag values stored on list row views: 0 marks a merchant header row, 1 a goods row; getView
     * compares a reused view's tag with TYPE_GOODS.
     */
    private final int TYPE_MERCHANT = 0, TYPE_GOODS = 1;

    private ImageView img_user;
    private TextView tv_name, tv_phone, tv_address;
    private TextView tv_orderId, tv_orderStatus;
    private ListView lv_goods;

    private LinearLayout ll_bottom;
    private TextView tv_price_all;
    private Button btn_action;
    private Button btn_handle;

    /**
     * Replaced as a whole by each detail reply; the adapter reads this field directly on every
     * call, so no copy is kept in the adapter.
     */
    private List<ShoppingCartOrderMerchant> merchantList = new ArrayList<ShoppingCartOrderMerchant>();
    /**
     * Assigned only in successCallBack after a detail reply; the settle button and goods row
     * clicks read it.
     */
    private ShoppingCartOrder order;

    /**
     * Taken from the "orderId" intent extra; used both as the detail request key and as the id
     * sent when cancelling.
     */
    private String orderId;

    /**
     * Built in the constructor, so it already exists when initView loads the avatar.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart_order2);

        orderId = getIntent().getStringExtra("orderId");

        initTitleView();
        initView();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("订单详情");
    }

    /**
     * 点击返回按钮要做的事情
     */
    private void back() {
        // Both the title bar's left button and the hardware back key come here; the "home" extra
        // sends the user to the main screen instead of just closing this one.
        if ("home".equals(getIntent().getStringExtra("backWhere"))) {
            // 直接返回主页
            AppManager.getAppManager().backMainActivity(this.getBaseContext());
        } else {
            finish();
        }
    }

    private void initView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        img_user = (ImageView)findViewById(R.id.img_user);
        // The avatar is loaded only when a saved picture path exists; the path is appended to the
        // image base URL resource.
        String myPic = PreferencesUtils.getString(this, "userPic");
        if (!StringUtils.isEmpty(myPic)) {
            ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + myPic,
                    img_user, options);
        }
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_orderId = (TextView)findViewById(R.id.tv_orderId);
        tv_orderStatus = (TextView)findViewById(R.id.tv_orderStatus);
        lv_goods = (ListView)findViewById(R.id.lv_goods);
        // The adapter holds no data of its own, so after merchantList is replaced a
        // notifyDataSetChanged call is enough to redraw.
        adapter = new ShoppingCartAdapter();
        lv_goods.setAdapter(adapter);

        ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
        tv_price_all = (TextView)findViewById(R.id.tv_price_all);
        btn_handle = (Button)findViewById(R.id.btn_handle);
        btn_action = (Button)findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        btn_handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 0, 1 and 7 are the ones setStaus labels as awaiting payment and shows
                // this button for; any other status does nothing on click.
                switch (order.orderStatus) {
                case 0:
                case 7:
                case 1: {
                    Intent i = new Intent();
                    i.setClass(getBaseContext(), JARActivity.class);
                    i.putExtra("orderId", "" + order.orderId);
                    i.putExtra("goodsName", getProductName());
                    i.putExtra("goodsDesc", getProductName());
                    // transMoney is a string in cents; for example "1250" parses to 1250, divided
                    // by 100f gives 12.5, sent as "12.5". A non-integer string makes parseInt
                    // throw.
                    i.putExtra("orderPrice", "" + Integer.parseInt(order.transMoney) / 100f);
                    // The pay type is written to preferences before the payment screen starts.
                    PreferencesUtils.putString(ShoppingCartOrderDetailActivity.this, "payType", "3");
                    startActivity(i);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                }
                default:
                    break;
                }
            }
        });
    }

    /**
     * Joins every goods name across all merchants, in list order, separated by commas; hasPrev
     * puts a comma only between names, so goods A and B give "A,B" and an empty list gives "".
     */
    private String getProductName() {
        String str = "";
        boolean hasPrev = false;
        for (int i = 0; i < merchantList.size(); i++) {
            ShoppingCartOrderMerchant merchant = merchantList.get(i);
            for (int j = 0; j < merchant.goodsList.size(); j++) {
                ShoppingCartOrderGoods goods = merchant.goodsList.get(j);
                if (hasPrev) {
                    str += ",";
                } else {
                    hasPrev = true;
                }
                str += goods.productName;
            }
        }
        return str;
    }

    /**
     * Maps a status code to its label and sets both buttons: 0, 1 and 7 show settle and cancel, 2
     * and 11 hide both. Any other code returns null and leaves the buttons as they were, so the
     * status line then reads "订单状态：null".
     */
    private String setStaus(int status) {
        String result = null;
        if (status == 0) {
            result = "待付款";
            btn_handle.setText("结算");
            btn_action.setText("取消订单");
            btn_action.setVisibility(View.VISIBLE);
            btn_handle.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            result = "待付款";
            btn_handle.setText("结算");
            btn_action.setText("取消订单");
            btn_action.setVisibility(View.VISIBLE);
            btn_handle.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            result = "已付款";
            btn_handle.setVisibility(View.GONE);
            btn_action.setVisibility(View.GONE);
        } else if (status == 7) {
            result = "待付款";
            btn_handle.setText("结算");
            btn_action.setText("取消订单");
            btn_action.setVisibility(View.VISIBLE);
            btn_handle.setVisibility(View.VISIBLE);
        } else if (status == 11) {
            result = "订单取消";
            btn_handle.setVisibility(View.GONE);
            btn_action.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * The dialog cannot be dismissed by touching outside it; only the confirm button sends the
     * cancel request.
     */
    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("订单取消");
        builder.setMessage("确认取消订单吗？");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                cancelOrder(true);
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * Reused by every cancelOrder call, which clears it first so entries from an earlier call are
     * not sent again.
     */
    private Map<String, Object> paramsMap = new HashMap<String, Object>();

    private void cancelOrder(boolean showProgress) {
        paramsMap.clear();
        // orderIds is added only when orderId is non-empty; the other two parameters are sent
        // regardless.
        if (!StringUtils.isEmpty(orderId)) {
            paramsMap.put("orderIds", "" + orderId);
        }
        paramsMap.put("optType", "0");
        paramsMap.put("userId", PreferencesUtils.getString(this, "userId", ""));
        try {
            // The reply arrives through baseHanlder into successCallBack with statusUrl
            // "deleteOrder". If the encoding exception is thrown, it is only printed and nothing
            // else happens.
            CallServices.deleteOrder(this, paramsMap, baseHanlder, showProgress, "加载中...");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getShoppingCartOrderDetail(boolean showProgress) {
        // Uses its own local map, separate from the paramsMap field that cancelOrder reuses.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("orderId", orderId);
        CallServices.getShoppingCartOrderDetail(this, paramsMap, baseHanlder, showProgress, "加载中...");
    }

    @Override
    public void successCallBack(String statusUrl, int statusCode, String response) {
        super.successCallBack(statusUrl, statusCode, response);
        BaseData mBaseData = JSON.parseObject(response, BaseData.class);
        // The reply's code string is parsed to an int; a non-numeric code makes parseInt throw
        // before any branch runs.
        int code = Integer.parseInt(mBaseData.code);
        switch (code) {
        case 0: {// 成功
            // jb stays null when the reply has no data part.
            JSONObject jb = null;
            if (mBaseData.data != null) {
                jb = JSON.parseObject(mBaseData.data.toString());
            }
            if ("deleteOrder".equals(statusUrl)) {
                ToastUtils.show(this, "取消成功");
                // After a successful cancel the details are requested again, so the status text
                // and buttons reflect what the server now reports.
                getShoppingCartOrderDetail(true);
            }
            if ("getShoppingCartOrderDetail".equals(statusUrl)) {
                order = JSON.parseObject(jb.getString("order"), ShoppingCartOrder.class);
                // merchantList is replaced before notifying the adapter, so the redraw sees the
                // new merchants and goods.
                merchantList = JSON.parseArray(jb.getString("merchants"), ShoppingCartOrderMerchant.class);
                adapter.notifyDataSetChanged();

                ll_bottom.setVisibility(View.VISIBLE);

                tv_name.setText(order.receiverName);
                tv_phone.setText(order.receiverPhone);
                tv_address.setText(order.receiverAdder);
                tv_orderId.setText("订单号：" + order.orderNo);
                // Cents to yuan: "1250" gives 12.5, which df formats as "12.50".
                double price = Double.parseDouble(order.transMoney) / 100;
                tv_price_all.setText("合计：" + df.format(price) + "元");

                String strStatus = setStaus(order.orderStatus);
                tv_orderStatus.setText("订单状态：" + strStatus);
            }
            break;
        }
        default:
            // Any non-zero code shows the server's desc text and skips parsing.
            ToastUtils.show(getBaseContext(), mBaseData.desc);
            break;
        }
        // The progress dialog is stopped for success and error codes alike.
        HttpRequests.stopProgressDialog();
        onRefreshLoadComplete();
    }

    @Override
    public void failCallBack(String statusUrl, String response) {
        super.failCallBack(statusUrl, response);
        onRefreshLoadComplete();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    // load finish
    private void onRefreshLoadComplete() {

    }

    /**
     * Flattens merchants and goods into one list: each merchant gives a header row followed by one
     * row per goods item.
     */
    public class ShoppingCartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For merchants with 2 goods and 1 goods the count is (1+2)+(1+1)=5.
            int count = 0;
            for (ShoppingCartOrderMerchant merchant : merchantList) {
                count++;
                count += merchant.goodsList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Each merchant covers the range [start, end) whose first position is its header. With
            // merchants A (2 goods) and B (1 goods), A covers 0 to 2 and B covers 3 to 4; position
            // 4 gives B's goods index 4-3-1=0. Positions past the end return null.
            int start = 0, end = 0;
            for (int i = 0; i < merchantList.size(); i++) {
                ShoppingCartOrderMerchant merchant = merchantList.get(i);
                start = end;
                end = start + merchant.goodsList.size() + 1;
                if (start == position) {
                    return merchant;
                } else if (start <= position && position < end) {
                    return merchant.goodsList.get(position - start - 1);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);
            if (object instanceof ShoppingCartOrderMerchant) {
                final ShoppingCartOrderMerchant merchant = (ShoppingCartOrderMerchant)object;
                // Merchant rows are inflated anew on every call and tagged 0; a passed-in
                // convertView is not reused for them.
                convertView = getLayoutInflater().inflate(R.layout.shopping_cart_merchant, null);
                convertView.setTag(Integer.valueOf(0));
                TextView tv_merchant = (TextView)convertView.findViewById(R.id.tv_merchant);
                tv_merchant.setText(merchant.storeName);
            } else {
                final ShoppingCartOrderGoods goods = (ShoppingCartOrderGoods)object;

                // A recycled view is kept only when its tag says it is a goods row; a merchant
                // header view is replaced by a fresh goods layout tagged 1.
                if (convertView != null) {
                    Integer type = (Integer)convertView.getTag();
                    if (type != TYPE_GOODS) {
                        convertView = getLayoutInflater().inflate(R.layout.shopping_cart_goods_item2, null);
                        convertView.setTag(Integer.valueOf(1));
                    }
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.shopping_cart_goods_item2, null);
                    convertView.setTag(Integer.valueOf(1));
                }

                // A new holder is filled on each call and not stored on the view.
                ViewHolder h = new ViewHolder();
                h.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
                h.img_goods = (ImageView)convertView.findViewById(R.id.img_goods);
                h.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                h.tv_price = (TextView)convertView.findViewById(R.id.tv_price);

                h.tv_wuliu = (TextView)convertView.findViewById(R.id.tv_wuliu);
                h.ll_num_edit = (LinearLayout)convertView.findViewById(R.id.ll_num_edit);
                h.sp_wuliu = (Spinner)convertView.findViewById(R.id.sp_wuliu);
                h.tv_num = (TextView)convertView.findViewById(R.id.tv_num);

                // The goods image URL is the base URL plus goodsImg plus a size query asking for
                // 220 by 164.
                ImageLoader.getInstance().displayImage(
                        getResources().getString(R.string.img_list_base_url) + goods.goodsImg + "?w=220&h=164",
                        h.img_goods, options);
                h.tv_name.setText(goods.productName);
                double saleMoney = Double.parseDouble(goods.saleMoney);
                // saleMoney is the line total in cents, so the unit price is total divided by
                // quantity, then by 100: "3000" with number 2 gives 15.00.
                double price = ((saleMoney / goods.number) / 100);
                h.tv_price.setText("￥" + df.format(price));

                // 订单详情
                h.tv_num.setVisibility(View.VISIBLE);
                h.tv_wuliu.setVisibility(View.VISIBLE);

                // In this detail view the selection, quantity editing and delivery choice controls
                // are hidden; only the count and delivery text show.
                h.sp_wuliu.setVisibility(View.GONE);
                h.ll_num_edit.setVisibility(View.GONE);
                h.cb_select.setVisibility(View.GONE);

                h.tv_num.setText("X" + goods.number);
                // Logistics "0" means in-store consumption; any other value shows home delivery.
                if (goods.logistics.equals("0")) {
                    h.tv_wuliu.setText("到店消费");
                } else {
                    h.tv_wuliu.setText("送货到家");
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), OrderLittleDetailsActivity.class);
                        // Passes the whole order and the tapped goods item to the next screen;
                        // when the user comes back, onResume requests the details again.
                        intent.putExtra("ShoppingCartOrder", order);
                        intent.putExtra("ShoppingCartOrderGoods", goods);
                        startActivityForResult(intent, 0);
                    }
                });
            }
            return convertView;
        }
    }

    BaseAdapter adapter = null;

    private class ViewHolder {
        CheckBox cb_select;

        ImageView img_goods;
        TextView tv_name;
        TextView tv_price;

        TextView tv_wuliu;
        LinearLayout ll_num_edit;
        Spinner sp_wuliu;
        TextView tv_num;

    }

    /**
     * Two fixed decimals, used for the total and for unit prices: 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Details are fetched on the first start and on every return to this screen, such as from
        // payment or the goods detail screen.
        getShoppingCartOrderDetail(true);
    }

    /**
     * 按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回按钮做的事情
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the back key so the default handling does not also close the
            // activity after back() has run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs before onCreate, so options exists when initView needs it. The default user picture is
     * shown while loading, on failure and for an empty URI, and images are cached in memory and on
     * disk with exact scaling.
     */
    public ShoppingCartOrderDetailActivity() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnFail(
                R.drawable.default_userpic).showImageForEmptyUri(R.drawable.default_userpic).showImageOnLoading(
                R.drawable.default_userpic).cacheInMemory(true).cacheOnDisk(true)// 缓存到SD卡中
                .imageScaleType(ImageScaleType.EXACTLY);
        options = builder.build();
    }
}
