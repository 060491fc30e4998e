/*
 * Covers the device-binding guide screens and where each device choice or guide button leads. It
 * also checks how SetWifiActivity fills its network picker from the shadow WifiManager's scan
 * results and hands the chosen network to QrCodeActivity. The networks helper replaces the scan
 * list, so it must run before SetWifiActivity starts for the screen to see those networks.
 */
package com.sollabex.zja.smarthomes.activity.bindguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Spinner;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.BindGuideActivity;
import com.sollabex.zja.smarthomes.activity.QrCodeActivity;
import com.sollabex.zja.smarthomes.activity.ViewerTestBase;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class BindGuidesTest extends ViewerTestBase {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static void networks(String... ssids) {
        android.net.wifi.ScanResult[] results = new android.net.wifi.ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // Only the SSID varies between results. Each BSSID ends in its index, and the
            // security, level and frequency values are the same for all.
            results[i] = ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[WPA2]", -50, 2412);
        }
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    @Test
    public void theGuidesLeadToWifiSetUpOrTheScanner() {
        SelectDeviceActivity select = start(SelectDeviceActivity.class);
        click(select, R.id.tv_minione);
        // Picking mini-one switches the same screen to the phone-network step: the title changes
        // and the device-type list is hidden.
        assertEquals(select.getString(R.string.phone_con_net), text(select.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, select.findViewById(R.id.ll_device_type).getVisibility());
        click(select, R.id.btn_next1);
        Intent setWifi = next();
        assertOpens(SetWifiActivity.class, setWifi);
        // The mini-one path goes to Wi-Fi setup with type activate.
        assertEquals("activate", setWifi.getStringExtra("type"));

        SelectDeviceActivity m230 = start(SelectDeviceActivity.class);
        click(m230, R.id.tv_M230);
        click(m230, R.id.btn_next1);
        // The M230 path shows its own guide first, and that guide's next button starts a screen
        // with type m230.
        assertOpens(M230GuideActivity.class, next());
        click(start(M230GuideActivity.class), R.id.btn_next);
        assertEquals("m230", next().getStringExtra("type"));
        click(start(BindGuideActivity.class), R.id.btn_next);
        Intent scan = next();
        assertOpens(CaptureActivity.class, scan);
        // BindGuideActivity opens the scanner without any type extra.
        assertNull(scan.getStringExtra("type"));

        // The selectwifi type sets the help text to the Wi-Fi choice instructions.
        OperationActivity help = start(OperationActivity.class, "type", "selectwifi");
        assertEquals(help.getString(R.string.choose_wifi_con), text(help.getWindow().getDecorView(), R.id.tv_connect));
    }

    @Test
    public void theWifiListLeavesOutTheDevicesOwnNetworksAndPassesTheChoiceToTheQrCode() {
        networks("Home", "DOG-5A21", "", "Office");
        SetWifiActivity a = start(SetWifiActivity.class, "type", "activate");
        Spinner spinner = a.findViewById(R.id.sp_wifi_name);
        // Of the four scanned names, the picker keeps only Home and Office, in scan order;
        // DOG-5A21 and the empty SSID are dropped.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Home", spinner.getAdapter().getItem(0));
        assertEquals("Office", spinner.getAdapter().getItem(1));
        // Selecting index 1 makes Office the network sent on, together with the AMY phone stored
        // by the base class.
        spinner.setSelection(1);
        type(a, R.id.et_wifi_pwd, "secret88");
        click(a, R.id.btn_next);
        Intent qr = next();
        assertOpens(QrCodeActivity.class, qr);
        assertEquals("activate", qr.getStringExtra("type"));
        assertEquals("Office", qr.getStringExtra("wifiName"));
        assertEquals("secret88", qr.getStringExtra("wifiPwd"));
        assertEquals(AMY, qr.getStringExtra("phone"));
    }

    @Test
    public void withNoNetworkToListTheConnectedOneIsOfferedAndTaken() {
        // Every scanned name is one the picker drops, so the screen falls back to the connected
        // network. It fills the name field and hides the spinner.
        networks("DOG-5A21", "");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi()).setConnectionInfo(info);
        SetWifiActivity a = start(SetWifiActivity.class, "type", "activate");
        assertEquals("Home", text(a.getWindow().getDecorView(), R.id.et_wifi_name));
        assertEquals(View.GONE, a.findViewById(R.id.sp_wifi_name).getVisibility());
        type(a, R.id.et_wifi_pwd, "secret88");
        click(a, R.id.btn_next);
        // With the spinner hidden, the value in the name field is what reaches the QR screen.
        assertEquals("Home", next().getStringExtra("wifiName"));
    }
}
