/*
 * Shows a short toast with the given text from any context.
 */
package com.garretor.citicfuturecity.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {

    /**
     * 短时间显示，文字为 null 时显示空串
     */
    public static void show(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
