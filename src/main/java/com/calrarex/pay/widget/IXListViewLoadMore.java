/*
 * Callback that asks the list's owner to load the next page.
 */
package com.calrarex.pay.widget;

/**
 * Called by XListView / XListView2 when the next page should be loaded.
 */
public interface IXListViewLoadMore {
    void onLoadMore();
}
