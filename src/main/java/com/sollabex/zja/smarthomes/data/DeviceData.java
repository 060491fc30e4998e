/*
 * Holds the reply listing the user's bound devices. Each DeviceList is one device, with every
 * value, is_admin included, kept as a string.
 */
package com.sollabex.zja.smarthomes.data;

import java.io.Serializable;
import java.util.ArrayList;

/** Reply of binding/getbinddev: {"code":0,"data":[{"sn","dev_alias","is_admin","type"}]}. */
public class DeviceData {

    private ArrayList<DeviceList> data;

    public ArrayList<DeviceList> getData() {
        return data;
    }

    /**
     * Serializable so one device can be stored and read back whole. CatVideoFragment and
     * PIRMsgFragment read the current device from the SP key "device".
     */
    public static class DeviceList implements Serializable {

        private static final long serialVersionUID = 1L;

        private String sn;
        private String dev_alias;
        private String is_admin;
        private String type;

        public String getSn() {
            return sn;
        }

        public String getDev_alias() {
            return dev_alias;
        }

        /**
         * The alias is the only value with a setter, so it is the only one that can change after
         * parsing.
         */
        public void setDev_alias(String dev_alias) {
            this.dev_alias = dev_alias;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public String getType() {
            return type;
        }
    }
}
