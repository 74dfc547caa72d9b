/*
 * A plain dialog that only applies the given theme.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }
}
