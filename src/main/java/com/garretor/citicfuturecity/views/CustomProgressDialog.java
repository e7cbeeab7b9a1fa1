/*
 * createDialog builds the dialog with the CustomProgressDialog style and the customprogressdialog
 * layout, centred in its window. The spin animation starts in onWindowFocusChanged, and setMessage
 * sets the text line and returns the dialog for chaining.
 */
package com.garretor.citicfuturecity.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;

/**
 * 网络请求时的加载框：转动的图标和一行提示
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        // Gravity is set on the window's attributes after the content view is in place, which
        // centres the dialog on screen.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gaining or losing, and restarts the animation each time; any
        // layout used with this class or a subclass needs loadingImageView.
        ImageView image = (ImageView) findViewById(R.id.loadingImageView);
        image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
    }

    /**
     * Works only after setContentView, since it looks the text view up in the dialog's content.
     */
    public CustomProgressDialog setMessage(String msg) {
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
        return this;
    }
}
