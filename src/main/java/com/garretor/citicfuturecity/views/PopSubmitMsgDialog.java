/*
 * Inflates pop_submit_msg, hands btnSubmit's click to the caller's listener and wires btnClosed to
 * dismiss. The caller shows the window and reads the text from contentEdit.
 */
package com.garretor.citicfuturecity.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garretor.citicfuturecity.R;

/**
 * 底部弹出的留言框：输入内容，点提交(btnSubmit)交给调用方处理，点关闭收起
 */
public class PopSubmitMsgDialog extends PopupWindow {

    /**
     * Public so the submit listener can read and clear the typed text.
     */
    public EditText contentEdit;

    public PopSubmitMsgDialog(Activity context, View.OnClickListener submitListener) {
        super(context);
        // Inflated with no parent, so the window's width and height come from the setters below,
        // not from the layout root.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_submit_msg, null);
        contentEdit = (EditText) view.findViewById(R.id.contentEdit);
        // Submitting does not dismiss; the listener decides when to close.
        view.findViewById(R.id.btnSubmit).setOnClickListener(submitListener);
        view.findViewById(R.id.btnClosed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without focus the EditText could not receive keyboard input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
