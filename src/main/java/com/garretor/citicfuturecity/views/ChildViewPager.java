/*
 * Overrides dispatchTouchEvent so every touch event first stamps touchTime, then asks the parent
 * to stop intercepting on down and move, and on up compares the finger's travel with the touch
 * slop to decide whether it was a tap. The event is always passed on to ViewPager afterwards, so
 * paging still works and the tap callback runs before ViewPager sees the up.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在可滚动页面里的图片轮播：自己处理横向拖动，记录最后触摸时间，轻点时回调
 */
public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    /** 最后一次触摸的时间，自动翻页据此暂停 */
    public long touchTime;

    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;
    private int touchSlop;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Slop is scaled to screen density, so the tap threshold is the same physical distance on
        // every device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stamped for every event type, including move and up.
        touchTime = System.currentTimeMillis();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Without this a vertical scrolling parent could take the gesture; it also blocks
                // the parent's vertical scroll while the finger starts on the pager.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Strict less-than on both axes: with a slop of 16, a 15px move is a tap and 16px
                // is not.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
