/*
 * The caller starts it with start(); each tick disables the button and rewrites its text, and
 * onFinish restores the text read from the button at construction and enables it again.
 */
package com.garretor.citicfuturecity.views;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的 60 秒倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原文字并可点
 */
public class MyCountTimer extends CountDownTimer {

    /**
     * 60000 ms in total, one tick per second.
     */
    private static final long MILLIS_IN_FUTURE = 60 * 1000;
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private Button button;
    private CharSequence normalText;
    private int countingColor;
    private int normalColor;

    /**
     * @param countingColor 计时中的文字颜色，0 表示不改
     * @param normalColor   结束后的文字颜色，0 表示不改
     */
    public MyCountTimer(Button button, int countingColor, int normalColor) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.button = button;
        // Read once here, so the text the button had when the timer was built is what comes back
        // at the end.
        this.normalText = button.getText();
        this.countingColor = countingColor;
        this.normalColor = normalColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up so the first tick shows 60 rather than 59: 59500 ms gives (59500 + 999) / 1000
        // = 60, and 400 ms gives 1.
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
        if (countingColor != 0) {
            button.setTextColor(countingColor);
        }
    }

    @Override
    public void onFinish() {
        // 调用方出错时会直接调用 onFinish，此时先停掉计时
        cancel();
        // Runs whether the timer ran out or onFinish was called directly.
        button.setEnabled(true);
        button.setText(normalText);
        if (normalColor != 0) {
            button.setTextColor(normalColor);
        }
    }
}
