// Stand-in for SmartRefreshLayout 1.0.x's refresh listener,
// com.scwang.smartrefresh.layout.listener.OnRefreshListener, which the app implements:
// onRefresh(layout) runs when the user pulls down.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
