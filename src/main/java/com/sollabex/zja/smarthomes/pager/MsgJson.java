package com.sollabex.zja.smarthomes.pager;

import android.view.View;

/** One page of a MsgPagerAdapter: the page's view, built by the subclass. */
public class MsgJson {
    public View pagerView;
}
