/*
 * Plain ListView subclass with the two constructors needed for creation in code and from XML; it
 * changes no behaviour.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 装修进展、返利列表所用的 ListView（放在下拉刷新和加载更多容器里）
 */
public class DG_ListView extends ListView {

    public DG_ListView(Context context) {
        super(context);
    }

    public DG_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
