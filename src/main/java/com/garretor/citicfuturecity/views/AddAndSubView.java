/*
 * Builds a minus button, a count label and a plus button in code and keeps the count in num. Both
 * buttons go through changeNum, which updates the label and then notifies the listener. The bounds
 * are enforced only in the click handlers, so the num passed to the constructor is shown as given.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 购买数量选择：“-”数量“+”，数量在 1 到上限之间；上限为 maxNum（设置过时），否则为库存 storeNum
 */
public class AddAndSubView extends LinearLayout {

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }

    /** 库存 */
    public int storeNum;
    /** 可购买上限，小于 0 表示未设置 */
    public int maxNum = -1;

    private int num;
    private TextView numText;
    private OnNumChangeListener onNumChangeListener;

    public AddAndSubView(Context context, int num) {
        super(context);
        this.num = num;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 32dp square buttons; the label is 44dp wide and the same height.
        int size = dp(32);

        Button subBtn = new Button(context);
        subBtn.setText("-");
        subBtn.setPadding(0, 0, 0, 0);
        addView(subBtn, new LayoutParams(size, size));

        numText = new TextView(context);
        numText.setGravity(Gravity.CENTER);
        numText.setTextColor(Color.parseColor("#333333"));
        numText.setText(String.valueOf(num));
        addView(numText, new LayoutParams(dp(44), size));

        Button addBtn = new Button(context);
        addBtn.setText("+");
        addBtn.setPadding(0, 0, 0, 0);
        addView(addBtn, new LayoutParams(size, size));

        subBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, so the count never drops below 1 through the buttons.
                if (AddAndSubView.this.num > 1) {
                    changeNum(AddAndSubView.this.num - 1);
                }
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMax is read on each click, so changes to maxNum or storeNum apply at once;
                // with a limit of 0, plus does nothing.
                if (AddAndSubView.this.num < getMax()) {
                    changeNum(AddAndSubView.this.num + 1);
                }
            }
        });
    }

    public int getNum() {
        return num;
    }

    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.onNumChangeListener = listener;
    }

    private int getMax() {
        // maxNum 0 counts as set: maxNum 0, storeNum 5 gives 0; maxNum -1, storeNum 3 gives 3, and
        // at num 3 plus is ignored.
        return maxNum >= 0 ? maxNum : storeNum;
    }

    /**
     * No bounds check here; the listener is called on every accepted click.
     */
    private void changeNum(int newNum) {
        num = newNum;
        numText.setText(String.valueOf(num));
        if (onNumChangeListener != null) {
            onNumChangeListener.onNumChange(this, num);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 32dp at density 1.5 is 48.5, truncated to 48.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
