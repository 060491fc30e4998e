/*
 * Drives RegisterActivity first with two different passwords and then with matching ones. A
 * mismatch must only show a toast. A match must register the number on the test server, save the
 * phone and open LoginActivity with the number filled in.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTestBase {

    @Test
    public void aPasswordTwiceRegistersAndOpensLoginWithThePhone() {
        TestServer.load("account");
        RegisterActivity register = start(RegisterActivity.class, "phone", "13900000002");
        type(register, R.id.et_password, "abcdef");
        type(register, R.id.et_again_password, "abcdeg");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.new_pwd_different), ShadowToast.getTextOfLatestToast());
        // A null next-started activity shows that the mismatch stopped before any navigation.
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(register, R.id.et_again_password, "abcdef");
        click(register, R.id.btn_register);
        // The register call goes through the test server, so the test waits for LoginActivity to
        // be started before checking the toast and the stored data.
        waitForStart(LoginActivity.class);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", SpUtil.getString(app(), "myPhone", ""));
        // A fresh LoginActivity reads myPhone and fills its phone field with it.
        assertEquals("13900000002", ((android.widget.EditText) start(LoginActivity.class).findViewById(R.id.et_phone)).getText().toString());
        assertEquals("abcdef", user("13900000002").optString("password"));
    }
}
