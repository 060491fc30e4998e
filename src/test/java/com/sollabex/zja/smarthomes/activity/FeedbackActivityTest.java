/*
 * Checks the feedback screen against the files-cloud server data. A commit with a valid phone,
 * serial and text must store one feedback entry on the server, show the success toast and close
 * the screen. An invalid phone must be rejected on the screen with a toast and send nothing. The
 * server state is read back over HTTP by serverState, which FindPasswordActivityTest also uses.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity activity;

    @Before
    public void open() {
        TestServer.load("files-cloud");
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /** The server's state, as its data file would hold it. */
    static JSONObject serverState() throws Exception {
        try (InputStream in = new URL("http://m.smarthome.example/_state").openStream()) {
            // The "\A" delimiter makes the scanner return the whole stream as one token; only its
            // "data" object is returned. The try block closes the stream.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    /**
     * The serial and text are fixed, so only the phone varies between commits.
     */
    private void commit(String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_sn)).setText("zt0000000001");
        ((EditText) activity.findViewById(R.id.et_advice)).setText("The bell is too quiet");
        activity.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void feedbackIsCommitted() throws Exception {
        commit("13800000001");
        // The screen finishes after the server's answer, so this marks the request as done.
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        JSONObject stored = serverState().getJSONArray("feedback").getJSONObject(0);
        assertEquals("13800000001", stored.getString("telephone"));
        assertEquals("zt0000000001", stored.getString("sn"));
        assertEquals("The bell is too quiet", stored.getString("content"));
    }

    @Test
    public void anInvalidPhoneSendsNothing() throws Exception {
        // Five digits is not a valid phone number, so the screen only shows a toast.
        commit("12345");
        assertEquals(activity.getString(R.string.input_true_phone), ShadowToast.getTextOfLatestToast());
        // the valid request that follows is the only one the server gets
        commit("13800000002");
        TestServer.waitFor(() -> activity.isFinishing());
        JSONArray stored = serverState().getJSONArray("feedback");
        // A single entry shows that the rejected commit sent nothing.
        assertEquals(1, stored.length());
        assertEquals("13800000002", stored.getJSONObject(0).getString("telephone"));
    }
}
