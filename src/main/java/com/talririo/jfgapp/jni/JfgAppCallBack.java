/*
 * Implements AppCallBack and DataBaseCallBack and relays the calls it receives to one listener set
 * through setCallBack. Most events are wrapped in a Runnable and posted to a private background
 * looper thread. The caller returns at once, and the listener runs on that thread in arrival
 * order. OnQueryVar and OnQuerySavedDatapoint instead answer synchronously on the caller's thread.
 * OnVideoNotifyResolution also stores the video size in JfgAppCmd before relaying it. The single
 * instance is created lazily by getInstance, and events that arrive while no listener is set are
 * dropped.
 */
package com.talririo.jfgapp.jni;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.constants.JfgConstants;
import com.talririo.entity.jniCall.JFGAccount;
import com.talririo.entity.jniCall.JFGDPMsg;
import com.talririo.entity.jniCall.JFGDPMsgCount;
import com.talririo.entity.jniCall.JFGDPMsgRet;
import com.talririo.entity.jniCall.JFGDevice;
import com.talririo.entity.jniCall.JFGDoorBellCaller;
import com.talririo.entity.jniCall.JFGFeedbackInfo;
import com.talririo.entity.jniCall.JFGFriendAccount;
import com.talririo.entity.jniCall.JFGFriendRequest;
import com.talririo.entity.jniCall.JFGHistoryVideo;
import com.talririo.entity.jniCall.JFGHistoryVideoErrorInfo;
import com.talririo.entity.jniCall.JFGMsgHttpResult;
import com.talririo.entity.jniCall.JFGMsgVideoDisconn;
import com.talririo.entity.jniCall.JFGMsgVideoResolution;
import com.talririo.entity.jniCall.JFGMsgVideoRtcp;
import com.talririo.entity.jniCall.JFGResult;
import com.talririo.entity.jniCall.JFGServerCfg;
import com.talririo.entity.jniCall.JFGShareListInfo;
import com.talririo.entity.jniCall.RobotMsg;
import com.talririo.entity.jniCall.RobotoGetDataRsp;
import com.talririo.jfgapp.interfases.AppCallBack;
import com.talririo.jfgapp.interfases.DataBaseCallBack;
import com.talririo.utils.ContextUtils;
import com.talririo.utils.JfgUtils;

import java.util.ArrayList;

/**
 *
 * 设备实现定义接口类
 *
 */
public class JfgAppCallBack implements AppCallBack, DataBaseCallBack
{

    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static JfgAppCallBack instance;
    /**
     * The one listener that events are relayed to; null means events are dropped. Each queued
     * runnable reads this field when it runs.
     */
    private AppCallBack cb;
    private static final String TAG = "JfgAppCallBack";
    /**
     * Posts to the callBackThread looper built in the constructor, so listener calls happen off
     * the calling thread and in posting order.
     */
    private Handler handler;
    /**
     * Read during field initialisation, so ContextUtils must be able to supply a Context before
     * the first getInstance call; if it returns null, the next initialiser fails with a
     * NullPointerException.
     */
    private Context ctx = ContextUtils.getContext();
    /**
     * The package name is captured once and reused for OnQueryVar key 2.
     */
    private String packName = ctx.getPackageName();
    /**
     * Set through setSdkVersion; while it is null or empty, key 5 asks JfgAppCmd instead.
     */
    private String sdkVersion;

    private JfgAppCallBack()
    {
        // A dedicated thread owns the looper; it is started here and nothing in this class ever
        // quits it.
        HandlerThread handlerThread = new HandlerThread("callBackThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback()
        {
            // Posted Runnables bypass this callback and run directly; it only sees plain Messages,
            // and returning true marks them handled without doing anything.
            @Override public boolean handleMessage(Message msg)
            {
                return true;
            }
        });
    }

    public static JfgAppCallBack getInstance()
    {
        // Locking on the class makes concurrent first calls build exactly one instance.
        synchronized (JfgAppCallBack.class)
        {
            if (instance == null)
            {
                instance = new JfgAppCallBack();
            }
        }
        // The field is returned outside the lock; once it is set, nothing reassigns it.
        return instance;
    }

    /**
     * 当sdk有定义的变量发送变化时， APP赋新值回去
     */
    @Override
    public String[] OnQueryVar(int[] keys)
    {
        // The result matches keys by position: keys {2, 0} yield {package name, app version}, and
        // an empty keys array yields an empty result.
        String[] vars = new String[keys.length];
        for (int i = 0; i < vars.length; i++)
        {
            // Each key is resolved independently through getVarByKey, which also logs the pair.
            vars[i] = getVarByKey(keys[i]);
        }

        return vars;
    }

    private String getVarByKey(int key)
    {
        // Unknown keys fall through to default and return this empty string, never null.
        String str = "";
        switch (key)
        {
            case 0:// 软件版本
                str = JfgUtils.getVersion(ctx);
                break;
            case 1:// 系统版本
                str = android.os.Build.VERSION.RELEASE;
                break;
            case 2:// 包名
                str = packName;
                break;
            case 3: // 设备型号
                // Brand and model are joined with a hyphen, so brand X and model Y give "X-Y".
                str = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
                break;
            case 4: // 服务器地址
                // Reports whatever JfgConstants.ADDR holds; JfgAppUdpCmd.setServerAddress splits
                // the same constant as host:port.
                str = JfgConstants.ADDR;
                break;
            case 5: // sdk版本
                // A value pushed through setSdkVersion wins. Otherwise JfgAppCmd is asked on every
                // lookup, because its answer is not stored back into sdkVersion.
                if (TextUtils.isEmpty(sdkVersion))
                {
                    str = JfgAppCmd.getInstance().getSdkVersion();
                }
                else
                {
                    str = sdkVersion;
                }

                break;
            default:;
        }
        Log.v(TAG, "OnQueryVar: " + key + " ,var: " + str);
        return str;
    }

    private void invoke(Runnable runnable)
    {
        // The listener is checked when the event is posted. With none set, the event is discarded
        // rather than held for a later listener.
        if (null != cb)
        {
            // A single looper thread runs these runnables one at a time in arrival order, so
            // listener code has to move any UI work to the main thread itself.
            handler.post(runnable);
        }
    }

    /**
     * Like the other relaying On* methods below, this captures its arguments as finals and hands a
     * runnable to invoke. The caller therefore returns without waiting for the listener.
     */
    @Override public void OnBindDevRsp(final int ret, final String cid)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                // cb is read again here at run time, so if setCallBack swapped listeners after the
                // post, the event reaches the new listener.
                cb.OnBindDevRsp(ret, cid);
            }
        });
    }

    @Override public void OnCheckClientVersion(final int ret, final String url, final int coerceUpgrade)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnCheckClientVersion(ret, url, coerceUpgrade);
            }
        });
    }

    @Override public void OnCheckDevVersionRsp(final boolean hasNew, final String url, final String version, final String tip,
            final String md5)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnCheckDevVersionRsp(hasNew, url, version, tip, md5);
            }
        });
    }

    @Override public void OnCheckFriendAccountRsp(final int ret, final String targetAccount, final String alias, final boolean isFriend)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnCheckFriendAccountRsp(ret, targetAccount, alias, isFriend);
            }
        });
    }

    @Override public void OnDoorBellCall(final JFGDoorBellCaller caller)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnDoorBellCall(caller);
            }
        });
    }

    @Override public void OnForgetPassByEmailRsp(final int ret, final String email)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnForgetPassByEmailRsp(ret, email);
            }
        });
    }

    @Override public void OnForwardData(final byte[] data)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                // The byte array is handed on as received; nothing here copies it, so the listener
                // sees the same array the caller supplied.
                cb.OnForwardData(data);
            }
        });
    }

    @Override public void OnGetAliasByCidRsp(final int ret, final String alias)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetAliasByCidRsp(ret, alias);
            }
        });
    }

    @Override public void OnGetFeedbackRsp(final int ret, final ArrayList<JFGFeedbackInfo> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetFeedbackRsp(ret, list);
            }
        });
    }

    @Override public void OnGetFriendInfoRsp(final int ret, final JFGFriendAccount friendAccount)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetFriendInfoRsp(ret, friendAccount);
            }
        });
    }

    @Override public void OnGetFriendListRsp(final int ret, final ArrayList<JFGFriendAccount> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetFriendListRsp(ret, list);
            }
        });
    }

    @Override public void OnGetFriendRequestListRsp(final int ret, final ArrayList<JFGFriendRequest> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetFriendRequestListRsp(ret, list);
            }
        });
    }

    @Override public void OnGetShareListRsp(final int ret, final ArrayList<JFGShareListInfo> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetShareListRsp(ret, list);
            }
        });
    }

    @Override public void OnGetUnShareListByCidRsp(final int ret, final ArrayList<JFGFriendAccount> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetUnShareListByCidRsp(ret, list);
            }
        });
    }

    @Override public void OnGetVideoShareUrl(final String url)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnGetVideoShareUrl(url);
            }
        });
    }

    @Override public void OnHttpDone(final JFGMsgHttpResult msg)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnHttpDone(msg);
            }
        });
    }

    @Override public void OnLocalMessage(final String ip, final int port, final byte[] data)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnLocalMessage(ip, port, data);
            }
        });
    }

    @Override public void OnLogoutByServer(final int code)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnLogoutByServer(code);
            }
        });
    }

    @Override public void OnMultiShareDevices(final int ret, final String device, final String account)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnMultiShareDevices(ret, device, account);
            }
        });
    }

    @Override public void OnNotifyStorageType(final int type)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnNotifyStorageType(type);
            }
        });
    }

    @Override public void OnOtherClientAnswerCall(final String uuid)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnOtherClientAnswerCall(uuid);
            }
        });
    }

    @Override public ArrayList<JFGDPMsg> OnQuerySavedDatapoint(String s, ArrayList<JFGDPMsg> arrayList)
    {
        // Answered synchronously on the caller's thread and never forwarded to cb; the given list
        // is returned unchanged and s is not used.
        return arrayList;
    }

    @Override public void OnReportJfgDevices(final JFGDevice[] devMap)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnReportJfgDevices(devMap);
            }
        });
    }

    @Override public void OnResult(final JFGResult result)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnResult(result);
            }
        });
    }

    @Override
    public void OnRobotCountDataRsp(final long seq, final String peer, final ArrayList<JFGDPMsgCount> list)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotCountDataRsp(seq, peer, list);
            }
        });
    }

    @Override public void OnRobotDelDataRsp(final long seq, final String peer, final int ret)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotDelDataRsp(seq, peer, ret);
            }
        });
    }

    @Override public void OnRobotGetDataExRsp(final long seq, final String idtity, final ArrayList<JFGDPMsg> dps)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotGetDataExRsp(seq, idtity, dps);
            }
        });
    }

    @Override public void OnRobotGetDataRsp(final RobotoGetDataRsp dataRsp)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotGetDataRsp(dataRsp);
            }
        });
    }

    @Override public void OnRobotGetDataTimeout(final long seq, final String peer)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotGetDataTimeout(seq, peer);
            }
        });
    }

    @Override public void OnRobotMsgAck(final int sn)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotMsgAck(sn);
            }
        });
    }

    @Override public void OnRobotSetDataRsp(final long seq, final String id, final ArrayList<JFGDPMsgRet> dpList)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotSetDataRsp(seq, id, dpList);
            }
        });
    }

    @Override public void OnRobotSyncData(final boolean remote, final String id, final ArrayList<JFGDPMsg> arrayList)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotSyncData(remote, id, arrayList);
            }
        });
    }

    @Override public void OnRobotTransmitMsg(final RobotMsg msg)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnRobotTransmitMsg(msg);
            }
        });
    }

    @Override public void OnSendSMSResult(final int error, final String token)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnSendSMSResult(error, token);
            }
        });
    }

    @Override public void OnServerConfig(final JFGServerCfg jfgServerCfg)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnServerConfig(jfgServerCfg);
            }
        });
    }

    @Override public void OnShareDeviceRsp(final int ret, final String cid, final String account)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnShareDeviceRsp(ret, cid, account);
            }
        });
    }

    @Override public void OnUnBindDevRsp(final int ret, final String cid)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnUnBindDevRsp(ret, cid);
            }
        });
    }

    @Override public void OnUnShareDeviceRsp(final int ret, final String cid, final String account)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnUnShareDeviceRsp(ret, cid, account);
            }
        });
    }

    @Override public void OnUpdateAccount(final JFGAccount jfgAccount)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {

                cb.OnUpdateAccount(jfgAccount);
            }
        });
    }

    @Override public void OnUpdateHistoryErrorCode(final JFGHistoryVideoErrorInfo jfgHistoryVideoErrorInfo)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnUpdateHistoryErrorCode(jfgHistoryVideoErrorInfo);
            }
        });
    }

    @Override public void OnUpdateHistoryVideoList(final JFGHistoryVideo jfgHistoryVideo)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnUpdateHistoryVideoList(jfgHistoryVideo);
            }
        });
    }

    @Override public void OnUpdateNTP(final int unixTimestamp)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnUpdateNTP(unixTimestamp);
            }
        });
    }

    @Override public void OnVideoDisconnect(final JFGMsgVideoDisconn jfgMsgVideoDisconn)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnVideoDisconnect(jfgMsgVideoDisconn);
            }
        });
    }

    @Override public void OnVideoNotifyRTCP(final JFGMsgVideoRtcp jfgMsgVideoRtcp)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnVideoNotifyRTCP(jfgMsgVideoRtcp);
            }
        });
    }

    @Override public void OnVideoNotifyResolution(final JFGMsgVideoResolution jfgMsgVideoResolution)
    {
        // The size is stored on the calling thread before posting, so JfgAppCmd holds it even when
        // no listener is set, and before the listener hears of it. A null message throws a
        // NullPointerException here.
        JfgAppCmd.getInstance().videoHeight = jfgMsgVideoResolution.height;
        JfgAppCmd.getInstance().videoWidth = jfgMsgVideoResolution.width;
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnVideoNotifyResolution(jfgMsgVideoResolution);
            }
        });
    }

    @Override public void OnlineStatus(final boolean online)
    {
        invoke(new Runnable()
        {
            @Override public void run()
            {
                cb.OnlineStatus(online);
            }
        });
    }

    /**
     * Passing null stops delivery of later events and drops those already queued; see invoke.
     */
    public void setCallBack(AppCallBack cb)
    {
        // Events posted after this line reach the new listener; runnables already queued also read
        // the new value when they run.
        this.cb = cb;
        if (null == cb)
        {
            // A null token removes every pending runnable and message on this handler, including
            // those posted for an earlier listener.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setSdkVersion(String sdkVersion)
    {
        // Overrides what OnQueryVar reports for key 5; passing null or an empty string switches
        // back to asking JfgAppCmd.
        this.sdkVersion = sdkVersion;
    }
}
