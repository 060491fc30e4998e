// Stand-in for SmartRefreshLayout 1.0.x's refresh-layout interface, under the obfuscated name
// com.scwang.smartrefresh.layout.a.h that the app's listeners receive (the library is not served by
// any registry). The state calls are the obfuscated ones the app uses.
package com.scwang.smartrefresh.layout.a;

public interface h {

    /** Ends a refresh. */
    h m();

    /** Ends a load of more. */
    h n();

    /** Whether a refresh is running. */
    boolean o();

    /** Whether a load of more is running. */
    boolean p();
}
