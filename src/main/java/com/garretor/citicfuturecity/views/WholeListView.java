/*
 * Replaces the height constraint with a very large AT_MOST spec, so ListView measures every row
 * and takes its full content height inside a scrolling parent.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度撑开显示全部条目
 */
public class WholeListView extends ListView {

    public WholeListView(Context context) {
        super(context);
    }

    public WholeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size has to fit in 30 bits;
        // shifting MAX_VALUE right by 2 is the largest size that fits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
