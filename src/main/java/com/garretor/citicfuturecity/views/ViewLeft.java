/*
 * LinearLayout with only a code constructor; it adds no behaviour.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 下拉面板：物业缴费页只声明了这个类型的字段，没有使用
 */
public class ViewLeft extends LinearLayout {

    public ViewLeft(Context context) {
        super(context);
    }
}
