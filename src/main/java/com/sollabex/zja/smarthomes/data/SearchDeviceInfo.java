/*
 * Value object built in a single constructor call from one LAN search hit, with fields keeping the
 * SDK's names. Only the device id, the first adapter's IP address and the public channel count can
 * be read back.
 */
package com.sollabex.zja.smarthomes.data;

/** A device found by the LAN search, copied from the SDK's TSearchDev (LocalDeviceActivity). */
public class SearchDeviceInfo {

    private int dwVendorId;
    private String sDevName;
    private String sDevId;
    private String sDevUserName;
    private boolean bIfSetPwd;
    private boolean bIfEnableDhcp;
    private String sAdapterName_1;
    private String sAdapterMac_1;
    private String sIpaddr_1;
    private String sNetmask_1;
    private String sGateway_1;
    public int usChNum;

    /**
     * Arguments come in the same order as the fields. Swapping two string arguments still compiles
     * but puts values into the wrong fields.
     */
    public SearchDeviceInfo(int dwVendorId, String sDevName, String sDevId, String sDevUserName,
                            boolean bIfSetPwd, boolean bIfEnableDhcp, String sAdapterName_1,
                            String sAdapterMac_1, String sIpaddr_1, String sNetmask_1,
                            String sGateway_1, int usChNum) {
        this.dwVendorId = dwVendorId;
        this.sDevName = sDevName;
        this.sDevId = sDevId;
        this.sDevUserName = sDevUserName;
        this.bIfSetPwd = bIfSetPwd;
        this.bIfEnableDhcp = bIfEnableDhcp;
        this.sAdapterName_1 = sAdapterName_1;
        this.sAdapterMac_1 = sAdapterMac_1;
        this.sIpaddr_1 = sIpaddr_1;
        this.sNetmask_1 = sNetmask_1;
        this.sGateway_1 = sGateway_1;
        this.usChNum = usChNum;
    }

    public String getsDevId() {
        return sDevId;
    }

    public String getsIpaddr_1() {
        return sIpaddr_1;
    }
}
