/*
 * Static helpers: rounding an amount to a two-decimal string, hiding the soft keyboard for an
 * Activity's focused view, and reading this package's own version code and name from the
 * PackageManager.
 */
package com.garretor.citicfuturecity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式、键盘与版本号
 */
public class Util {

    /**
     * 金额保留两位小数，如 19.9 → "19.90"；结果可再用 Double.parseDouble 读回
     */
    public static String convert(double value) {
        // Going through String.valueOf keeps the short decimal form of the double: 2.675 becomes
        // "2.675" and rounds HALF_UP to "2.68", whereas new BigDecimal(2.675) holds 2.67499… and
        // would give "2.67".
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String convert(String value) {
        // A null or non-numeric string throws from Double.parseDouble; the caller is not shielded.
        return convert(Double.parseDouble(value));
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyBoard(Context context) {
        // Only an Activity has a current focus, so any other Context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails.
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string when the package lookup fails.
            return "";
        }
    }
}
