/*
 * Sets up the image loader, the display helper, a location client and the push registration
 * callback when the process starts. It also holds values shared across screens: the static
 * instance and the most recent order id. Everything is assigned in onCreate, so getInstance and
 * mLocationClient return null before the application object is created.
 */
package com.garretor.citicfuturecity.app;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.garretor.citicfuturecity.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;

/**
 * 应用：图片加载、定位客户端、推送注册回调，以及最近一笔订单号
 */
public class CloudLifeApp extends Application {
    private static CloudLifeApp instance;

    /** 定位客户端，城市与小区选择页共用 */
    public LocationClient mLocationClient;

    /** 推送注册回调 */
    public static IUmengRegisterCallback mRegisterCallback;

    /** 最近下单或支付的订单号 */
    private String orderId;

    public static CloudLifeApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        in.srain.cube.util.LocalDisplay.init(this);
        mLocationClient = new LocationClient(this);
        // This callback only logs the registration id and does not store it.
        mRegisterCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                L.d("push registered: " + registrationId);
            }
        };
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
