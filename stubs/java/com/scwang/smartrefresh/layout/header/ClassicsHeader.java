// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.header.ClassicsHeader (the library
// is not served by any registry). The refresh indicator itself is SwipeRefreshLayout's spinner; this
// header carries the colours the app gives it into that spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The library's header draws an arrow, a title and the last update time; this view draws nothing
 * and is never shown.
 */
public class ClassicsHeader extends View {

    private SmartRefreshLayout layout;
    private int[] primaryColors;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first colour is the spinner's background, a second one its arrow. */
    public ClassicsHeader setPrimaryColors(int... colors) {
        primaryColors = colors;
        applyColors();
        return this;
    }

    /** Called by the layout this header is set on. */
    public void attachTo(SmartRefreshLayout layout) {
        this.layout = layout;
        applyColors();
    }

    private void applyColors() {
        if (layout == null || primaryColors == null || primaryColors.length == 0) {
            return;
        }
        layout.setProgressBackgroundColorSchemeColor(primaryColors[0]);
        if (primaryColors.length > 1) {
            layout.setColorSchemeColors(primaryColors[1]);
        }
    }
}
