/*
 * Gives every popup the same dismiss behaviour: it takes focus, a touch outside closes it, and it
 * has a transparent background so that the outside touch works and nothing is painted behind the
 * content.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 论坛弹出菜单的基类：可获取焦点，点击外部关闭
 */
public class ForumPopupWindow extends PopupWindow {

    public ForumPopupWindow(Context context) {
        super(context);
        init();
    }

    public ForumPopupWindow(Context context, View parent, int width, int height) {
        super(parent, width, height);
        init();
    }

    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示后去掉弹窗外层的背景和阴影
     */
    public void clearBackground() {
        // Does nothing before the popup is shown, since the window that holds the content only
        // exists while it shows.
        View content = getContentView();
        if (content == null || !isShowing()) {
            return;
        }
        View root = content.getRootView();
        root.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            root.setElevation(0);
        }
    }
}
