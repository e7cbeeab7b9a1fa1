/*
 * Abstract activity that gets a location through the LocationClient held by the application object
 * and sorts each result into onLocationSuccess or onLocationFailed. onCreate sets the city-choose
 * layout, initialises the map SDK and registers this activity as a listener; onDestroy unregisters
 * it. Subclasses call requestLocation to start the client if needed and ask for a fix, and
 * stopLocation to stop it.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.app.CloudLifeApp;
import com.garretor.citicfuturecity.utils.ToastUtils;

abstract class BaseLocationActivity extends BaseActivity implements BDLocationListener{
	
	LocationClient mLocationClient;
	
	CloudLifeApp myApp;
	
	Context mContext;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_city_choose);
		
		myApp =(CloudLifeApp) this.getApplicationContext();
        // The SDK is initialised with the application context, not the activity.
        SDKInitializer.initialize(getApplicationContext());
		
		mContext = this;
		// The client is taken from the application rather than created here, so this class only
		// attaches and detaches its listener.
		mLocationClient = myApp.mLocationClient;
		mLocationClient.registerLocationListener(this); 
		
	}
	
	public void requestLocation(){
		// The client is started only when it is not yet running, so repeated calls just issue a
		// new request.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();// 请求定位
	}
	
	public void stopLocation(){
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application-held client can outlive this activity, so the listener is removed here.
		mLocationClient.unRegisterLocationListener(this); // 注销掉监听
	}
	
	abstract void onLocationSuccess(BDLocation location);
	
	abstract void onLocationFailed();
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Only the three listed type codes count as failures; each shows a toast and calls
		// onLocationFailed. Every other code, including ones not listed, goes to the success
		// branch.
		if (bdLocation.getLocType() == 167) {// 服务端网络定位失败
			System.out.println("onReceiveLocation -------------> 服务端网络定位失败");
			ToastUtils.show(mContext, "定位失败，请稍后重试");
			onLocationFailed();
		} else if (bdLocation.getLocType() == 63) {
			System.out.println("onReceiveLocation -------------> 网络不通导致定位失败，请检查网络是否通畅");
			ToastUtils.show(mContext, "网络不通导致定位失败，请检查网络是否通畅");
			onLocationFailed();
		} else if (bdLocation.getLocType() == 62) {
			System.out.println("onReceiveLocation -------------> 无法获取有效定位依据导致定位失败");
			ToastUtils.show(mContext, "无法获取有效定位依据导致定位失败");
			onLocationFailed();
		} else {
			System.out.println("city -------------> " + bdLocation.getCity());
			System.out.println("city_code -------------> " + bdLocation.getCityCode());
			System.out.println("err_code -------------> " + bdLocation.getLocType());
			System.out.println("lng -------------> " + bdLocation.getLongitude());
			System.out.println("lat -------------> " + bdLocation.getLatitude());
			System.out.println("getAddrStr -------------> " + bdLocation.getAddrStr());
			System.out.println("getLocationDescribe -------------> " + bdLocation.getLocationDescribe());// 位置描述
			onLocationSuccess(bdLocation);
		}
	}

	
}
