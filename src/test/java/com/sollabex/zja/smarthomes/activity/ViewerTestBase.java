/*
 * Gives the door-viewer tests a shared starting state and small helpers. Before each test it loads
 * the viewer-home fixture, stores the token and phone of the AMY user, and empties the message
 * counts. After each test it clears the player system properties. The helpers set the current
 * device in SharedPreferences, read view text and take started intents.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.common.GlobalData;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.After;
import org.junit.Before;

/**
 * Shared setup of the door-viewer tests: server data "viewer-home" (Amy: admin of zt1000000001,
 * member of zt1000000002 and of the non-viewer ab1000000003; zt1000000004 has no members yet),
 * Amy signed in, the camera SDK stand-in's settings cleared.
 */
public abstract class ViewerTestBase extends AccountTestBase {

    public static final String SN = "zt1000000001";
    /**
     * Phone of the signed-in user; subclasses compare QR contents and intent extras against it.
     */
    public static final String AMY = "13900000001";

    @Before
    public void signInAsAmy() {
        TestServer.load("viewer-home");
        SpUtil.put(app(), "token", "tok-amy");
        SpUtil.put(app(), "myPhone", AMY);
        // The message count map is static on GlobalData, so it is emptied to keep counts from
        // leaking into the next test.
        GlobalData.messageCountMap.clear();
    }

    @After
    public void clearCameraSettings() {
        // System properties are JVM-wide and would carry into later tests if left set.
        System.clearProperty("player.devices");
        System.clearProperty("player.cloud");
    }

    /** Makes sn the current device (SP "device"), as a bind or the device list does. */
    protected static void currentDevice(String sn) {
        // deviceSize 1 matches the single device saved next. That device is a DeviceList parsed
        // from JSON, with admin set and a fixed alias and type.
        SpUtil.put(app(), "deviceSize", 1);
        SpUtil.put(app(), "device", new Gson().fromJson(
                "{\"sn\":\"" + sn + "\",\"dev_alias\":\"Hall door\",\"type\":\"mini-one\",\"is_admin\":\"1\"}",
                DeviceData.DeviceList.class));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the next intent started from the application, or null when none is left.
     */
    protected static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void assertOpens(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
