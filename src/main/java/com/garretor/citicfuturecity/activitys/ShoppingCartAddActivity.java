/*
 * Shows a bottom sheet for adding one product to the shopping cart, built from the Goods
 * parcelable passed in the intent. onCreate copies the product fields, builds the views, and sets
 * the quantity stepper's upper limit from stock and purchase limits. The confirm button posts the
 * cart entry through CallServices with the shared paramsMap. The chosen delivery radio button and
 * the stepper's latest count (buyNum) go into the request. Either network callback ends by calling
 * onBackPressed, so the sheet closes after any reply.
 */
package com.garretor.citicfuturecity.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.AddAndSubView;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 已经确定送货方式 进入购物车界面
 */
public class ShoppingCartAddActivity extends BaseActivity implements AddAndSubView.OnNumChangeListener{

    /**
     * Holds the product this sheet adds to the cart; onCreate reads it from the "goods" extra
     * before any other setup.
     */
    Goods goods;

    // 商品数量
    private int storeNum = 0;
    private int sum = 1;

    private RadioButton cb1;// 到店消费
    private RadioButton cb2;// 送货到家
    private Button btn_comfirm;
    LinearLayout linearLayout1;
    private AddAndSubView addAndSubView1;
    private String merchantNo;
    private String merchantName;
    private String productName;
    private String logistics;// 送货类型
    private String productId;
    private String pic;// 图片
    TextView xianGouTxt;
    int buyNum=1;
    /**
     * Delivery type sent as "logistics": 1 when the home-delivery button is checked, otherwise it
     * keeps its current value, starting at 0.
     */
    int sendType=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Sizes the window to the full screen, so touches outside the popup layout still reach
	// onTouchEvent.
	DisplayMetrics metric = getResources().getDisplayMetrics();
	getWindow().setLayout(metric.widthPixels, metric.heightPixels);
	setContentView(R.layout.shopping_cart_add);
	goods = getIntent().getParcelableExtra("goods");
	merchantNo = goods.merchantNo;
	merchantName = getIntent().getStringExtra("merchantName");
	productName = goods.productName;
	logistics = goods.logistics;
	productId = goods.productNo;
	pic = goods.productImg;
	storeNum = goods.storeNum;
	initView();

	tintManager.setStatusBarTintEnabled(false);
	// 设置商品库存
	// 限购商品 库存取决于 1：可购买数- 已购买数量 和 库存 中的较小值 0：库存
	addAndSubView1.storeNum = goods.storeNum;

	// Only a purchase value of "1" with a non-empty purchaseNum shows the limit label; "0", an
	// empty value, or any other case leaves it hidden. When purchase is "1" but purchaseNum is
	// empty, no branch adds the stepper or touches the label.
	if (!StringUtils.isEmpty(goods.purchase)) {
	    if ("1".equals(goods.purchase)) {
		if (!StringUtils.isEmpty(goods.purchaseNum)) {

		    addAndSubView1.maxNum = getCanBuyMaxCount();

		    linearLayout1.addView(addAndSubView1);
		    linearLayout1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		    sum = addAndSubView1.getNum();

		    xianGouTxt.setVisibility(View.VISIBLE);
		    xianGouTxt.setText("(限购" + goods.purchaseNum + "件)");
		}
	    } else if ("0".equals(goods.purchase)) {
		xianGouTxt.setVisibility(View.GONE);
		linearLayout1.addView(addAndSubView1);
		linearLayout1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		sum = addAndSubView1.getNum();
	    }
	} else {
	    xianGouTxt.setVisibility(View.GONE);
	    linearLayout1.addView(addAndSubView1);
	    linearLayout1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	    sum = addAndSubView1.getNum();
	}

    }

    /**
     * Gives the most units the user may still buy. For "1", it is the remaining quota capped by
     * stock: purchaseNum "5", buyMaxCount "2" and stock 10 give min(3, 10) = 3. Any other value
     * returns the stock.
     */
    private int getCanBuyMaxCount() {
	int storeNum ;
        // 限购商品 1：可购买数- 已购买数量 和 库存 中的较小值 0：库存
	if ("0".equals(goods.purchase)) {
	    storeNum = this.storeNum;
        } else if ("1".equals(goods.purchase)) {
            int xiangou = 0;
            try {
		// If either string fails to parse, xiangou stays 0, so the limit becomes min(0, stock),
		// which is 0 for non-negative stock.
		xiangou = Integer.parseInt(goods.purchaseNum)
			- Integer.parseInt(goods.buyMaxCount);
            } catch (Exception e) {
            }
            storeNum = Math.min(xiangou, this.storeNum);
        } else {
            storeNum = this.storeNum;
        }
	return storeNum;
    }

    /** 初始化布局 */
    private void initView() {
	linearLayout1 = (LinearLayout) findViewById(R.id.addsubview);
	addAndSubView1 = new AddAndSubView(ShoppingCartAddActivity.this, 1);
	//xiangou商品标识 0,不是， 1，是
	xianGouTxt = (TextView) findViewById(R.id.xianGouTxt);
	
	cb1 = (RadioButton) findViewById(R.id.checkBox1);
	cb2 = (RadioButton) findViewById(R.id.checkBox2);
    	
	btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
	btn_comfirm.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The radio buttons may both be unchecked, so the request is sent only once one
			// delivery mode is picked.
			if(cb2.isChecked()||cb1.isChecked()){
				postShoppingCart(true);
			}else{
				ToastUtils.show(ShoppingCartAddActivity.this, "请选择送货方式！");
			}
		}
	});
	
	addAndSubView1.setOnNumChangeListener(this);
	
	// 拦截弹出区域内的点击，避免触发外部关闭
	findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
		}	
	});
	
	// Checking one delivery button unchecks the other, so at most one is checked when
	// postShoppingCart reads them.
	cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				cb2.setChecked(false);
			}
		}
	});
	cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				cb1.setChecked(false);
			}
		}
	});
//0:到店消费   1：送货到家
	if ("0".equals(logistics)) {
	    cb1.setVisibility(View.VISIBLE);
	    cb2.setVisibility(View.GONE);
	} else if ("1".equals(logistics)) {
	    cb1.setVisibility(View.GONE);
	    cb2.setVisibility(View.VISIBLE);
	} else if ("2".equals(logistics)) {
	    cb1.setVisibility(View.GONE);
	    cb2.setVisibility(View.VISIBLE);
	}else {
	    cb1.setVisibility(View.VISIBLE);
	    cb2.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    // Any touch that no child view consumes closes the sheet.
    finish();
	return true;
    }

    @Override
    public void finish() {
	super.finish();
	// Every close, including the one from onTouchEvent, slides the sheet out toward the bottom.
	overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    };

    /**
     * Shared by both requests; each one clears it first so keys from the other request are not
     * sent along.
     */
    Map<String,Object> paramsMap=new HashMap<String, Object>();
    /** 获取热门商品 */
    public void getGoodsHot(boolean alert) {
	paramsMap.clear();
	paramsMap.put("offset", "1");
	paramsMap.put("pagesize", "10");
	try {
	    CallServices.getGoodsHot(ShoppingCartAddActivity.this, paramsMap,baseHanlder,alert,"加载中...");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
    }

    private void postShoppingCart(boolean alert) {
    	if(cb2.isChecked()){
    		sendType=1;
    	}
	paramsMap.clear();
	paramsMap.put("deviceId", UmengRegistrar.getRegistrationId(getBaseContext()));
	paramsMap.put("userId", PreferencesUtils.getString(getBaseContext(), "userId"));
	paramsMap.put("merchantNo", merchantNo);
	paramsMap.put("productName", productName);
	paramsMap.put("logistics", ""+sendType);
	paramsMap.put("productId", productId);
	paramsMap.put("merchantName", merchantName);
	// Sends the stepper's current count, kept in buyNum by onNumChange, as an Integer rather than
	// a string.
	paramsMap.put("number",buyNum);
	paramsMap.put("pic",pic);
	CallServices.postShoppingCart(ShoppingCartAddActivity.this, paramsMap, baseHanlder,alert,"加载中...");
    }


    @Override
    public void successCallBack(String method,int status, String res) {
	super.successCallBack(method,status, res);
	BaseData mBaseData = JSON.parseObject(res,BaseData.class);
	// The response code is parsed as an int. A non-numeric code throws here, before the dialog is
	// stopped.
	switch (Integer.parseInt(mBaseData.code)) {
	case 0:
	    if (mBaseData.data != null) {
		JSON.parseObject(mBaseData.data.toString());
		}
	    // Code 0 shows a success toast only for the cart post; any other code shows the server's
	    // desc text.
	    if("postShoppingCart".equals(method)){
		ToastUtils.show(getBaseContext(), "添加成功");
		}
	    break;
	default:
	    ToastUtils.show(getBaseContext(), mBaseData.desc);
	    break;
	}

	// Both outcomes stop the progress dialog and close the sheet.
	HttpRequests.stopProgressDialog();
	onRefreshLoadComplete();
    }

    @Override
    public void failCallBack(String method,String res) {
	super.failCallBack(method,res);
	onRefreshLoadComplete();
    }

    @Override
    protected void onHandleMessage(Message msg) {
	super.onHandleMessage(msg);
    }

    /** 数据加载完毕 */
    private void onRefreshLoadComplete() {
    	onBackPressed();
    }

	@Override
	public void onNumChange(View view, int num) {
		// Starts at 1, so confirming without touching the stepper sends one unit.
		buyNum=num;
	}
   }
