/*
 * Shows the refund progress of one ordered item as a list of timed steps. onCreate reads the order
 * and the item from the Intent, fills the item summary, then asks the server for the steps.
 * successCallBack parses the reply into stepList, and initStep inflates one row per step into
 * ll_step. Tapping a row opens RefundDetailActivity with the same order and item plus that row's
 * step name, and that screen uses the name to choose which panel to show.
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
import com.garretor.citicfuturecity.entity.RefundStep;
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
import java.util.List;
import java.util.Map;

public class RefundStepActivity extends BaseActivity {

    ShoppingCartOrder order;
    ShoppingCartOrderGoods goods;
    OrderRefund orderRefund;
    private TextView tv_name;
    private TextView tv_wuliu;
    private TextView tv_price;
    private TextView tv_num;
    private ImageView img_goods;
    private DisplayImageOptions options;
    private LinearLayout ll_step;
    /**
     * Filled only from a successful refundStep reply that carries data, and read by initStep in
     * server order.
     */
    private List<RefundStep> stepList;

    /**
     * Uses the same placeholder and caching settings as the detail screen.
     */
    public RefundStepActivity() {
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.goods_default)
                .showImageForEmptyUri(R.drawable.goods_default).showImageOnLoading(R.drawable.goods_default)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_step);
        // Both extras must be present, because initView, refundStep and the row listeners
        // dereference them.
        order = (ShoppingCartOrder) getIntent().getSerializableExtra("ShoppingCartOrder");
        goods = (ShoppingCartOrderGoods) getIntent().getSerializableExtra("ShoppingCartOrderGoods");
        initTitleView();
        initView();
        // initView must come first so ll_step exists when initStep adds rows to it.
        refundStep();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("退款进度");
    }

    private void initView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_goods = (ImageView) findViewById(R.id.img_goods);
        ImageLoader.getInstance().displayImage(getResources().getString(R.string.img_list_base_url) + goods.goodsImg + "?w=220&h=164", img_goods, options);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(goods.productName);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(Util.convert(Float.parseFloat(goods.saleMoney) / 100) + "元");
        tv_num = (TextView) findViewById(R.id.tv_num);
        // The count is shown bare here, with no prefix.
        tv_num.setText(goods.number + "");
        tv_wuliu = (TextView) findViewById(R.id.tv_wuliu);
        if (goods.logistics.equals("0")) {
            tv_wuliu.setText("到店消费");
        } else {
            tv_wuliu.setText("送货到家");
        }
        ll_step = (LinearLayout) findViewById(R.id.ll_step);
    }

    /**
     * refundId is sent empty, so the steps are found by the order number alone.
     */
    private void refundStep() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("refundId", "");
        paramsMap.put("orderNo", goods.orderUnique);
        CallServices.refundStep(this, paramsMap, baseHanlder, true, "加载中...");
    }

    private void refundDetail() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("orderNo", goods.orderUnique);
        paramsMap.put("orderType", order.type);
        CallServices.refundDetail(this, paramsMap, baseHanlder, true, "加载中...");
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        if (mBaseData != null) {
            int code = Integer.parseInt(mBaseData.code);
            switch (code) {
                case 0:
                    if ("refundStep".equals(method)) {
                        // A null payload adds no rows, but the progress dialog is still closed
                        // further down.
                        if (mBaseData.data != null) {
                            // The payload is parsed as a JSON array, one RefundStep per row.
                            stepList = JSON.parseArray(mBaseData.data.toString(), RefundStep.class);
                            initStep();
                        }
                    } else if ("refundDetail".equals(method)) {
                        if (mBaseData.data == null) {
                            return;
                        }
                        orderRefund = JSON.parseObject(mBaseData.data.toString(), OrderRefund.class);
                        ToastUtils.show(getBaseContext(), mBaseData.desc);
                    }
                    HttpRequests.stopProgressDialog();
                    break;
                default:
                    HttpRequests.stopProgressDialog();
                    ToastUtils.show(getBaseContext(), mBaseData.desc);
            }
        }
    }

    /**
     * Appends to ll_step without clearing it, so each call adds another full set of rows.
     */
    private void initStep() {
        for (int i = 0; i < stepList.size(); i++) {
            // Declared final so each row's listener captures its own step, not the last one in the
            // loop.
            final RefundStep step = stepList.get(i);
            View item = getItemVIew();
            TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
            TextView tv_step = (TextView) item.findViewById(R.id.tv_step);
            LinearLayout ll_enter = (LinearLayout) item.findViewById(R.id.ll_enter);
            tv_time.setText(step.stepTime);
            tv_step.setText(step.stepName);
            ll_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), RefundDetailActivity.class);
                    intent.putExtra("ShoppingCartOrder", order);
                    intent.putExtra("ShoppingCartOrderGoods", goods);
                    // The step name must match one of the exact strings RefundDetailActivity
                    // compares against, or no panel is switched there.
                    intent.putExtra("step", step.stepName);
                    startActivity(intent);
                    // Slides the new screen in from the right.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            ll_step.addView(item);
        }
    }

    private View getItemVIew() {
        // Passing ll_step gives the row its layout params, and attachToRoot false returns the row
        // itself so initStep can look up its children before addView attaches it.
        View v = getLayoutInflater().inflate(R.layout.refund_step_item, ll_step, false);
        return v;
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
