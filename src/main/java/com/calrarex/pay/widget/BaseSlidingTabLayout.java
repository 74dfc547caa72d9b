/*
 * Provides the shared tab strip: a HorizontalScrollView holding one horizontal LinearLayout of
 * TextView tabs, which are styled and drawn here and filled by subclasses through getTabCount and
 * bindTab. notifyDataSetChanged must run to create the tabs before scrollToChild can select any.
 * Scroll requests made while a layout is pending are parked in the pending fields and replayed in
 * onLayout, where inLayout stops them from being parked again. Clicks and scrolls go back to
 * subclasses through onTabClick and onTabScroll.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;

/**
 * The tab strip behind SlidingTabForumLayout and SlidingTabGiftLayout: a row of text tabs that
 * scrolls sideways (or shares the width when shouldExpand), with a line under the current tab.
 * scrollToChild(position, offset) selects a tab and scrolls to offset px from the scroll that
 * centres it; onScroll reports the same triple, so (position, offset, scrollX) restores a strip.
 * Scrolls asked for before the tabs are laid out are applied at the next layout.
 */
abstract class BaseSlidingTabLayout extends HorizontalScrollView {
    LinearLayout tabsContainer;
    private boolean shouldExpand;
    /**
     * Selected tab index. notifyDataSetChanged resets it to 0 when it is out of range, and drawing
     * and scroll reports check it against the child count.
     */
    int currentPosition;

    private Paint paint;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int textColor;
    private int textColorSelected;
    private int indicatorColor;
    private int underlineColor;

    /**
     * True only inside onLayout, so replayed scrolls run instead of being parked again.
     */
    private boolean inLayout;
    /**
     * -1 means nothing is pending. Only one of pendingPosition and pendingScrollX is kept, because
     * each request clears the other, so the latest request wins.
     */
    private int pendingPosition = -1;
    private int pendingOffset;
    private int pendingScrollX = -1;

    BaseSlidingTabLayout(Context context) {
        this(context, null);
    }

    BaseSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to at least the strip's width, which the weighted tabs of
        // shouldExpand need in order to share it.
        setFillViewport(true);
        // ViewGroups skip onDraw unless told otherwise; the underline and indicator are drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.papasdk_sliding_tab_indicator_height);
        // One density-independent pixel, never under 1 px: density 2.75 gives 2 and 0.75 gives 1.
        underlineHeight = Math.max(1, (int) getResources().getDisplayMetrics().density);
        tabPadding = getResources().getDimensionPixelSize(R.dimen.papasdk_sliding_tab_padding);
        textColor = getResources().getColor(R.color.papasdk_sliding_tab_text);
        textColorSelected = getResources().getColor(R.color.papasdk_sliding_tab_text_selected);
        indicatorColor = getResources().getColor(R.color.papasdk_sliding_tab_indicator);
        underlineColor = getResources().getColor(R.color.papasdk_sliding_tab_underline);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    abstract int getTabCount();

    /**
     * Sets the text (and icons) of the tab at position.
     */
    abstract void bindTab(TextView tab, int position, boolean selected);

    abstract void onTabClick(int position);

    abstract void onTabScroll(int position, int offset, int scrollX);

    /**
     * true: the tabs share the strip's width; false: each tab is as wide as its text.
     * Applies at the next notifyDataSetChanged.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * Rebuilds the tabs from the items.
     */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so listeners and styles always match the current count.
        // With 3 tabs and currentPosition 4, the selection falls back to 0.
        tabsContainer.removeAllViews();
        int count = getTabCount();
        if (currentPosition >= count) {
            currentPosition = 0;
        }
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.papasdk_sliding_tab_text_size));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip scrolls and restyles before the subclass hears of the click, so
                    // the subclass reads the new currentPosition.
                    scrollToChild(position, 0);
                    onTabClick(position);
                }
            });
            LinearLayout.LayoutParams lp;
            if (shouldExpand) {
                // Zero width with weight 1 splits the strip evenly between the tabs.
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    /**
     * Makes position the current tab and scrolls to offset px from the scroll that centres it.
     */
    public void scrollToChild(int position, int offset) {
        // Out-of-range positions are ignored, including any call made before notifyDataSetChanged
        // has created tabs.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        currentPosition = position;
        updateTabStyles();
        // Tab bounds are stale while a layout is pending, so the request is parked for onLayout
        // and any parked raw scroll is dropped.
        if (deferScroll()) {
            pendingPosition = position;
            pendingOffset = offset;
            pendingScrollX = -1;
            return;
        }
        // A tab at left 300 and width 100 in a 400 px strip centres at 300 + 50 - 200 = 150, and
        // offset 20 scrolls to 170. The scroll view clamps the result to its range.
        scrollTo(centreScrollX(position) + offset, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // A raw x asked for before layout is kept for onLayout and replaces any parked tab
        // position; the super call still runs now.
        if (deferScroll()) {
            pendingScrollX = x;
            pendingPosition = -1;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so the tabs already have their bounds. Each pending field is
        // cleared before its replay so it is used only once.
        if (pendingPosition >= 0) {
            int position = pendingPosition;
            pendingPosition = -1;
            scrollToChild(position, pendingOffset);
        }
        if (pendingScrollX >= 0) {
            int x = pendingScrollX;
            pendingScrollX = -1;
            scrollTo(x, 0);
        }
        inLayout = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The offset is l minus the centre scroll, so scrollToChild(position, offset) gives back
        // l: with centre 150 and l 170 it reports offset 20. Reports are skipped while bounds are
        // stale.
        if (currentPosition < tabsContainer.getChildCount() && !deferScroll()) {
            onTabScroll(currentPosition, l - centreScrollX(currentPosition), l);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the whole scrolled content, and at least the visible width.
        canvas.drawRect(0, height - underlineHeight, Math.max(tabsContainer.getWidth(), getWidth()), height, paint);
        if (currentPosition < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(currentPosition);
            paint.setColor(indicatorColor);
            // Tab bounds are in container coordinates, which the canvas already uses because it is
            // shifted by the scroll.
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }

    private boolean deferScroll() {
        // Defers outside onLayout when a layout is requested or the strip has no width yet.
        return !inLayout && (isLayoutRequested() || getWidth() == 0);
    }

    private int centreScrollX(int position) {
        View tab = tabsContainer.getChildAt(position);
        // Integer halves, so an odd width rounds down by at most one pixel.
        return tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setTextColor(selected ? textColorSelected : textColor);
            // bindTab runs after the colour is set, so subclasses can override it.
            bindTab(tab, i, selected);
        }
        // Redraws so the indicator moves under the new tab.
        invalidate();
    }
}
