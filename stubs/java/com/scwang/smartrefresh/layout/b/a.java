// Stand-in for SmartRefreshLayout 1.0.x's load-more listener, under the obfuscated name
// com.scwang.smartrefresh.layout.b.a the app implements: a(layout) runs when the user pulls up at
// the end of the content.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.h;

public interface a {
    void a(h refreshLayout);
}
