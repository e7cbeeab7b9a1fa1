/*
 * Thin debug-logging wrapper with a default tag.
 */
package com.garretor.citicfuturecity.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {
    private static final String TAG = "CiticFutureCity";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", which Log.d accepts where it
        // would reject null.
        Log.d(tag, String.valueOf(msg));
    }
}
