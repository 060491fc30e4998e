/*
 * Checks the change-password screen. Three bad forms must each be rejected with their own toast. A
 * valid change, made while signed in against the account data, must update the stored password on
 * the server, clear the signed-in flag and restart at the splash screen. Every attempt fills the
 * three fields and presses the button through change.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends AccountTestBase {

    /**
     * Fills the old, new and repeated fields in that order and then presses the button, so the
     * latest toast read afterwards belongs to this attempt.
     */
    private void change(ChangePwdActivity screen, String old, String now, String again) {
        type(screen, R.id.et_old_password, old);
        type(screen, R.id.et_new_password, now);
        type(screen, R.id.et_again_new_password, again);
        click(screen, R.id.btn_change_pwd);
    }

    @Test
    public void checksOldNewAndAgain() {
        ChangePwdActivity screen = start(ChangePwdActivity.class);
        // Each attempt fails one check: first a five-character old password, then a five-character
        // new one, then two new passwords that differ only in their last letter.
        change(screen, "12345", "abcdef", "abcdef");
        assertEquals(screen.getString(R.string.old_pwd_error), ShadowToast.getTextOfLatestToast());
        change(screen, "123456", "abcde", "abcde");
        assertEquals(screen.getString(R.string.new_pwd_less), ShadowToast.getTextOfLatestToast());
        change(screen, "123456", "abcdef", "abcdeg");
        assertEquals(screen.getString(R.string.new_pwd_different), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePasswordAndRestartsSignedOut() {
        TestServer.load("account");
        // The token and the isLogin flag make the screen act as signed in, so the test can check
        // that the success path clears isLogin.
        SpUtil.put(app(), "token", "tok-ann");
        SpUtil.put(app(), "isLogin", true);
        change(start(ChangePwdActivity.class), "123456", "abcdef", "abcdef");
        waitForStart(SplashActivity.class);
        assertEquals(app().getString(R.string.change_pwd_success), ShadowToast.getTextOfLatestToast());
        // With a default of true, this passes only if isLogin was stored as false, not merely
        // removed.
        assertFalse(SpUtil.getBoolean(app(), "isLogin", true));
        assertEquals("abcdef", user("13800000001").optString("password"));
    }
}
