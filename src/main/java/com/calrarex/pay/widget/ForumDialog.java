/*
 * A confirmation dialog built from a fixed layout. The constructor inflates the layout and looks
 * up its four text views once. The setters then change their text, their visibility or their click
 * handling. The buttons do nothing until the caller gives them listeners, and the dialog never
 * dismisses itself on a tap.
 */
package com.calrarex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrarex.pay.R;

/**
 * 确认对话框：标题、可隐藏的内容、取消和确定两个按钮
 */
public class ForumDialog extends Dialog {

    TextView title;
    TextView content;
    TextView negative;
    TextView positive;

    public ForumDialog(Context context) {
        super(context);
        // Must run before setContentView, because the window only accepts feature requests in that
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.papasdk_forum_dialog);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        title = (TextView) findViewById(R.id.forum_dialog_title);
        content = (TextView) findViewById(R.id.forum_dialog_content);
        negative = (TextView) findViewById(R.id.forum_dialog_negative);
        positive = (TextView) findViewById(R.id.forum_dialog_positive);
    }

    /**
     * Overloads the dialog's own title setter rather than replacing it, and returns this so that
     * calls can be chained.
     */
    public ForumDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    public void setPositiveText(String text) {
        positive.setText(text);
    }

    public void setNegativeText(String text) {
        negative.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
