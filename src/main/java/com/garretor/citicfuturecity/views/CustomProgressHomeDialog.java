/*
 * Same as CustomProgressDialog but built from the customprogresshomedialog layout; it inherits the
 * focus-change handler, so that layout needs loadingImageView too.
 */
package com.garretor.citicfuturecity.views;

import android.content.Context;
import android.view.Gravity;

import com.garretor.citicfuturecity.R;

/**
 * 首页加载数据时的加载框：只有转动的图标
 */
public class CustomProgressHomeDialog extends CustomProgressDialog {

    public CustomProgressHomeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressHomeDialog createDialog(Context context) {
        // Same style and centring as the parent's createDialog; only the layout differs.
        CustomProgressHomeDialog dialog = new CustomProgressHomeDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogresshomedialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
}
