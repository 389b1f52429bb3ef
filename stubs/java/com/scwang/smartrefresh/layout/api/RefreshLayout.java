/** Stand-in for SmartRefreshLayout 1.x's RefreshLayout (not served by any registry): what the listeners get. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore();

    void finishLoadMore(boolean success);

    /** Ends loading and marks that there is nothing more to load (until the next refresh). */
    void finishLoadMoreWithNoMoreData();
}
