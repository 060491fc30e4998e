/*
 * Drives BindActivity against the test server. A device id arrives in the result extra, and
 * tapping bind either makes the first user admin and opens the viewer, or, for a later user,
 * leaves a pending request and closes the screen. Results are checked in SpUtil preferences, in
 * toasts and in the server's recorded state.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest extends ViewerTestBase {

    @Test
    public void theFirstUserBecomesAdminAndTheDeviceOpens() {
        // The value passed as result prefills the device id field.
        BindActivity a = start(BindActivity.class, "result", "zt1000000004");
        assertEquals("zt1000000004", text(a.getWindow().getDecorView(), R.id.et_device_id));
        click(a, R.id.btn_bind);
        waitForStart(CatEyeActivity.class);
        assertEquals("zt1000000004", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
        assertEquals(4, SpUtil.getInt(app(), "deviceSize", 0));
        assertTrue(serverState().contains("{\"telephone\": \"13900000001\", \"isAdmin\": \"1\", \"alias\": \"New viewer\""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLaterUserWaitsForTheAdminAndAnEmptyIdIsAskedFor() {
        // With this token the server records the bind as pending rather than as admin, as the last
        // assertion shows.
        SpUtil.put(app(), "token", "tok-ben");
        BindActivity a = start(BindActivity.class);
        // Binding with the id field empty only shows the input_ID toast.
        click(a, R.id.btn_bind);
        assertEquals(a.getString(R.string.input_ID), ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_device_id, SN);
        click(a, R.id.btn_bind);
        TestServer.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.wait_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(serverState().contains("\"pending\": [\"13900000002\"]"));
    }
}
