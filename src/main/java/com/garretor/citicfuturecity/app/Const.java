/*
 * Holds string keys shared across the app, plus ImageURL read from string resources.
 */
package com.garretor.citicfuturecity.app;

import com.garretor.citicfuturecity.R;

public class Const {
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_CITY_CODE = "city_code";
    public static final String KEY_DECORATION_ID = "decorationId";
    public static final String INTENT_DECORATION = "decoration";
    /**
     * Resolved once when Const is first loaded, so CloudLifeApp.getInstance() must already be
     * available by then.
     */
    public static final String ImageURL = CloudLifeApp.getInstance().getResources().getString(R.string.img_list_base_url);            //图片地址
}
