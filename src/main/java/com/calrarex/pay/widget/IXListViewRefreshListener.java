/*
 * Callback that tells the list's owner a pull-to-refresh was released.
 */
package com.calrarex.pay.widget;

/**
 * Called by XListView / XListView2 when the header is pulled down and released.
 */
public interface IXListViewRefreshListener {
    void onRefresh();
}
