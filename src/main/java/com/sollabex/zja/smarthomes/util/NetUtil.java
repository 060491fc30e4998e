/*
 * Reads network state and phone identifiers from the system services.
 */
package com.sollabex.zja.smarthomes.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class NetUtil {

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, and when the active one is mobile data or another
        // type.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** An id for this phone (ANDROID_ID). */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Stays the same until a factory reset; since Android 8 it also differs per app signing
        // key.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // The application context is used for the Wi-Fi service; since Android 6 the reported MAC
        // is a fixed placeholder, not the real address.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }
}
