/*
 * Exercises VertifyCodeActivity in its flows: register, findPassword, changePhone followed by
 * changePhoneAgain, and the exception sign-in. Each test reads the code out of the SMSSDK log,
 * types it in and checks which screen opens next. The open and submit helpers idle the main
 * looper, so posted callbacks and toasts have run before any assertion. The last two tests post
 * ResultEvents straight onto the EventBus. They show that the exception flow finishes only once
 * the device list has arrived, even when user info comes first.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VertifyCodeActivityTest extends AccountTestBase {

    /** The code in the last SMS that the SMSSDK stand-in "sent". */
    private static String sentCode() {
        // An empty SMSSDK log makes the get below throw, so every caller needs a code to have been
        // sent first.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        String text = sms.get(sms.size() - 1).msg;
        // The code is the last four characters of the newest SMSSDK message, so the message has to
        // end with it.
        return text.substring(text.length() - 4);
    }

    private VertifyCodeActivity open(String... extras) {
        VertifyCodeActivity screen = start(VertifyCodeActivity.class, extras);
        // Idling runs the work the screen posted on start, so the code-sent toast and the logged
        // SMS already exist when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void submit(VertifyCodeActivity screen, String code) {
        type(screen, R.id.et_code, code);
        click(screen, R.id.btn_next);
        // Idling lets the code check, and any toast or navigation it posts, finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCodeIsSentAndCheckedThenRegisterGoesOn() {
        VertifyCodeActivity screen = open("type", "register", "phone", "13900000001");
        assertEquals(screen.getString(R.string.code_sended), ShadowToast.getTextOfLatestToast());
        String code = sentCode();
        // Choosing "1111" when the sent code is "0000", and "0000" otherwise, always gives a wrong
        // code, which must be rejected with the code_error toast.
        submit(screen, code.equals("0000") ? "1111" : "0000");
        assertEquals(screen.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        submit(screen, code);
        Intent register = shadowOf(app()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000001", register.getStringExtra("phone"));
    }

    @Test
    public void theCodeCanBeResentAfterTheCountdown() {
        VertifyCodeActivity screen = open("type", "findPassword", "phone", "13800000001");
        Button resend = screen.findViewById(R.id.btn_getCode);
        // Two seconds into the countdown, the resend button is disabled and its text ends with the
        // resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith(screen.getString(R.string.resend)));
        // A hundred seconds is well past the countdown. The button is then enabled again and shows
        // the send-again label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(resend.isEnabled());
        assertEquals(screen.getString(R.string.send_again), resend.getText().toString());
        String first = sentCode();
        // Resending logs a new SMS, so the earlier code must now fail and only the newest logged
        // code passes.
        click(screen, R.id.btn_getCode);
        submit(screen, first);
        assertEquals(screen.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        submit(screen, sentCode());
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedPhoneIsVerifiedTwiceThenSavedAndTheAppRestarts() {
        TestServer.load("account");
        SpUtil.put(app(), "token", "tok-ann");
        VertifyCodeActivity old = open("type", "changePhone", "phone", "13800000001");
        submit(old, sentCode());
        // Verifying the old number saves nothing yet. It goes back to phone entry with type
        // changePhoneAgain so the new number can be checked.
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(VertifyPhoneActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("changePhoneAgain", again.getStringExtra("type"));

        VertifyCodeActivity now = open("type", "changePhoneAgain", "phone", "13900000009");
        submit(now, sentCode());
        // The second check saves the new number on the server and restarts the app at
        // SplashActivity. The fixture user is then found under the new number, and isLogin is
        // cleared so the user signs in again.
        waitForStart(SplashActivity.class);
        assertEquals(app().getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", user("13900000009").optString("nickname"));
        assertFalse(SpUtil.getBoolean(app(), "isLogin", true));
    }

    @Test
    public void anSmsCheckedSignInKeepsTheFirstZtDeviceAndOpensMain() {
        TestServer.load("account");
        // The exception type is an SMS-checked sign-in, with the password passed along as an
        // extra.
        VertifyCodeActivity screen = open("type", "exception", "phone", "13800000003", "password", "123456");
        submit(screen, sentCode());
        waitForStart(MainActivity.class);
        // The device may be saved after MainActivity has started, so the test polls for it.
        TestServer.waitFor(() -> SpUtil.getObject(app(), "device") != null);
        // Of the user's two bound devices, the one saved is the first with a zt serial, while
        // deviceSize counts both.
        assertEquals("zt0000000009", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
        assertEquals(2, SpUtil.getInt(app(), "deviceSize", 0));
        assertTrue(SpUtil.getBoolean(app(), "isLogin", false));
    }

    @Test
    public void userInfoBeforeTheDevicesWaitsForThem() {
        VertifyCodeActivity screen = open("type", "exception", "phone", "13800000003");
        // User info alone must not finish the screen, because the device list is still missing.
        EventBus.getDefault().post(new ResultEvent("{\"code\":0,\"data\":{\"telephone\":\"13800000003\"}}", "https://m.vendor.example/app/user/getinfo"));
        assertFalse(screen.isFinishing());
        EventBus.getDefault().post(new ResultEvent("{\"code\":0,\"data\":[{\"sn\":\"zt0000000009\"}]}", "https://m.vendor.example/app/binding/getbinddev"));
        // When the device list follows, the screen finishes and stores the first device, with no
        // server round trip involved.
        assertTrue(screen.isFinishing());
        assertEquals("zt0000000009", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
    }
}
