/*
 * Checks that SpUtil returns what was put for strings, ints, booleans and a Gson-built
 * DeviceData.DeviceList. It also checks the defaults given for missing keys. Most values are read
 * twice in a row, so a second read must give the same value as the first.
 */
package com.sollabex.zja.smarthomes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.data.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyKindOfValueComesBackThroughEveryReadForm() {
        SpUtil.put(context, "token", "t1");
        SpUtil.put(context, "message", "{}");
        SpUtil.put(context, "deviceSize", 2);
        SpUtil.put(context, "isLogin", true);
        SpUtil.put(context, "alarmVoice", false);
        // The object goes through the same put as plain values and comes back from getObject as
        // Object, hence the casts below.
        SpUtil.put(context, "device",
                new Gson().fromJson("{\"sn\":\"zt001\"}", DeviceData.DeviceList.class));

        assertEquals("t1", SpUtil.getString(context, "token", ""));
        assertEquals("t1", SpUtil.getString(context, "token", ""));
        // A null default still yields the stored string.
        assertEquals("{}", SpUtil.getString(context, "message", null));
        assertEquals(2, SpUtil.getInt(context, "deviceSize", 0));
        assertEquals(2, SpUtil.getInt(context, "deviceSize", 0));
        assertTrue(SpUtil.getBoolean(context, "isLogin", false));
        assertTrue(SpUtil.getBoolean(context, "isLogin", false));
        // The default here is true, so false shows the stored value was read rather than the
        // default.
        assertEquals(false, SpUtil.getBoolean(context, "alarmVoice", true));
        assertEquals("zt001", ((DeviceData.DeviceList) SpUtil.getObject(context, "device")).getSn());
        assertEquals("zt001", ((DeviceData.DeviceList) SpUtil.getObject(context, "device")).getSn());

        // Missing keys give the caller's default, or null for an object.
        assertNull(SpUtil.getString(context, "deviceData", null));
        assertEquals(0, SpUtil.getInt(context, "none", 0));
        assertNull(SpUtil.getObject(context, "adminData"));
    }
}
