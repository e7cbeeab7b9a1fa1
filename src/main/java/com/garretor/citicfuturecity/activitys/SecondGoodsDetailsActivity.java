/*
 * Shows a goods detail page for the Goods parcel passed in the intent. A WebView loads the
 * server's description page, while local views show the price, validity period, description and
 * reminder. A product tag containing "3" switches the page to group-buy mode: the add-to-cart
 * button is hidden and the price is divided by 100. The sale start time, parsed once in onCreate,
 * is compared with the time captured at the same moment; that comparison colours the buttons and
 * gates buying, and stock is checked again on each click. Each resume refreshes the cart badge
 * through ShoppingCartCountUtils and countChangeListener.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.entity.Goods;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.ShoppingCartCountChangeListener;
import com.garretor.citicfuturecity.service.ShoppingCartCountUtils;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SecondGoodsDetailsActivity extends BaseActivity {
	private WebView webView1;
	private ImageView goodsPic;
	private TextView descTv;
	private TextView price;
	private Button buyShoping;
	private int storeNum = 0;
	private Button btn_shopping_cart_add;//加入购物车
	private TextView haveTime; // 显示 有效期时间
	private TextView tiShi;
	double salePrice;
	/**
	 * Sale start in epoch milliseconds, parsed from goods.validDate; it stays 0 when parsing
	 * fails.
	 */
	private long sTime;
	/**
	 * Captured once in onCreate and never refreshed, so a page left open keeps the sale state it
	 * had when it was created.
	 */
	private long cTime;
	/**
	 * Expects strings in the "yyyy-MM-dd HH:mm:ss" layout; a value in any other layout makes parse
	 * throw ParseException.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	CloudLifeApp myApp;
	private Intent intent;
	private ShoppingCartCountUtils sccu;
	 Goods goods = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);
		myApp  = ((CloudLifeApp)getApplicationContext());
		
		haveTime =(TextView) findViewById(R.id.shop_time);  //年月日
		tiShi = (TextView) findViewById(R.id.shop_push); //提示语言
		descTv = (TextView) findViewById(R.id.goodDescTv);
		price = (TextView) findViewById(R.id.goods_sales_price_tv);

		webView1 = (WebView) findViewById(R.id.webView);
	
		buyShoping = (Button) findViewById(R.id.goods_buy_btn);
		btn_shopping_cart_add = (Button)findViewById(R.id.btn_shopping_cart_add);

		// The caller must put a Goods under "goods"; every later step dereferences it without a
		// null check.
		goods = (Goods) this.getIntent()
				.getParcelableExtra("goods");

		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);       
		// Loads the description page with productNo as goodsId; the client set on the next line
		// keeps link navigation inside this view.
		webView1.loadUrl(CallServices.baseUrl + "goods/desc.xhtml?goodsId=" + goods.productNo);
		webView1.setWebViewClient(new webViewClient());
		initTitleView();
		// Group-buy goods show salePrice divided by 100.0, so 1990 is passed to Util.convert as
		// 19.9; other goods show salePrice unchanged.
		if (goods.productTag != null && goods.productTag.contains("3")){
			btn_shopping_cart_add.setVisibility(View.GONE);
			price.setText(Util.convert(goods.salePrice/100.0) + "元");
			buyShoping.setText("我要团购");
		}else{
			btn_shopping_cart_add.setVisibility(View.VISIBLE);
			price.setText(Util.convert(goods.salePrice) + "元");
			buyShoping.setText("立即购买");
		}
		cTime = System.currentTimeMillis();
		try {
			// sTime is assigned only after both dates parse, so a bad validDate or invalidDate
			// leaves it at 0, which is always <= cTime and treats the goods as already on sale.
			Date goodsSTime = df.parse(goods.validDate);		
			df.parse(goods.invalidDate);
			sTime = goodsSTime.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		haveTime.setText("有效期："+goods.validDate+"到"+goods.invalidDate);
		if(!StringUtils.isEmpty(goods.productDesc)) {
			descTv.setText(goods.productDesc);
		}
		if(!StringUtils.isEmpty(goods.cozyRemind)) {
			tiShi.setText("温馨提示："+goods.cozyRemind);
		}
		// With no stock, both buttons are gray. With stock and the sale started, buy is red and
		// cart is orange. With stock before the start time, both buttons are gray.
		if (goods.storeNum == 0)
		{
			buyShoping.setBackgroundColor(getResources().getColor(R.color.gray));
			btn_shopping_cart_add.setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			if(sTime <= cTime) {
				buyShoping.setBackgroundColor(getResources().getColor(R.color.Red));
				btn_shopping_cart_add.setBackgroundColor(Color.parseColor("#FF6600"));
			} else {
				buyShoping.setBackgroundColor(getResources().getColor(R.color.gray));
				btn_shopping_cart_add.setBackgroundColor(getResources().getColor(R.color.gray));
			}
		}
		
		// The checks run in order: sale start first, then stock, then login; only a logged-in user
		// buying goods that are in stock reaches OrderGoodsActivity.
		buyShoping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断商品是否已经过点,在规定时间之内才能卖出
				if(sTime <= cTime) {
					//当商品存储量等于0的时候,提示消息
					if(goods.storeNum == 0) {
						ToastUtils.show(SecondGoodsDetailsActivity.this, "你来晚了一点点,该商品已卖完啦!");
					} else {
						//判断用户是否登录
						if(StringUtils.isEmpty(PreferencesUtils.getString(SecondGoodsDetailsActivity.this, "userId"))) {
							// An empty "userId" preference counts as logged out; the login page
							// opens with isNotFirst false and this page stays underneath it.
							intent = new Intent(SecondGoodsDetailsActivity.this,LoginActivity.class);
							intent.putExtra("isNotFirst", false);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							intent = new Intent(SecondGoodsDetailsActivity.this,OrderGoodsActivity.class);
							intent.putExtra("goods", goods);
							//添加一个表示,用于区分二次商品,团购商品进入订单的入口
							if(goods.productTag != null && goods.productTag.contains("3")) {
								intent.putExtra("buyType", "GroupBuyDetailsActivity");
							} else {
								intent.putExtra("buyType", "GoodsDetailsActivity");
							}
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				} else {
					ToastUtils.show(SecondGoodsDetailsActivity.this, "商品还未开始销售");
				}
			}

		});

		// Adding to the cart checks only stock, not the sale start time, and forwards the
		// merchantName extra this page received.
		btn_shopping_cart_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(goods.storeNum == 0) {
					ToastUtils.show(getBaseContext(), "你来晚了一点点,该商品已卖完啦!");
				}else{
					Intent i = new Intent(getBaseContext(), ShoppingCartAddActivity.class);
					i.putExtra("goods", goods);
					i.putExtra("merchantName", getIntent().getStringExtra("merchantName"));
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
				}
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK且网页可以后退，则网页后退，否则关闭页面
		boolean handled = false;
		// BACK with no web history closes the page and reports the event as unhandled; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView1.canGoBack()) {
			webView1.goBack();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void successCallBack(String function, int action, String back) {
		super.successCallBack(function, action, back);
		
	}

	@Override
	public void failCallBack(String function, String back) {
		super.failCallBack(function, back);
	}

	public void initTitleView() {
		super.initTitleView();
		titleTxt.setText("商品详情");
		
		// Tapping the cart icon logs the analytics event "yhzx002" before opening
		// ShoppingCartActivity.
		rightBtnOne.setImageResource(R.drawable.actionbar_cart);
		rightBtnOne.setVisibility(View.VISIBLE);
		rightBtnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getBaseContext(), "yhzx002");
				Intent i = new Intent(getBaseContext(), ShoppingCartActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
	}
	
	/**
	 * 内部类实现WebClient
	 * 
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link tapped in the description loads in this same WebView, and returning true
			// stops the system from handling it, so onKeyDown can step back through the history.
			view.loadUrl(url);
			return true;
		}                                                                                                   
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
		// Refreshing here rather than only in onCreate updates the badge each time the page
		// becomes visible again.
		refreshShoppingCartCount();
	}
	
	public void refreshShoppingCartCount() {
		// Builds a new utils object and inner handler on every refresh; the count comes back
		// through countChangeListener.
		sccu = new ShoppingCartCountUtils(countChangeListener );
		ShoppingCartCountUtils.ShoppingCartCountHandler countHandler =  sccu  .new  ShoppingCartCountHandler();
		sccu.getShoppingCart(getBaseContext(),countHandler, false);
	}
	
	private ShoppingCartCountChangeListener countChangeListener = new ShoppingCartCountChangeListener() {
		@Override
		public void onCountChangeListener(int count) {
			TextView tv=(TextView)findViewById(R.id.tv_shopping_cart_count);
			// A count of 0 hides the badge; any other count is shown as text.
			if (count==0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(""+count);
			}
		}
	};
}
