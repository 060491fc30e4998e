/*
 * Holds a device state reply. Both state and power are strings, so callers compare or convert them
 * themselves.
 */
package com.sollabex.zja.smarthomes.data;

/** Device state reply: {"code":0,"data":{"state":"online","power"}}. */
public class DeviceOnlineData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String state;
        private String power;

        public String getState() {
            return state;
        }

        public String getPower() {
            return power;
        }
    }
}
