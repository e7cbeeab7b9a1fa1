/*
 * Horizontal twin of LoadMoreScrollView: after each scroll it checks whether the right edge of the
 * only child is visible, and calls the listener only on the step from not-at-end to at-end while
 * no load is running and size is above 0. Callers bracket each request with loadStart and
 * loadFinish.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动到最右端时通知加载更多；size 为条目数，没有条目时不通知
 */
public class LoadMoreHorizontalScrollView extends HorizontalScrollView {

    public interface OnLoadMoreListener {
        void onScrollBottomListener();
    }

    /**
     * Public and set by the caller; 0 keeps the listener silent.
     */
    public int size;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * Previous end state, so reaching the end fires once rather than on every scroll event there.
     */
    private boolean atEnd;

    public LoadMoreHorizontalScrollView(Context context) {
        super(context);
    }

    public LoadMoreHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreLintener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void loadStart() {
        loading = true;
    }

    public void loadFinish() {
        loading = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // With no child there is nothing to measure.
        if (child == null) {
            return;
        }
        // Width 360 and child width 1000 with no padding: the end is reached once l is 640 or
        // more.
        boolean end = l + getWidth() >= child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        if (end && !atEnd && !loading && size > 0 && onLoadMoreListener != null) {
            onLoadMoreListener.onScrollBottomListener();
        }
        // Updated even while loading, so an arrival during a load is used up; after loadFinish the
        // user has to scroll away and back to fire again.
        atEnd = end;
    }
}
