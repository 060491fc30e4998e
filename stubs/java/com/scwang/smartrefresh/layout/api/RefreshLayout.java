// Stand-in for SmartRefreshLayout 1.0.x's com.scwang.smartrefresh.layout.api.RefreshLayout, the
// refresh-layout interface that the app's listeners receive (the library is not served by any
// registry): the state calls the app uses.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a refresh. */
    RefreshLayout finishRefresh();

    /** Ends a load of more. */
    RefreshLayout finishLoadmore();

    /** Whether a refresh is running. */
    boolean isRefreshing();

    /** Whether a load of more is running. */
    boolean isLoading();
}
