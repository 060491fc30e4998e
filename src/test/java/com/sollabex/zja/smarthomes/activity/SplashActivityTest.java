/*
 * Checks SplashActivity's routing by starting it again after each change to two stored flags. A
 * first run goes to GuideActivity, a later run without login goes to LoginActivity, and a
 * logged-in run goes to MainActivity.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AccountTestBase {

    /**
     * Starts a fresh splash screen and returns the class name of the activity it launched. Each
     * call takes one started intent off the application's queue.
     */
    private String route() {
        start(SplashActivity.class);
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesTheFirstRunToTheGuideThenByTheLoginState() {
        assertEquals(GuideActivity.class.getName(), route());
        SpUtil.put(app(), "isFirst", false);
        assertEquals(LoginActivity.class.getName(), route());
        SpUtil.put(app(), "isLogin", true);
        assertEquals(MainActivity.class.getName(), route());
    }
}
