/*
 * Base of the device-management screen tests. Before each test it loads the family server data,
 * signs in with the admin's token and phone, and stores SN as the current device in preferences,
 * so every screen a subclass opens finds an admin device to work on. Its static helpers read view
 * text, press buttons of the latest dialog, read devices and members back out of the server's JSON
 * state, and check the class and serial of a started screen.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared setup of the device-management tests: server data "devmgmt-family", Ann (admin of zt0000000001) signed in. */
public abstract class DevMgmtTestBase extends AccountTestBase {

    /**
     * SN is the device the signed-in phone administers. ANN and BOB are the phones the tests look
     * up in its member list.
     */
    static final String SN = "zt0000000001";
    static final String ANN = "13800000001", BOB = "13800000002";
    static final String BOB_ICON = "https://m.smarthome.example/files/files-media/avatar.jpg";

    @Before
    public void signInAsAnn() {
        TestServer.load("devmgmt-family");
        signIn("tok-ann", ANN);
        // The stored DeviceList has is_admin "1" and type mini-one, so screens that read the
        // "device" preference treat the signed-in user as admin of SN.
        SpUtil.put(app(), "device", new Gson().fromJson(
                "{\"sn\":\"" + SN + "\",\"dev_alias\":\"Front door\",\"type\":\"mini-one\",\"is_admin\":\"1\"}",
                DeviceData.DeviceList.class));
    }

    /**
     * Only the preferences change, not the server, so a test can switch to a token the server
     * refuses after a screen has already loaded.
     */
    static void signIn(String token, String phone) {
        SpUtil.put(app(), "token", token);
        SpUtil.put(app(), "myPhone", phone);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the confirmation dialog on screen. */
    static void confirm(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
    }

    /** A device of the server's state, by index in the data file. */
    static JSONObject serverDevice(int index) {
        try {
            // The state is parsed anew from serverState on every call, which lets a waitFor poll
            // this for a server-side change.
            return new JSONObject(serverState()).getJSONObject("data").getJSONArray("devices").getJSONObject(index);
        } catch (JSONException e) {
            // A malformed state or a missing index becomes an AssertionError, so callers need no
            // checked exception and the test fails at once.
            throw new AssertionError(e);
        }
    }

    /** A member of the first device on the server, by telephone; null when there is none. */
    static JSONObject serverMember(String phone) {
        JSONArray members = serverDevice(0).optJSONArray("members");
        // A device without a members array ends the loop at once and yields null rather than
        // throwing.
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optJSONObject(i).optString("telephone").equals(phone)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    static void assertStarts(Intent next, Class<?> screen, String sn) {
        // Compares the started component's class name and its "sn" extra. A null intent, meaning
        // nothing was started, fails here with an exception.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("sn"));
    }
}
