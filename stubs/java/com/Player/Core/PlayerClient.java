// Stand-in for the vendor camera SDK's com.Player.Core.PlayerClient (not served by any registry):
// the LAN search for devices and the client's teardown. The devices it finds are the simulated ones
// of the system property "player.devices" (see Devices).
package com.Player.Core;

import com.Player.Source.TSearchDev;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {

    private final List<TSearchDev> found = new ArrayList<>();

    /** Searches the LAN for at most the given seconds; returns how many devices answered. */
    public synchronized int StartSearchDev(int seconds) {
        found.clear();
        for (Devices.Device device : Devices.all()) {
            found.add(describe(device));
        }
        return found.size();
    }

    /** The index-th device of the last search, or null past the end. */
    public synchronized TSearchDev SearchDevByIndex(int index) {
        return index >= 0 && index < found.size() ? found.get(index) : null;
    }

    public synchronized void StopSearchDev() {
        found.clear();
    }

    public synchronized void PlayerClient_RTS_DestroyClient() {
        found.clear();
    }

    private static TSearchDev describe(Devices.Device device) {
        TSearchDev dev = new TSearchDev();
        dev.dwVendorId = 0;
        dev.sDevName = device.id;
        dev.sDevId = device.id;
        dev.sDevUserName = device.user;
        dev.bIfSetPwd = !device.password.isEmpty();
        dev.bIfEnableDhcp = true;
        dev.sAdapterName_1 = "eth0";
        dev.sAdapterMac_1 = mac(device.id);
        dev.sIpaddr_1 = device.address;
        dev.sNetmask_1 = "255.255.255.0";
        int lastDot = device.address.lastIndexOf('.');
        dev.sGateway_1 = lastDot > 0 ? device.address.substring(0, lastDot) + ".1" : "";
        dev.usChNum = 1;
        return dev;
    }

    /** A locally administered MAC address made from the device id. */
    private static String mac(String id) {
        int h = id.hashCode();
        return String.format("02:00:%02X:%02X:%02X:%02X", (h >>> 24) & 0xFF, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);
    }
}
