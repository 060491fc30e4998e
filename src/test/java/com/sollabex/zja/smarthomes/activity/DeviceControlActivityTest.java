package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest extends DevMgmtTestBase {

    private DeviceControlActivity open(String sn) {
        DeviceControlActivity a = start(DeviceControlActivity.class, "sn", sn);
        TestServer.waitFor(() -> !text(a, R.id.tv_oldVersion).isEmpty());
        return a;
    }

    @Test
    public void showsBothVersionsAndUpgradesAfterTheDialog() {
        DeviceControlActivity a = open(SN);
        assertEquals("1.0.0", text(a, R.id.tv_oldVersion));
        assertEquals("1.1.0", text(a, R.id.tv_newVersion));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_commit).getVisibility());
        click(a, R.id.btn_commit);
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestServer.waitFor(() -> serverDevice(0).optString("curVersion").equals("1.1.0"));
        assertEquals(a.getString(R.string.device_start_ungrade),
                waitForStart(DialogUtilsActivity.class).getStringExtra("message"));
    }

    @Test
    public void anUpToDateDeviceOffersNoUpgrade() {
        DeviceControlActivity a = open("zt0000000002");
        assertEquals("2.0.0", text(a, R.id.tv_newVersion));
        assertEquals(View.GONE, a.findViewById(R.id.btn_commit).getVisibility());
    }
}
