/*
 * Shows the launch screen as a chain of animations and then sends the user on to the next screen.
 * onCreate reads a launch counter from the "count" preferences file. When a saved phone and
 * password exist, it also starts a background login before any layout is set. Each animation's end
 * callback starts the next one and reuses the single anim field, so the views appear in a fixed
 * order: background, icon, upper text, progress bar with the rotating image, then the lower texts.
 * Only when the last animation ends does the activity pick a target: a deep-link screen when
 * launched with a URI, otherwise the guide, the community picker or the home screen.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:启动页面
 * 
 */
public class SplashActivity extends BaseActivity{


	/**
	 * Holds whichever animation stage is current; every end callback replaces it before attaching
	 * the next listener, so only the latest stage is referenced.
	 */
	private Animation anim;
	
	ImageView qidongBack;
	ImageView qidongIcon;
	ImageView qidongUp;
	ImageView qidongDown1;
	ImageView qidongDown2;
	ImageView qidongXinxin;
	
	ProgressBar qidongProcessBar;
	TextView txt1;
	 //定义一个SharedPreferences对象，实现参数保存
    private SharedPreferences preferences;
    /**
     * Launch counter read at startup; 0 means the guide has not been shown yet, and it is written
     * back only in the first-launch branch of the routing code.
     */
    private int count;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        
        // The counter is kept in a private preferences file named "count" under the key "count"; a
        // fresh install reads the default 0.
        preferences = getSharedPreferences("count", MODE_PRIVATE);
        count = preferences.getInt("count", 0);
        Log.d("", "count==="+count);
        //自动登录
        loginCount();
        
        // The login request has already been issued at this point, so it runs while the splash
        // animations play, even on the brought-to-front path that finishes right away.
        setContentView(R.layout.welcome);
        
	    // 应用已在运行、只是被带到前台时，不再重复显示启动页
	    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
        
	    // Views are looked up only after the brought-to-front check, so an early finish skips all
	    // animation work.
	    qidongBack = (ImageView) findViewById(R.id.qidong_back);
	    qidongIcon = (ImageView) findViewById(R.id.qidong_icon);
	    qidongUp = (ImageView) findViewById(R.id.qidong_text_up);
	    qidongDown1 = (ImageView) findViewById(R.id.qidong_text_down1);
	    qidongDown2 = (ImageView) findViewById(R.id.qidong_text_down2);
	    qidongXinxin = (ImageView) findViewById(R.id.qidong_xinxin);
	    
	    qidongProcessBar = (ProgressBar) findViewById(R.id.qidong_processBar);
	    txt1 = (TextView) findViewById(R.id.qidong_textinput);
	    animtions();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) closes the splash; the event is still passed
        // to the superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Starts only the background animation; every later stage runs from nested end callbacks, so
	 * nothing after this call waits for the animations.
	 */
	private void animtions(){
	      anim = AnimationUtils.loadAnimation(this, R.anim.a2);
	      qidongBack.startAnimation(anim);
	      anim.setAnimationListener(new Animation.AnimationListener() {

	        @Override
			public void onAnimationEnd(Animation arg0) {
	          // Each stage makes its view visible right before starting its animation, so it shows
	          // only once the previous stage has ended.
	          qidongIcon.setVisibility(View.VISIBLE);
	          anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha);
	          qidongIcon.startAnimation(anim);
	          anim.setAnimationListener(new Animation.AnimationListener() {

	            @Override
				public void onAnimationStart(Animation animation) {
	            }

	            @Override
				public void onAnimationRepeat(Animation animation) {

	            }

	            @Override
				public void onAnimationEnd(Animation animation) {
	              qidongUp.setVisibility(View.VISIBLE);
	              anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha);
	              qidongUp.startAnimation(anim);
	              anim.setAnimationListener(new Animation.AnimationListener() {

	                @Override
					public void onAnimationStart(Animation animation) {

	                }

	                @Override
					public void onAnimationRepeat(Animation animation) {

	                }

	                @Override
					public void onAnimationEnd(Animation animation) {
	                  // The progress bar and loading text appear without animation while the
	                  // rotating image plays.
	                  qidongProcessBar.setVisibility(View.VISIBLE);
	                  txt1.setVisibility(View.VISIBLE);

	                  anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.rotate);
	                  qidongXinxin.startAnimation(anim);
	                  anim.setAnimationListener(new Animation.AnimationListener() {

	                    @Override
						public void onAnimationStart(Animation animation) {
	                      // The rotating image becomes visible only when its animation actually
	                      // starts, and it is hidden again when the animation ends.
	                      qidongXinxin.setVisibility(View.VISIBLE);
	                    }

	                    @Override
						public void onAnimationRepeat(Animation animation) {

	                    }

	                    @Override
						public void onAnimationEnd(Animation animation) {
	                      qidongXinxin.setVisibility(View.GONE);
	                      // Both lower text images are shown, but only qidongDown2 is animated,
	                      // and its end listener is the only place the splash leaves for another
	                      // screen.
	                      qidongUp.setVisibility(View.VISIBLE);
	                      qidongDown1.setVisibility(View.VISIBLE);
	                      qidongDown2.setVisibility(View.VISIBLE);

	                      anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.right_out);

	                      qidongDown2.startAnimation(anim);
	                      anim.setAnimationListener(new Animation.AnimationListener() {

	                        @Override
	                        public void onAnimationStart(Animation animation) {

	                        }

	                        @Override
	                        public void onAnimationRepeat(Animation animation) {

	                        }
	                        @Override
	                        public void onAnimationEnd(Animation animation) {
	                          // A URI in the launching intent means the app was opened through a
	                          // link scheme; its query parameter type selects the target screen.
	                          Uri uriData = getIntent().getData();
	      						if (uriData != null) { // 如果有scheme
	      							// 使用Uri解析获取的url
	      							// 点击进入后需要清空配置
	      							PreferencesUtils.putBoolean(SplashActivity.this, "active", false);
	      							// Example: a link with type=1&cellsId=5&merchantId=9 opens
	      							// MerchantDetailsActivity with those two extras; a type other
	      							// than 0, 1 or 2 starts nothing and the splash stays open.
	      							String type = uriData.getQueryParameter("type");
	      							// 0 代表商品详情
	      							if ("0".equals(type)) {
	      								String goodsId = uriData.getQueryParameter("goodsId");
	      								String cellsId = uriData.getQueryParameter("cellsId");
	      								String goodsType = uriData.getQueryParameter("goodsType");
	      								String merchantId = uriData.getQueryParameter("merchantId");
	      								
	      								// goodsType 1 maps to GoodsDetailsActivity and 2 to
	      								// GroupBuyDetailsActivity; any other value leaves intent
	      								// null, so nothing is started, but the splash still
	      								// finishes. goodsType itself is not forwarded.
	      								Intent intent = null;
	      								if("1".equals(goodsType)){
	      									intent = new Intent(SplashActivity.this,
	      											GoodsDetailsActivity.class);
	      								}else if("2".equals(goodsType)){
	      									intent = new Intent(SplashActivity.this,
	      											GroupBuyDetailsActivity.class);
	      								}
	      								if (intent != null) {
	      									intent.putExtra("goodsId", goodsId);
	      									intent.putExtra("cellsId", cellsId);
	      									intent.putExtra("merchantId", merchantId);
	      									startActivity(intent);
	      								}
	      								finish();
	      							} else if ("1".equals(type)) {
	      								String cellsId = uriData.getQueryParameter("cellsId");
	      								String merchantId = uriData.getQueryParameter("merchantId");
	      								Intent intent = new Intent(SplashActivity.this,
	      										MerchantDetailsActivity.class);
	      								intent.putExtra("merchantId", merchantId);
	      								intent.putExtra("cellsId", cellsId);
	      								startActivity(intent);
	      								finish();
	      							} else if ("2".equals(type)) {
	      								String decorationId = uriData
	      										.getQueryParameter("decorationId");

	      								Intent intent = new Intent(SplashActivity.this,
	      										DesignDetailsActivity.class);
	      								intent.putExtra("decorationId", decorationId);
	      								startActivity(intent);
	      								finish();
	      							}
	      						} 
	      						else
	      						{
	      							// Deep links bypass this counter, so a first launch through a
	      							// link neither shows the guide nor increments count.
	      							if(count==0){  
	      			                    //如果是第一次启动，则先进入功能引导页
	      			                    Intent intent = new Intent(SplashActivity.this, ViewPagerDemoActivity.class);
	      			                    // finish only marks the activity to close, so the counter
	      			                    // write below still runs; afterward count is 1 and later
	      			                    // launches take the else branch.
	      			                    startActivity(intent);
	      			                    finish();
	      			                    // 实例化Editor对象
	      			                    SharedPreferences.Editor editor = preferences.edit();
	      			                    // 存入数据
	      			                    editor.putInt("count", ++count);
	      			                    // 提交修改
	      			                    editor.commit();
	      			                    
	      			                    Log.d("", "count==="+count);
	      			                }
	      			                else
	      			                {
	      			                	// Without a saved cellsId the user is sent to
	      			                	// CellsSelectActivity with the extra isFirst=true; with
	      			                	// one, the home screen opens directly.
	      			                	String cellsId = PreferencesUtils.getString(SplashActivity.this, "cellsId");
	      			                	
	      			                	if(StringUtils.isEmpty(cellsId)){
	      			                		//请选择小区
	      			                    	Intent intent = new Intent(SplashActivity.this,CellsSelectActivity.class);
	      			                    	intent.putExtra("isFirst", true);
	      			                    	startActivity(intent);
	      			                	}else{
	      			                		//小区id不为空，直接进入首页
	      			                		Intent intent = new Intent(SplashActivity.this,HomeMainActivity.class);
	      			                		startActivity(intent);
	      			                	}
	      			                    // The zoom transition applies to both the picker and the
	      			                    // home screen, but not to the guide or the deep-link
	      			                    // targets.
	      			                    overridePendingTransition(  
	      	  					               R.anim.zoomin, R.anim.zoomout);  

	      		                    	finish();
	      			                }
		      						}
	      					}
	                      });
	                    }
	                  });
	                }
	              });
	            }
	          });
	        }

	        @Override
	        public void onAnimationStart(Animation arg0) {

	        }

	        @Override
	        public void onAnimationRepeat(Animation arg0) {

	        }
	      });
	  }
	
	/**
	 * 自动登录
	 */
	private void loginCount(){
		// The empty-string defaults make a missing entry look the same as a blank one, so login
		// runs only when both values were saved.
		String userName = PreferencesUtils.getString(this, "userName", "");
		String pwd = PreferencesUtils.getString(this, "pwd", "");
		
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)){
			//调用后台登录
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			// The Umeng registration id is sent as deviceToken; phone_type and userType are fixed
			// values for every request.
			String device_token = UmengRegistrar.getRegistrationId(this);
			paramsMap.clear();
			paramsMap.put("phone", userName);
			paramsMap.put("pwd", pwd);
			paramsMap.put("deviceToken", device_token);
			paramsMap.put("phone_type", "android");
			paramsMap.put("userType", "3");
			// The reply goes to baseHanlder with a progress dialog and message; this activity
			// defines no callback of its own for it.
			CallServices.login(this, paramsMap, baseHanlder, true, "登录中...");
		}
	}  
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are paired with MobclickAgent so Umeng can measure how long this screen
		// is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.updateOnlineConfig(this);
		// The online configuration refresh and the encryption setting are applied on every resume,
		// not only once.
		AnalyticsConfig.enableEncrypt(true);
	}
	
}
