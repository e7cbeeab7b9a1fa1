/*
 * Shared constants: two selection-mode values, intent extra keys, activity request codes, and two
 * status codes for WebView and JavaScript messages.
 */
package com.garretor.citicfuturecity.utils;

/**
 * Description: 常量类
 *
 */
public class Const {

    public static final int SINGLE_SELECT_MODE = 0;
    public static final int MULTI_SELECT_MODE = 1;
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_URL = "url";
    public static final String SELECT_USER_MODE_NAME = "user_type";
    /**
     * The five request codes are all different (2, 22, 1, 11, 10), so each value stands for
     * exactly one request.
     */
    public static final int PLAN_ADD_REQUESTCODE = 2;//添加计划的请求
    public static final int PLAN_ITEM_CLICK_REQUESTCODE = 22;//点击计划详情的请求
    public static final int SUMARRY_ADD_REQUESTCODE = 1;//添加周末报的请求
    public static final int SUMARRY_ITEM_CLICK_REQUESTCODE = 11;//点击周末报详情的请求
    public static final int SELECT_USER_REQUESTCODE = 10;//选择发送给或抄送给的用户

    /**
     * WebView与JS交互的消息状态,用于判断是否成功
     */
    public static final int ERROR_CALLBACK = 0;
    public static final int SUCCESS_CALLBACK = 1;


}
