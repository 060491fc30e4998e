/*
 * Checks the firmware screen of a device. It must show the current and newest version, and offer
 * the upgrade button only when they differ. After the confirmation dialog, the upgrade must either
 * reach the server and open the progress dialog screen with the start message, or toast the
 * server's refusal and open nothing.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest extends DevMgmtTestBase {

    /**
     * Both versions arrive from the server after start, so the screen counts as ready once the
     * current-version text is no longer empty.
     */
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
    public void aRefusedUpgradeIsToldAndShowsNoProgress() {
        DeviceControlActivity a = open(SN);
        // Swapping the token after the screen has loaded makes only the upgrade request fail. The
        // server answers with code 102, which is shown through error_code_other.
        signIn("tok-expired", ANN);
        click(a, R.id.btn_commit);
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_code_other, 102), ShadowToast.getTextOfLatestToast());
        // No started activity shows that the progress dialog screen is not opened for a refused
        // upgrade.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anUpToDateDeviceOffersNoUpgrade() {
        // The second device is already at its newest version, so the commit button must be gone.
        DeviceControlActivity a = open("zt0000000002");
        assertEquals("2.0.0", text(a, R.id.tv_newVersion));
        assertEquals(View.GONE, a.findViewById(R.id.btn_commit).getVisibility());
    }
}
