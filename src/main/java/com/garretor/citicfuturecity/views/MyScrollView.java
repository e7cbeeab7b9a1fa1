/*
 * Adds a listener that receives the vertical offset after every scroll change, on top of the
 * load-more behaviour it inherits.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在 LoadMoreScrollView 之上再报告滚动位置
 */
public class MyScrollView extends LoadMoreScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the load-more check happens before the scroll listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new vertical scroll offset in pixels.
            onScrollListener.onScroll(t);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        // Only delegates, but it widens the method from protected to public so callers can read
        // the total scrollable height.
        return super.computeVerticalScrollRange();
    }
}
