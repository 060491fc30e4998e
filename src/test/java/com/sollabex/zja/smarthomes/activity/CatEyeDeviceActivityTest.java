/*
 * Checks that CatEyeDeviceActivity lists only the door-viewer devices from the server's msgs-msgs
 * data and shows each device's unread total from the message preference. A tap on a row stores
 * that device and opens its messages.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatEyeDeviceActivityTest extends AccountTestBase {

    @Test
    public void listsTheDoorViewersWithUnreadCountsAndOpensTheirMessages() {
        TestServer.load("msgs-msgs");
        SpUtil.put(app(), "token", "tok-ann");
        // Counts are keyed by sn plus alarm type. On the first device, 2 for type 7 and 1 for type
        // 25 add up to the 3 shown on its badge. The second device has no counts, so its badge is
        // hidden.
        SpUtil.put(app(), "message", "{\"zt00000000017\":2,\"zt000000000125\":1}");
        CatEyeDeviceActivity activity = start(CatEyeDeviceActivity.class);
        ListView list = activity.findViewById(R.id.lv_device);
        TestServer.waitFor(() -> list.getChildCount() == 2); // the lock "ab…" is no door viewer

        View first = list.getChildAt(0);
        assertEquals("zt0000000001", ((TextView) first.findViewById(R.id.tv_deviceID)).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(R.id.tv_red)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rl_red).getVisibility());

        // The item click saves the tapped device as the current device before the message screen
        // starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(CatEyeMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zt0000000002", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
    }
}
