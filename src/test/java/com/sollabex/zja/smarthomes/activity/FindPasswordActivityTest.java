/*
 * Checks the set-new-password screen, opened with a phone extra against the files-cloud data.
 * Matching passwords must be stored on the server, show the success toast and close the screen.
 * Differing passwords must be rejected with a toast and leave the stored password unchanged.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    private FindPasswordActivity activity;

    @Before
    public void open() {
        TestServer.load("files-cloud");
        // The phone extra tells the screen which account to change; storedPassword reads the first
        // user in the server data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra("phone", "13800000001");
        activity = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    /**
     * The toast is read right after the click, so on a failed check it is the screen's own
     * validation message.
     */
    private String submit(String password, String again) throws Exception {
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_again_new_password)).setText(again);
        activity.findViewById(R.id.btn_find_password).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private String storedPassword() throws Exception {
        return FeedbackActivityTest.serverState().getJSONArray("users").getJSONObject(0).getString("password");
    }

    @Test
    public void theNewPasswordIsTaken() throws Exception {
        submit("654321", "654321");
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("654321", storedPassword());
    }

    @Test
    public void differentPasswordsSendNothing() throws Exception {
        assertEquals(activity.getString(R.string.new_pwd_different), submit("654321", "654322"));
        // Gives any request that was sent by mistake time to arrive and its main-thread callbacks
        // time to run, before the test checks that nothing changed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // "123456" is the password the loaded data starts with, so it proves the server was not
        // changed.
        assertEquals("123456", storedPassword());
    }
}
