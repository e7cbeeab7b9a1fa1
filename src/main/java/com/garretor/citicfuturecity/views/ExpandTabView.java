/*
 * LinearLayout with only the XML constructor, so it is built from a layout or with an
 * AttributeSet; it adds no behaviour.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉筛选栏：惠生活页只声明了这个类型的字段，没有使用（用的是 ExpandTabView2）
 */
public class ExpandTabView extends LinearLayout {

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
