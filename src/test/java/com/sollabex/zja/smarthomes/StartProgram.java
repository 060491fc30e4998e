/*
 * Resolves the launcher activity from the package manager and starts it through the full setup
 * lifecycle, then starts whichever activity that launcher opened. Each start prints the screen's
 * simple name.
 */
package com.sollabex.zja.smarthomes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host part of start.sh: starts the manifest's launcher activity and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Up: " + type.getSimpleName());
        return activity;
    }

    @Test
    public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // If the launcher starts nothing, this intent is null and start throws, so the test also
        // requires a second screen.
        start(shadowOf(launcher).getNextStartedActivity());
    }
}
