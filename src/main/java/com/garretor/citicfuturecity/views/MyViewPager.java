/*
 * Plain ViewPager subclass with the code and XML constructors; it changes no behaviour.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页“生活/服务/中信汇”三个标签页的 ViewPager
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
