/*
 * Tests the screen used without an account. A local device is added with its password and kept in
 * preferences, then played, stopped and talked to. A log file is uploaded together with a phone
 * number. The player.devices property lists the LAN device the player is expected to reach, and
 * state changes are polled because they arrive in the background.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoLoginActivityTest extends ViewerTestBase {

    /**
     * Sends one touch event at (5,5) whose down time and event time are equal. It serves for the
     * press, release and cancel on the talk button.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void aLocalDeviceIsKeptAndPlaysStopsAndTalks() {
        System.setProperty("player.devices", "LAN001,pwd1,192.168.1.50");
        // Adding opens the no-login screen and stores the id and password that the later screen
        // reads.
        AddLocalActivity add = start(AddLocalActivity.class, "result", "LAN001");
        type(add, R.id.et_devicePwd, "pwd1");
        click(add, R.id.btn_add);
        assertOpens(NoLoginActivity.class, next());
        assertEquals("LAN001", SpUtil.getString(app(), "deviceId", null));
        assertEquals("pwd1", SpUtil.getString(app(), "devicePwd", null));

        NoLoginActivity a = start(NoLoginActivity.class);
        click(a, R.id.lay_play);
        // The state label is looked up from the decor view, and the playing state is reported
        // asynchronously.
        TestServer.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_state).equals(a.getString(R.string.playing)));
        View talk = a.findViewById(R.id.lay_talk);
        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_talk).getVisibility());
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, a.findViewById(R.id.view_talk).getVisibility());
        // A cancelled press must hide the talk overlay just as a release does.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, a.findViewById(R.id.view_talk).getVisibility());
        click(a, R.id.lay_stop);
        TestServer.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_state).equals(a.getString(R.string.stop)));
    }

    @Test
    public void theLogUploadSendsTodaysLogWithThePhone() throws Exception {
        // External storage is marked as mounted so the log directory under it can be written and
        // read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NoLoginActivity a = start(NoLoginActivity.class);
        // The file is named from the activity's own date string, so the file written here is the
        // one the upload takes as today's.
        File log = new File(Environment.getExternalStorageDirectory(), "SmartHome/log/" + a.getDateString() + ".log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "play failed: 3".getBytes(StandardCharsets.UTF_8));
        click(a, R.id.btn_commit);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(AMY);
        dialog.findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> a.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server state is JSON text checked by substring, so the spacing after each colon must
        // match the way it is written out.
        String state = serverState();
        assertTrue(state.contains("\"telephone\": \"" + AMY + "\""));
        assertTrue(state.contains("\"log\": \"play failed: 3\""));
    }
}
