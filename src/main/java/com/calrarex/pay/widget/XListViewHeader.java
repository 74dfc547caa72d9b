package com.calrarex.pay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrarex.pay.R;

/**
 * The pull-to-refresh header of XListView and XListView2. Its visible height follows the pull;
 * the hint sits at the bottom of the visible part.
 */
class XListViewHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    private FrameLayout container;
    private ProgressBar progressBar;
    private TextView hintView;
    private int contentHeight;
    private int state = -1;

    XListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        contentHeight = getResources().getDimensionPixelSize(R.dimen.papasdk_xlistview_header_height);

        container = new FrameLayout(context);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        container.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight, Gravity.BOTTOM));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setTextColor(getResources().getColor(R.color.papasdk_xlistview_hint_text));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
        content.addView(hintView, hintParams);

        setState(STATE_NORMAL);
    }

    void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            hintView.setText(R.string.papasdk_xlistview_header_hint_ready);
        } else if (state == STATE_REFRESHING) {
            hintView.setText(R.string.papasdk_xlistview_header_hint_loading);
        } else {
            hintView.setText(R.string.papasdk_xlistview_header_hint_normal);
        }
    }

    void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    int getContentHeight() {
        return contentHeight;
    }
}
