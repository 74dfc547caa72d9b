package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * XListView without a load-more footer of its own: the caller adds and removes its own footer
 * views; the next page is asked for when the list is scrolled near its end.
 */
public class XListView2 extends XListView {

    public XListView2(Context context) {
        super(context);
        withFooter = false;
    }

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        withFooter = false;
    }

    public XListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        withFooter = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Adding a view that is already a footer moves it to the end instead of adding it twice.
     */
    @Override
    public void addFooterView(View v) {
        removeFooterView(v);
        super.addFooterView(v);
    }
}
