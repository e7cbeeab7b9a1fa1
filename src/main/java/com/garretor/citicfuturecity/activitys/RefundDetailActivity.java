/*
 * Shows the refund details behind one step of a refund for a single ordered item. onCreate reads
 * the order, the item and the step name from the Intent and fills the item summary. It then asks
 * the server for the refund record. successCallBack parses the reply into orderRefund, runs
 * initView again so the uploaded photos appear, and calls initContent, which uses the step name to
 * pick one of three panels. initView has to run before initContent, because initContent uses the
 * views that initView looks up.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.OrderRefund;
import com.garretor.citicfuturecity.entity.ShoppingCartOrder;
import com.garretor.citicfuturecity.entity.ShoppingCartOrderGoods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RefundDetailActivity extends BaseActivity {

    ShoppingCartOrder order;
    ShoppingCartOrderGoods goods;
    /**
     * Stays null until the refundDetail reply is parsed, and initView skips the whole photo
     * section while it is null.
     */
    OrderRefund orderRefund;
    private TextView tv_name;
    private TextView tv_wuliu;
    private TextView tv_price;
    private TextView tv_num;
    private TextView tv_refund_money;
    private TextView tv_reason;
    private TextView tv_content;
    private ImageView img_goods;
    private ImageView img_upload1;
    private ImageView img_upload2;
    private ImageView img_upload3;
    private LinearLayout ll_step_apply;
    private LinearLayout ll_step_result;
    private LinearLayout ll_step_merchant;
    /**
     * Indexed by the numeric reason code in orderRefund.reason, where index 0 is the prompt entry;
     * a code outside 0..5 throws in initContent.
     */
    private String[] REFUND_RESON = new String[]{"请选择退款原因", "收到商品破损", "收到商品与描述不符", "商品质量问题", "未按约定时间发货", "其他"};
    private DisplayImageOptions options;
    /**
     * Taken from the Intent and must be non-null, since initContent calls equals on it; a value
     * matching none of the three names leaves the panels as the layout defines them.
     */
    String step;

    private String[] imgPaths = new String[3];
    int index = -1;

    /**
     * One options object serves every image on this screen: the same placeholder for loading,
     * empty URI and failure, cached in memory and on disk.
     */
    public RefundDetailActivity() {
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
                .showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_detail);
        // Both extras must be present, because initView and refundDetail dereference goods and
        // order straight away.
        order = (ShoppingCartOrder) getIntent().getSerializableExtra("ShoppingCartOrder");
        goods = (ShoppingCartOrderGoods) getIntent().getSerializableExtra("ShoppingCartOrderGoods");
        step = getIntent().getStringExtra("step");
        initTitleView();
        initView();
        // The request goes out last, so the views from initView exist by the time the reply
        // handler calls initContent.
        refundDetail();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("申请退款");
    }

    /**
     * Runs twice: from onCreate with orderRefund null, which fills only the item summary, and
     * again after the reply, which also shows the photos; the second run reloads the thumbnail and
     * rebinds the same listeners.
     */
    private void initView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_goods = (ImageView) findViewById(R.id.img_goods);
        // The URL is the base URL string resource, then the image path, then a fixed size query.
        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.goodsImg + "?w=220&h=164", img_goods, options);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(goods.productName);
        tv_price = (TextView) findViewById(R.id.tv_price);
        // saleMoney is a string in cents, so "1250" becomes 12.5f before Util.convert and gets the
        // currency suffix; a non-numeric string throws here.
        tv_price.setText(Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num.setText("X" + goods.number);
        tv_wuliu = (TextView) findViewById(R.id.tv_wuliu);
        // Only "0" picks the in-store label; any other value shows home delivery, and a null
        // logistics throws.
        if (goods.logistics.equals("0")) {
            tv_wuliu.setText("到店消费");
        } else {
            tv_wuliu.setText("送货到家");
        }
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        // The refund amount shown is the item's full sale price, converted the same way.
        tv_refund_money.setText(Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_step_apply = (LinearLayout) findViewById(R.id.ll_step_apply);
        ll_step_result = (LinearLayout) findViewById(R.id.ll_step_result);
        ll_step_merchant = (LinearLayout) findViewById(R.id.ll_step_merchant);
        if (orderRefund != null) {
            // picUrl is a comma-separated list of paths, and null or empty means no photos.
            if (orderRefund.picUrl != null && !orderRefund.picUrl.equals("")) {
                final String[] imgs = orderRefund.picUrl.split(",");
                img_upload1 = (ImageView) findViewById(R.id.img_upload1);
                img_upload2 = (ImageView) findViewById(R.id.img_upload2);
                img_upload3 = (ImageView) findViewById(R.id.img_upload3);
                // All three are hidden first, so any slot beyond the path count stays hidden;
                // INVISIBLE keeps the row's spacing.
                img_upload1.setVisibility(View.INVISIBLE);
                img_upload2.setVisibility(View.INVISIBLE);
                img_upload3.setVisibility(View.INVISIBLE);
                // cases fall through so every uploaded image up to the count is shown
                switch (imgs.length) {
                    // With "a,b" the length is 2, so entry starts at case 2 and fills slots 2 and
                    // 1; more than three paths match no case and leave every slot hidden.
                    case 3:
                        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + imgs[2] + "?w=220&h=164", img_upload3, options);
                        img_upload3.setVisibility(View.VISIBLE);
                    case 2:
                        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + imgs[1] + "?w=220&h=164", img_upload2, options);
                        img_upload2.setVisibility(View.VISIBLE);
                    case 1:
                        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + imgs[0] + "?w=220&h=164", img_upload1, options);
                        img_upload1.setVisibility(View.VISIBLE);
                }
                // A listener is attached to all three slots, but hidden slots get no clicks, so a
                // shown slot only ever reads an index that exists; it passes the raw path, without
                // the base URL.
                img_upload1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), ImageDetailActivity.class);
                        intent.putExtra("pic", imgs[0]);
                        startActivity(intent);
                    }
                });
                img_upload2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), ImageDetailActivity.class);
                        intent.putExtra("pic", imgs[1]);
                        startActivity(intent);
                    }
                });
                img_upload3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), ImageDetailActivity.class);
                        intent.putExtra("pic", imgs[2]);
                        startActivity(intent);
                    }
                });
            } else {
                // Hides the whole photo container when the refund has no pictures.
                findViewById(R.id.ll_img).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The record is looked up by the item's order number and the order type; the reply comes back
     * through baseHanlder to successCallBack under the method name "refundDetail".
     */
    private void refundDetail() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("orderNo", goods.orderUnique);
        paramsMap.put("orderType", order.type);
        CallServices.refundDetail(this, paramsMap, baseHanlder, true, "加载中...");
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        // code is parsed from a string, so a non-numeric code throws; 0 is success, and any other
        // value shows the server's desc as a toast.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            switch (code) {
                case 0:
                    if ("refundDetail".equals(method)) {
                        // An empty payload closes the dialog and leaves the screen showing only
                        // the item summary.
                        if (mBaseData.data == null) {
                            HttpRequests.stopProgressDialog();
                            return;
                        }
                        orderRefund = JSON.parseObject(mBaseData.data.toString(), OrderRefund.class);
                        // Re-running initView now shows the photos, because orderRefund is set;
                        // initContent then fills the panel for this step.
                        initView();
                        initContent();
                    }
                    HttpRequests.stopProgressDialog();
                    break;
                default:
                    HttpRequests.stopProgressDialog();
                    ToastUtils.show(getBaseContext(), mBaseData.desc);
            }
        }
    }

    private void initContent() {
        // The step name picks exactly one of three panels; the apply panel shows the reason text
        // and the user's description.
        if (step.equals("提交退款申请")) {
            ll_step_apply.setVisibility(View.VISIBLE);
            ll_step_result.setVisibility(View.GONE);
            ll_step_merchant.setVisibility(View.GONE);
            // For example, reason "2" shows REFUND_RESON[2].
            tv_reason.setText(REFUND_RESON[Integer.parseInt(orderRefund.reason)]);
            tv_content.setText(orderRefund.refundDesc);
        } else if (step.equals("退款成功")) {
            ll_step_apply.setVisibility(View.GONE);
            ll_step_result.setVisibility(View.VISIBLE);
            ll_step_merchant.setVisibility(View.GONE);
        } else if (step.equals("商家处理退款申请")) {
            ll_step_apply.setVisibility(View.GONE);
            ll_step_result.setVisibility(View.GONE);
            ll_step_merchant.setVisibility(View.VISIBLE);
            TextView tv_merchant_result = (TextView) findViewById(R.id.tv_merchant_result);
            TextView tv_merchant_desc = (TextView) findViewById(R.id.tv_merchant_desc);
            // Statuses 2, 6, 7 and 8 show the agree label and 3, 5 and 9 show the refuse label;
            // any other status keeps the layout's text, while the merchant's message below is set
            // in every case.
            switch (orderRefund.STATUS) {
                case 2:
                case 6:
                case 7:
                case 8:
                    tv_merchant_result.setText("商户同意退款");
                    break;
                case 3:
                case 5:
                case 9:
                    tv_merchant_result.setText("商户拒绝退款");
                    break;
            }
            tv_merchant_desc.setText(orderRefund.toUser);
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
    }

    /**
     * Pairs with onResume so the analytics session covers only the time this screen is in front.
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
}
