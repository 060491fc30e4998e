/*
 * onMeasure drops the parent's height limit and allows up to the largest size a MeasureSpec can
 * carry, so GridView measures every row; the shift by 2 keeps the size clear of the two mode bits.
 */
package com.sollabex.zja.smarthomes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so that it shows every cell inside a scrolling screen.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
