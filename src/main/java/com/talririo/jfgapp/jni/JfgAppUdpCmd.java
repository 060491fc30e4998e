/*
 * Builds local UDP command messages (ping, bind code, language, server address, Wi-Fi settings)
 * from JfgUdpMsg types. Each is sent to a device IP on JfgConstants.UDP_PROT through
 * JfgAppCmd.sendLocalMessage and logged. The class also lists nearby Wi-Fi SSIDs that start with a
 * given prefix, using scan results from JfgNetUtils. A single instance is kept in a static field
 * and bound to the Context passed on the first getInstance call.
 */
package com.talririo.jfgapp.jni;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;

import com.talririo.constants.JfgConstants;
import com.talririo.entity.JfgEnum;
import com.talririo.ex.JfgException;
import com.talririo.udpMsgPack.JfgUdpMsg;
import com.talririo.utils.JfgNetUtils;

import java.util.ArrayList;

public class JfgAppUdpCmd
{

    static JfgAppUdpCmd udp = null;
    Handler handler;

    private Context ctx;
    String TAG = "UDP";

    private JfgAppUdpCmd(Context ctx)
    {
        this.ctx = ctx;
        // new Handler() binds to the constructing thread's Looper, so the first getInstance call
        // must come from a thread that has one, such as the main thread.
        handler = new Handler();
    }

    public static JfgAppUdpCmd getInstance(Context ctx)
    {
        // Later calls ignore their ctx argument and return the first instance.
        if (udp == null) udp = new JfgAppUdpCmd(ctx);
        return udp;
    }

    private void print(String msg)
    {
        Log.i(TAG, "print: " + msg);
    }

    // 发送数据
    private void sendByte(String ip, int port, JfgUdpMsg.UdpHeader msg)
    {
        try
        {
            // The cast narrows the port to 16 bits, so values above 32767 become negative: 40000
            // becomes -25536. Send errors are printed and swallowed, so callers get no failure
            // signal.
            JfgAppCmd.getInstance().sendLocalMessage(ip, (short) port, msg.toBytes());
        }
        catch (JfgException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 验证wifi ssid前缀
     * @param type DeviceSSIDType
     * @param ssid wifi ssid
     * @return 验证通过true
     */
    private boolean verifySSID(JfgEnum.DeviceSSIDType type, String ssid)
    {
        return ssid.startsWith(type.getName());
    }

    /**
     * 验证wifi ssid前缀
     * @param prefix ssid前缀
     * @param ssid wifi ssid
     * @return 验证通过true
     */
    private boolean verifySSID(String prefix, String ssid)
    {
        return ssid.startsWith(prefix);
    }

    public void fping(String ip)
    {
        JfgUdpMsg.FPing p = new JfgUdpMsg.FPing();
        sendByte(ip, JfgConstants.UDP_PROT, p);
        print(p.cmd + " " + ip + ":" + JfgConstants.UDP_PROT);
    }

    public ArrayList<String> getDeviceList()
    {
        ArrayList<ScanResult> list = JfgNetUtils.getInstance(ctx).getScanResult();
        ArrayList<String> ret = new ArrayList<>();
        // A null or empty scan gives an empty list; the typed overload below checks only for null,
        // but an empty scan gives it the same empty result.
        if (list == null || list.size() == 0) return ret;
        for (ScanResult scanResult : list)
        {
            // Double quotes are removed so that an SSID reported inside quotes still has the
            // prefix at its start.
            String ssid = scanResult.SSID.replace("\"", "");
            if (verifySSID("DOG", ssid)) ret.add(ssid);
        }
        return ret;
    }

    public ArrayList<String> getDeviceList(JfgEnum.DeviceSSIDType type)
    {
        ArrayList<ScanResult> list = JfgNetUtils.getInstance(ctx).getScanResult();
        ArrayList<String> ret = new ArrayList<>();
        if (list == null) return ret;
        for (ScanResult scanResult : list)
        {
            String ssid = scanResult.SSID.replace("\"", "");
            if (verifySSID(type, ssid)) ret.add(ssid);
        }
        return ret;
    }

    /**
     * Ping设备信息
     *
     * @param ip
     */
    public void ping(String ip)
    {
        JfgUdpMsg.Ping p = new JfgUdpMsg.Ping();
        sendByte(ip, JfgConstants.UDP_PROT, p);
        print(p.cmd + " " + ip + ":" + JfgConstants.UDP_PROT);
    }

    /**
     * 设置设备绑定CODE
     *
     * @param ip       IP地址
     * @param cid      CID
     * @param account  账号
     * @param bindCode 绑定Code
     */
    public void setBindCode(String ip, String cid, String account, String bindCode)
    {
        JfgUdpMsg.FBindDeviceCode code = new JfgUdpMsg.FBindDeviceCode(cid, account, bindCode);
        print(code.toString());
        sendByte(ip, JfgConstants.UDP_PROT, code);
    }

    /**
     * 设置设备语言
     *
     * @param ip       IP地址
     * @param cid      CID
     * @param language 语言
     */
    public void setLanguage(String ip, String cid, String language)
    {
        JfgUdpMsg.SetLanguage msg = new JfgUdpMsg.SetLanguage(cid, language, 0);
        print(msg.toString());
        sendByte(ip, JfgConstants.UDP_PROT, msg);
    }

    /**
     * 设置服务器地址
     *
     * @param ip      IP地址
     * @param cid     CID
     * @param account 账号
     */
    public void setServerAddress(String ip, String cid, String account)
    {
        String[] serverArr = JfgConstants.ADDR.split(":");
        // ADDR must have the form host:port, so "h:5000" gives host "h" and port 5000. Without a
        // colon, serverArr[1] throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
        // NumberFormatException.
        JfgUdpMsg.SetServer setServer = new JfgUdpMsg.SetServer(cid, account, serverArr[0], Integer.valueOf(serverArr[1]), 80);
        print(setServer.toString());
        sendByte(ip, JfgConstants.UDP_PROT, setServer);
    }

    public void setWifiCfg(String ip, String ssid, String pwd, String requestid, String timeout)
    {
        JfgUdpMsg.DoSetWifi wifi = new JfgUdpMsg.DoSetWifi(ssid, pwd, requestid, timeout);
        print(wifi.toString());
        sendByte(ip, JfgConstants.UDP_PROT, wifi);
    }
}
