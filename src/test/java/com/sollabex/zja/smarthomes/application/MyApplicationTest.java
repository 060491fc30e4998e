/*
 * Checks MyApplication's activity stack: finishActivity finishes only the most recently added
 * activity, and finishAllActivities then finishes the ones left.
 */
package com.sollabex.zja.smarthomes.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void finishActivityClosesTheLastAddedAndFinishAllClosesTheRest() {
        MyApplication app = MyApplication.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        app.addActivity(first);
        app.addActivity(second);

        // first was added before second, so second is the last added and the only one finished by
        // this call.
        app.finishActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        app.finishAllActivities();
        assertTrue(first.isFinishing());
    }
}
