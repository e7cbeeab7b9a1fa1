/*
 * Requests the stored user's shopping cart and turns the reply into a count for a listener.
 * getShoppingCart builds the parameters and hands them, with a caller-given Handler, to
 * CallServices. The listener is reached only when that Handler routes messages back here, as the
 * inner ShoppingCartCountHandler does: what=0 goes to failCallBack, what=1 to successCallBack, and
 * any other value goes to onHandleMessage.
 */
package com.garretor.citicfuturecity.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * 专门用于获取购物车数量的工具类
 */
public class ShoppingCartCountUtils
{
    /**
     * May be null; each notification checks it first.
     */
    private ShoppingCartCountChangeListener listener;
    
    public ShoppingCartCountUtils(ShoppingCartCountChangeListener listener)
    {
        this.listener = listener;
    }
    
    /** 获取购物车数量 */
    public void getShoppingCart(Context context, Handler handler, boolean alert)
    {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("offset", "1");
        paramsMap.put("userId", PreferencesUtils.getString(context, "userId"));
        paramsMap.put("pagesize", "20");
        paramsMap.put("deviceId", UmengRegistrar.getRegistrationId(context));
        CallServices.getShoppingCart(context, paramsMap, handler, alert, "加载中...");
    }
    
    /**
     * Empty hook for messages whose what is neither 0 nor 1; a subclass can override it.
     */
    protected void onHandleMessage(Message msg)
    {
        
    }
    
    /**
     * An inner, non-static class so it can call the outer instance's callbacks; create it through
     * an existing instance, for example utils.new ShoppingCartCountHandler().
     */
    public class ShoppingCartCountHandler extends Handler
    {
        
        @Override
        public void handleMessage(Message message)
        {
            Bundle b = message.getData();
            // HttpRequests puts no "status" key, so getInt yields its default 0 for those
            // messages.
            int status = b.getInt("status");
            String data = b.getString("data");
            String error = b.getString("error");
            String method = b.getString("method");
            if (message.what == 0)
            {
                failCallBack(method, error);
            }
            else if (message.what == 1)
            {
                successCallBack(method, status, data);
            }
            else
            {
                onHandleMessage(message);
            }
        }
    }
    
    /**
     * The listener is not notified on failure, so the count it last received stands.
     */
    public void failCallBack(String method, String error)
    {
        onRefreshLoadComplete();
        
    }
    
    private void onRefreshLoadComplete()
    {
        
    }
    
    public void successCallBack(String method, int status, String data)
    {
        JSONObject jb = null;
        
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        // The code must be a numeric string; a non-numeric one throws NumberFormatException.
        int code = Integer.parseInt(mBaseData.code);
        switch (code)
        {
            case 0:
                if (mBaseData.data != null)
                {
                    // The nested data is converted to text and parsed again; for example, data
                    // {"cartGoodsCount":3} gives the listener 3.
                    jb = JSON.parseObject(mBaseData.data.toString());
                }
                if ("getShoppingCart".equals(method) && jb != null)
                {
                    int count = jb.getIntValue("cartGoodsCount");
                    if (listener != null)
                    {
                        listener.onCountChangeListener(count);
                    }
                }
                break;
            
            default:
                // Only this exact description maps to a count of 0; any other nonzero code leaves
                // the listener silent.
                if (mBaseData.desc.equals("亲，您的购物车空空的哦！") && listener != null)
                {
                    listener.onCountChangeListener(0);
                }
                break;
        }
        onRefreshLoadComplete();
    }
}
