/*
 * Both touch entry points return false while scroll is false, so swipes are neither intercepted
 * nor handled; because && stops early, the super calls run only when scroll is true.
 */
package com.sollabex.zja.smarthomes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A LazyViewPager that the user can swipe only after setScroll(true); setCurrentItem always works.
 */
public class NoScrollViewPager extends LazyViewPager {

    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean scroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
