// Stand-in for the vendor camera SDK's com.Player.web.websocket.ClientCore (not served by any
// registry): the login to the video cloud. The cloud servers that can be reached are named in the
// Java system property "player.cloud" ("host1,host2,…"). getCurrentBestServer answers the Handler
// with a ResponseServer: status 200 when the host given to setupHost is among them, else 503
// (no server named, or setupHost not called).
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseServer;

public class ClientCore {

    static final String SETTING = "player.cloud";

    private static ClientCore instance;

    private String host;

    public static synchronized ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore();
        }
        return instance;
    }

    public synchronized void setupHost(Context context, String host, int port, String userId, int connectType,
                                       String customName, String mac, String appToken) {
        this.host = host;
    }

    /** Logs in to the cloud; the answer comes to handler as Message.obj, a ResponseServer. */
    public void getCurrentBestServer(Context context, Handler handler) {
        ResponseServer rsp = new ResponseServer();
        rsp.h = new ResponseServer.Header();
        rsp.h.e = reachable() ? 200 : 503;
        handler.sendMessage(Message.obtain(handler, 0, rsp));
    }

    private synchronized boolean reachable() {
        if (host == null) {
            return false;
        }
        for (String name : System.getProperty(SETTING, "").split(",")) {
            if (name.trim().equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
}
