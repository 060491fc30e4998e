/*
 * Drives the LAN device search screen from start to finish. A system property lists the devices
 * the search is expected to find, and a click runs the search. The list is checked once its
 * adapter appears. A pull-down on the refresh layout then repeats the search with the property
 * cleared. Finally, the add button of a row kept from the first result is clicked to check the
 * hand-off to the bind screen.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDeviceActivityTest extends ViewerTestBase {

    /**
     * Simulates a downward drag. It sends a down at y=10, then five moves 80 px apart at 10 ms
     * steps, then an up at y=410 at 60 ms. All events share one down time, so the view reads them
     * as a single gesture covering 400 px.
     */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + 80 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 410, 0));
    }

    @Test
    public void searchesTheLanListsWhatItFindsAndAddsADevice() {
        System.setProperty("player.devices", "LAN001,pwd1,192.168.1.50;LAN002,pwd2,192.168.1.51");
        LocalDeviceActivity a = start(LocalDeviceActivity.class);
        click(a, R.id.btn_search);
        ListView list = a.findViewById(R.id.lv_local_device);
        // The adapter is set only after the search answers, so the test polls instead of asserting
        // right after the click.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.ll_search).getVisibility());
        // Builds the row for position 1, the second device listed. The view is kept so its add
        // button can still be clicked after the list has been refreshed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("192.168.1.51  LAN002  1", text(row, R.id.tvInfo));

        // Clearing the property first makes the refresh find nothing, so the no-device view is
        // expected to become visible.
        System.clearProperty("player.devices");
        View refresh = a.findViewById(R.id.refreshLayout);
        // A newly inflated view has zero size until it is measured and laid out, and every touch
        // would then fall outside it. Giving it 480x800 provides real bounds for the drag.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 480, 800);
        pullDown(refresh);
        TestServer.waitFor(() -> a.findViewById(R.id.lay_no_device).getVisibility() == View.VISIBLE);

        row.findViewById(R.id.btn_add).performClick();
        Intent bind = next();
        assertOpens(BindActivity.class, bind);
        assertEquals("LAN002", bind.getStringExtra("result"));
        assertTrue(a.isFinishing());
    }
}
