/*
 * onScrollChanged compares the scroll offset plus visible height with the first child's measured
 * height and stores the result in atBottom, and the listener runs only on a false-to-true change
 * when no load is running. Callers call loadStart when a request begins and loadFinish when it
 * ends.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知加载更多的 ScrollView；loadStart 到 loadFinish 之间不再通知
 */
public class LoadMoreScrollView extends ScrollView {

    public interface OnLoadMoreListener {
        void onScrollBottomListener();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private boolean atBottom;

    public LoadMoreScrollView(Context context) {
        super(context);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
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
        // With no child there is nothing to measure.
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // 只在刚到达底部时通知一次，离开底部后再次到达才会再通知
        boolean bottom = t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // View height 800 and child height 2000 with no padding: the bottom is reached once t is
        // 1200 or more.
        if (bottom && !atBottom && !loading && onLoadMoreListener != null) {
            onLoadMoreListener.onScrollBottomListener();
        }
        // Updated even while loading, so reaching the bottom during a load does not fire again
        // after loadFinish until the user scrolls away and back.
        atBottom = bottom;
    }
}
