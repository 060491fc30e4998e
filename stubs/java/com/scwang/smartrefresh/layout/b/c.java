// Stand-in for SmartRefreshLayout 1.0.x's refresh listener, under the obfuscated name
// com.scwang.smartrefresh.layout.b.c the app implements: a_(layout) runs when the user pulls down.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void a_(h refreshLayout);
}
