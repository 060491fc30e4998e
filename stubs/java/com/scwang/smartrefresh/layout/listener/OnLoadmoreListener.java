// Stand-in for SmartRefreshLayout 1.0.x's load-more listener,
// com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, which the app implements:
// onLoadmore(layout) runs when the user pulls up at the end of the content.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
