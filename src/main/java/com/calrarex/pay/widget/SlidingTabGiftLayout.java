/*
 * Tab strip for the gift center, fed by a list of gift tab beans. Each bound tab gets its name
 * and, when the bean has a type, that type's icon for the current selection state on its left.
 * Clicks and scrolls go on to the caller's listener, and a null list means no tabs.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.pa.activity.GiftMainFragment;

import java.util.List;

/**
 * Tab strip of the gift center: each tab shows its type's icon (normal or selected) before its
 * name.
 */
public class SlidingTabGiftLayout extends BaseSlidingTabLayout {

    public interface OnForumSlidingTabListener {
        void onItemClick(int position);

        void onScroll(int position, int offset, int scrollX);
    }

    private List<GiftMainFragment.GiftTabBean> items;
    private OnForumSlidingTabListener listener;

    public SlidingTabGiftLayout(Context context) {
        super(context);
    }

    public SlidingTabGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnForumSlidingTabListener(OnForumSlidingTabListener listener) {
        this.listener = listener;
    }

    /**
     * Shown after notifyDataSetChanged.
     */
    public void setItem(List<GiftMainFragment.GiftTabBean> items) {
        this.items = items;
    }

    @Override
    int getTabCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    void bindTab(TextView tab, int position, boolean selected) {
        GiftMainFragment.GiftTabBean bean = items.get(position);
        tab.setText(bean.getTab_name());
        // Zero is kept when there is no type, and a zero resource clears any icon left over from
        // an earlier bind of the same view.
        int icon = 0;
        if (bean.getType() != null) {
            // Index 1 of the type's resource pair is the selected icon and index 0 is the normal
            // one, so each bind picks the icon for the tab's current state.
            icon = bean.getType().getTabResIds()[selected ? 1 : 0];
        }
        tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        tab.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.papasdk_sliding_tab_icon_padding));
    }

    @Override
    void onTabClick(int position) {
        if (listener != null) {
            // With no listener set, the click is dropped.
            listener.onItemClick(position);
        }
    }

    @Override
    void onTabScroll(int position, int offset, int scrollX) {
        if (listener != null) {
            // Scroll events are dropped in the same way when no listener is set.
            listener.onScroll(position, offset, scrollX);
        }
    }
}
