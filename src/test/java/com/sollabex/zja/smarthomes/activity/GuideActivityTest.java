/*
 * Checks the first-run guide. Its three pages end on a button that starts login and stores isFirst
 * as false, so a later start of the splash screen goes straight to login.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends AccountTestBase {

    @Test
    public void theLastOfThreePagesOpensLoginAndTheGuideIsNotShownAgain() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to position 2, the last of three pages, is where the guide button must become
        // visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_guide).getVisibility());

        click(guide, R.id.btn_guide);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // With a default of true, this passes only if isFirst was stored as false.
        assertFalse(SpUtil.getBoolean(app(), "isFirst", true));
        // The splash screen starting login, not the guide, shows that the stored flag is read.
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
