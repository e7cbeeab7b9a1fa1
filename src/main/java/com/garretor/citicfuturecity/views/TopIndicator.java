/*
 * init inflates one top_indicator_item per label into equal-width slots and selects the first. A
 * tab click first highlights that tab through setTabsDisplay and then calls the listener. Calling
 * setTabsDisplay directly changes only the highlight and does not call the listener, so it can
 * follow a pager without looping back.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面顶部的标签栏：等分显示各标签，选中的标签变色并显示下划线，点击时回调
 */
public class TopIndicator extends LinearLayout {

    public interface OnTopIndicatorListener {
        void onIndicatorSelected(int index);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#FF6600");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    /**
     * One inflated item per label, in label order; setTabsDisplay walks it by index.
     */
    private final List<View> tabs = new ArrayList<View>();
    private OnTopIndicatorListener onTopIndicatorListener;

    public TopIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds from scratch on each call; an empty label array leaves the bar empty.
     */
    public void init(Context context, CharSequence[] labels) {
        removeAllViews();
        tabs.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < labels.length; i++) {
            // Inflated with attachToRoot false and added below with weight params; the item layout
            // has to contain top_indicator_text and top_indicator_line.
            View tab = inflater.inflate(R.layout.top_indicator_item, this, false);
            ((TextView) tab.findViewById(R.id.top_indicator_text)).setText(labels[i]);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlight first, then callback, so the listener already sees the new tab
                    // selected.
                    setTabsDisplay(getContext(), index);
                    if (onTopIndicatorListener != null) {
                        onTopIndicatorListener.onIndicatorSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        setTabsDisplay(context, 0);
    }

    public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
        this.onTopIndicatorListener = listener;
    }

    /** 高亮第 index 个标签 */
    public void setTabsDisplay(Context context, int index) {
        // An index outside the range selects nothing and clears every highlight.
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            boolean selected = i == index;
            ((TextView) tab.findViewById(R.id.top_indicator_text))
                    .setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // INVISIBLE rather than GONE keeps the underline's space, so tab heights do not change
            // with the selection.
            tab.findViewById(R.id.top_indicator_line)
                    .setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            // Also sets the selected state so state-list drawables in the item follow along.
            tab.setSelected(selected);
        }
    }
}
