/*
 * Caches screen size and density in static fields once init is called with a context, and converts
 * between dp and px.
 */
package com.garretor.citicfuturecity.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算；换算在 init 之前也可用
 */
public class LocalDisplay {
    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;
    public static float SCREEN_DENSITY;
    public static int SCREEN_WIDTH_DP;
    public static int SCREEN_HEIGHT_DP;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = dm.widthPixels;
        SCREEN_HEIGHT_PIXELS = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        // For example, 1080 px at density 3.0 gives 360 dp; the cast truncates any fraction.
        SCREEN_WIDTH_DP = (int) (SCREEN_WIDTH_PIXELS / dm.density);
        SCREEN_HEIGHT_DP = (int) (SCREEN_HEIGHT_PIXELS / dm.density);
    }

    public static int dip2px(int dp) {
        // Reads system resources instead of the cached density, which is why this works before
        // init. Adding 0.5 rounds to nearest: 7 dp at density 1.5 gives 10.5 + 0.5, which is 11
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        // For example, 45 px at density 2.0 gives 22.5 + 0.5, which is 23 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
