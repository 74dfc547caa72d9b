/*
 * A loading dialog that a touch outside cannot close. showdialog only calls show when it is not
 * already showing.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;

import com.calrarex.pay.R;

/**
 * 加载中对话框
 */
public class LodingDialog extends Dialog {

    public LodingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.papasdk_loding_dialog);
        setCanceledOnTouchOutside(false);
    }

    public void showdialog() {
        if (!isShowing()) {
            show();
        }
    }
}
