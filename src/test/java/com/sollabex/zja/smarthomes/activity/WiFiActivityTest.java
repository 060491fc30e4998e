/*
 * Walks WiFiActivity from a fake Wi-Fi state to QrCodeActivity. One scanned network and a
 * differently named connected network are set on the shadow WifiManager. The screen fills in the
 * connected name, offers the scanned list, takes a picked row and requires a password. It then
 * passes the network, password, type, and the phone from the stored user info as extras.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WiFiActivityTest extends AccountTestBase {

    @Test
    public void aPickedNetworkAndItsPasswordOpenTheQrCode() {
        // The phone sent to the QR screen comes from this stored user-info JSON.
        SpUtil.put(app(), "userInfoData", "{\"code\":0,\"data\":{\"telephone\":\"13800000001\"}}");
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("Office");
        // The connected and scanned names differ, so the test can tell the filled-in name apart
        // from a picked one.
        shadowOf(wifi).setConnectionInfo(office);

        WiFiActivity screen = start(WiFiActivity.class, "type", "connectNet");
        EditText name = screen.findViewById(R.id.et_wifi_name);
        assertEquals("Office", name.getText().toString());
        click(screen, R.id.btn_set);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_wifi).getVisibility());
        ListView list = screen.findViewById(R.id.lv_wifi);
        // The row is built through the adapter, so its text can be checked and the same view
        // passed to performItemClick, which fires the list's item click listener.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Home", ((TextView) row).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("Home", name.getText().toString());

        click(screen, R.id.btn_next);
        // An empty password stops at a toast instead of opening the QR screen.
        assertEquals(screen.getString(R.string.input_wifi_pwd), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_wifi_pwd, "secret88");
        click(screen, R.id.btn_next);
        Intent qr = shadowOf(app()).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Home", qr.getStringExtra("wifiName"));
        assertEquals("secret88", qr.getStringExtra("wifiPwd"));
        assertEquals("13800000001", qr.getStringExtra("phone"));
        assertEquals("connectNet", qr.getStringExtra("type"));
    }
}
