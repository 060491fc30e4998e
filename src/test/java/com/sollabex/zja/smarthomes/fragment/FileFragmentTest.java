/*
 * Mounts FileFragment alone in a bare FragmentActivity and checks that clicking the local-files
 * row starts LocalFileActivity.
 */
package com.sollabex.zja.smarthomes.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.LocalFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    @Test
    public void theLocalFilesRowOpensLocalFileActivity() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found from the host
        // on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileFragment()).commitNow();

        host.findViewById(R.id.rl_local_file).performClick();
        // The host's shadow records the started intent instead of launching anything, so the
        // target class can be read from it.
        assertEquals(LocalFileActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
