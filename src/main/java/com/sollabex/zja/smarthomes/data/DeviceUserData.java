/*
 * Holds a device's member list. isAdmin and lockPermissions are kept as strings, and MemberAdapter
 * shows each member's nickname and icon.
 */
package com.sollabex.zja.smarthomes.data;

import java.io.Serializable;
import java.util.ArrayList;

/** Members of a device: {"code":0,"data":[{"isAdmin","nickname","icon","telephone","lockPermissions"}]}. */
public class DeviceUserData {

    private ArrayList<MemberData> data;

    public ArrayList<MemberData> getData() {
        return data;
    }

    /**
     * Serializable, like DeviceData.DeviceList.
     */
    public static class MemberData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String isAdmin;
        private String nickname;
        private String icon;
        private String telephone;
        private String lockPermissions;

        public String getIsAdmin() {
            return isAdmin;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIcon() {
            return icon;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getLockPermissions() {
            return lockPermissions;
        }
    }
}
