/*
 * setValue rebuilds one tab per text and pairs it by index with a panel. A tab click either closes
 * the open panel or calls open, which first closes any popup, moves the chosen panel into a new
 * FrameLayout inside a new PopupWindow and shows it under the bar. openIndex tracks the open tab
 * and is reset by each popup's dismiss listener. Hosts should send the back key to onPressBack and
 * go by its return value.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择栏：每个标签对应一个面板，点标签在栏下方展开面板，再点或按返回收起
 */
public class ExpandTabView2 extends LinearLayout {

    /**
     * tabs and panels are parallel lists: index i in one matches index i in the other.
     */
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<View> panels = new ArrayList<View>();
    private PopupWindow popupWindow;
    /**
     * -1 means no panel is open.
     */
    private int openIndex = -1;

    public ExpandTabView2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** texts 为各标签文字，views 为对应的面板 */
    public void setValue(ArrayList<String> texts, ArrayList<View> views) {
        // Everything is cleared first, so calling setValue again replaces the old tabs rather than
        // adding to them.
        removeAllViews();
        tabs.clear();
        panels.clear();
        // 10dp padding, rounded to the nearest pixel.
        int pad = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        // Driven by texts; views with fewer items than texts throws IndexOutOfBoundsException, and
        // extra views are ignored.
        for (int i = 0; i < texts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setTextSize(15);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the open tab again toggles its panel closed.
                    if (openIndex == index) {
                        onPressBack();
                    } else {
                        open(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            panels.add(views.get(i));
        }
    }

    public void setTitle(String title, int position) {
        // Out-of-range positions are ignored silently.
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).setText(title);
        }
    }

    public String getTitle(int position) {
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position).getText().toString();
        }
        return "";
    }

    /** 收起展开的面板；有面板被收起时返回 true */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private void open(int index) {
        // The old popup is closed first, and openIndex is assigned only afterwards, because the
        // old popup's dismiss listener sets it to -1.
        onPressBack();
        View panel = panels.get(index);
        // A view can have only one parent, and the panel may still sit in the previous popup's
        // FrameLayout, so it is detached before reuse.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        FrameLayout content = new FrameLayout(getContext());
        content.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focusable so the popup receives the back key and outside touches.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background together with outside-touchable lets a touch outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                openIndex = -1;
            }
        });
        openIndex = index;
        // Anchored to the bar itself, so the panel opens directly below the tabs.
        popupWindow.showAsDropDown(this);
    }
}
