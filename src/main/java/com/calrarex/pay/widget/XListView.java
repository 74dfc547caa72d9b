/*
 * A list whose touch handling grows the refresh header as the user pulls down at the top. On
 * release past the header's content height it starts a refresh, and a Scroller then animates the
 * header back through computeScroll. Three flags hold the state: refreshing, loading and noMore.
 * startLoadMore only calls the load-more listener when none of them blocks it, and refreshFooter
 * keeps the footer's look in line with them. Callers end each phase with stopRefresh and
 * stopLoadMore.
 */
package com.calrarex.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calrarex.pay.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The refresh header is added in the constructor, so it is always the only view before the
 * callers' own header views (list position 0). The next page is asked for when the footer is
 * tapped or when the list is scrolled to within preLoadCount rows of its end.
 */
public class XListView extends ListView {
    /**
     * Milliseconds for the header to slide back.
     */
    private static final int SCROLL_DURATION = 300;
    /**
     * The header grows by the pulled distance divided by this.
     */
    private static final float OFFSET_RATIO = 1.8f;

    XListViewHeader header;
    private Footer footer;
    /**
     * XListView2 has no footer of its own (its caller adds its own footer views).
     */
    boolean withFooter = true;

    private Scroller scroller;
    /**
     * -1 means there is no reference point yet, so onTouchEvent takes the next event's position as
     * the start.
     */
    private float lastY = -1;

    private OnScrollListener mScrollListener;
    private IXListViewRefreshListener refreshListener;
    private IXListViewLoadMore loadMoreListener;

    /**
     * Zero asks for the next page only once the end of the list, footer included, is in view.
     */
    private int preLoadCount;
    boolean refreshing;
    private boolean loading;
    private boolean noMore;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        header = new XListViewHeader(context);
        addHeaderView(header, null, false);
        // Installed on super so that the caller's own setOnScrollListener cannot replace it; the
        // caller's listener is forwarded from the inner one.
        super.setOnScrollListener(innerScrollListener);
    }

    /**
     * Rows left below the last visible one when the next page is asked for.
     */
    public void setPreLoadCount(int count) {
        preLoadCount = count;
    }

    public void setPullRefreshEnable(IXListViewRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullLoadEnable(IXListViewLoadMore listener) {
        loadMoreListener = listener;
        // Only one footer is ever made; later calls just swap the listener and refresh the
        // footer's state.
        if (withFooter && footer == null) {
            footer = new Footer(getContext());
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
            addFooterView(footer, null, false);
        }
        refreshFooter();
    }

    /**
     * Shows the header in its refreshing state without calling the refresh listener; callers call
     * onRefresh themselves.
     */
    public void showHeaderLoading() {
        // Stops any slide in progress so it cannot overwrite the height set below.
        scroller.forceFinished(true);
        startRefresh();
        header.setVisibleHeight(header.getContentHeight());
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setState(XListViewHeader.STATE_NORMAL);
            // Slides the header out of sight now that refreshing is false.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            refreshFooter();
        }
    }

    /**
     * The last page is in: no more pages are asked for until showPullLoad or a refresh.
     */
    public void setNoMore() {
        noMore = true;
        refreshFooter();
    }

    /**
     * More pages can be loaded again.
     */
    public void showPullLoad() {
        noMore = false;
        refreshFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            // A move can arrive without a down seen here, so the first event sets the reference
            // and yields a zero delta.
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header only follows the finger at the top of the list, and only while it is
                // already partly shown or being pulled downward. This lets an upward drag shrink
                // it back to zero.
                if (refreshListener != null && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: a 90-pixel pull grows the header by 50.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && header.getVisibleHeight() > 0) {
                    // A refresh only starts when the header is released beyond its content height
                    // and no refresh is running; resetHeaderHeight then rests it at full height.
                    if (refreshListener != null && !refreshing
                            && header.getVisibleHeight() > header.getContentHeight()) {
                        startRefresh();
                        refreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame of the slide sets the header's height from the scroller, and the redraw
            // asks for the next frame until the slide ends.
            header.setVisibleHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    void startRefresh() {
        refreshing = true;
        // A refresh reloads from the start, so any earlier noMore is cleared.
        noMore = false;
        refreshFooter();
        header.setState(XListViewHeader.STATE_REFRESHING);
    }

    private void updateHeaderHeight(float delta) {
        // Fractions of a pixel are dropped on each move.
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        if (!refreshing) {
            if (header.getVisibleHeight() > header.getContentHeight()) {
                header.setState(XListViewHeader.STATE_READY);
            } else {
                header.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned to its top while the header changes height.
        setSelection(0);
    }

    /**
     * Slides the header back: to its full height while refreshing, else out of sight.
     */
    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or under its content height stays as it is rather than
        // being pulled up. Example: with content height 120 and a release at 200, the header
        // slides by -80 to 120; when not refreshing it slides by -200 to 0.
        if (refreshing && height <= header.getContentHeight()) {
            return;
        }
        int finalHeight = refreshing ? header.getContentHeight() : 0;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void startLoadMore() {
        // Allows one page at a time, never after the last page, and never during a refresh.
        if (loadMoreListener == null || loading || noMore || refreshing) {
            return;
        }
        loading = true;
        refreshFooter();
        loadMoreListener.onLoadMore();
    }

    private void refreshFooter() {
        if (footer == null) {
            return;
        }
        // noMore takes priority over loading, so the last-page text shows even if a load is still
        // marked as running.
        if (noMore) {
            footer.setState(Footer.STATE_NO_MORE);
        } else if (loading) {
            footer.setState(Footer.STATE_LOADING);
        } else {
            footer.setState(Footer.STATE_NORMAL);
        }
    }

    private OnScrollListener innerScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: 1 header, 20 rows and 1 footer make 22 items. With preLoadCount 3, items 12
            // to 18 in view give 19, which reaches 22 minus 3 and asks for the next page. The
            // first test stops a list holding only the header and footer from asking.
            if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                    && firstVisibleItem + visibleItemCount >= totalItemCount - preLoadCount) {
                startLoadMore();
            }
            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * The load-more footer: "查看更多" (tap to load), loading, or "没有更多了".
     */
    private static class Footer extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_LOADING = 1;
        static final int STATE_NO_MORE = 2;

        private ProgressBar progressBar;
        private TextView hintView;

        Footer(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.papasdk_xlistview_footer_height));

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            hintView = new TextView(context);
            hintView.setTextColor(getResources().getColor(R.color.papasdk_xlistview_hint_text));
            LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            hintParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
            addView(hintView, hintParams);

            setState(STATE_NORMAL);
        }

        void setState(int state) {
            progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            // Only the normal state takes taps, so tapping during loading or after the last page
            // does nothing.
            setClickable(state == STATE_NORMAL);
            if (state == STATE_LOADING) {
                hintView.setText(R.string.papasdk_xlistview_footer_hint_loading);
            } else if (state == STATE_NO_MORE) {
                hintView.setText(R.string.papasdk_xlistview_footer_hint_no_more);
            } else {
                hintView.setText(R.string.papasdk_xlistview_footer_hint_normal);
            }
        }
    }
}
