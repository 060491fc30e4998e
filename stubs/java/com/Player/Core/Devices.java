// Part of the stand-in for the vendor camera SDK com.Player.* (not served by any registry): the
// simulated devices on the LAN, read from the Java system property "player.devices":
// "id,password,address[,user];id2,password2,address2[,user2];…" (user defaults to "admin").
// It is read on every use, so a change of the setting takes effect at once.
package com.Player.Core;

import java.util.ArrayList;
import java.util.List;

final class Devices {

    static final String SETTING = "player.devices";

    static final class Device {
        final String id, password, address, user;

        Device(String id, String password, String address, String user) {
            this.id = id;
            this.password = password;
            this.address = address;
            this.user = user;
        }
    }

    static List<Device> all() {
        List<Device> devices = new ArrayList<>();
        String setting = System.getProperty(SETTING, "");
        for (String entry : setting.split(";")) {
            String[] f = entry.split(",", -1);
            if (f.length < 3 || f[0].trim().isEmpty()) {
                continue;
            }
            String user = f.length > 3 && !f[3].trim().isEmpty() ? f[3].trim() : "admin";
            devices.add(new Device(f[0].trim(), f[1].trim(), f[2].trim(), user));
        }
        return devices;
    }

    static Device find(String id) {
        for (Device device : all()) {
            if (device.id.equals(id)) {
                return device;
            }
        }
        return null;
    }

    private Devices() {
    }
}
