/*
 * Text-only tab strip for forum lists. The base layout asks it for the tab count and for each
 * tab's text, and it passes tab clicks and scrolls on to the listener set by the caller. The item
 * list is kept by reference, so later changes to it show on the next bind.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrarex.pay.pa.dto.ForumBean;

import java.util.List;

/**
 * Tab strip of the forum lists: one text tab per ForumTabBean.
 */
public class SlidingTabForumLayout extends BaseSlidingTabLayout {

    public interface OnForumSlidingTabListener {
        void onItemClick(int position);

        void onScroll(int position, int offset, int scrollX);
    }

    private List<ForumBean.ForumTabBean> items;
    private OnForumSlidingTabListener listener;

    public SlidingTabForumLayout(Context context) {
        super(context);
    }

    public SlidingTabForumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnForumSlidingTabListener(OnForumSlidingTabListener listener) {
        this.listener = listener;
    }

    /**
     * Shown after notifyDataSetChanged.
     */
    public void setItem(List<ForumBean.ForumTabBean> items) {
        this.items = items;
    }

    @Override
    int getTabCount() {
        // The list is null until setItem is called, and in that case the strip has no tabs.
        return items == null ? 0 : items.size();
    }

    @Override
    void bindTab(TextView tab, int position, boolean selected) {
        // The selected flag is not used, so the text does not change with selection.
        tab.setText(items.get(position).getTab_name());
    }

    @Override
    void onTabClick(int position) {
        // With no listener, clicks and scrolls are dropped.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    void onTabScroll(int position, int offset, int scrollX) {
        if (listener != null) {
            listener.onScroll(position, offset, scrollX);
        }
    }
}
