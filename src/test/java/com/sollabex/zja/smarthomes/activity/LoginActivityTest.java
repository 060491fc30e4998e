/*
 * Tests the sign-in screen against the account fixture on the test server, loaded before each
 * test. Input checks run while the user types. A successful sign-in is expected to store the
 * token, phone, user info and login flag, then open the main screen. Sign-in waits for two
 * results, user info and bound devices, which may arrive over the event bus in either order. Error
 * paths cover a wrong password and the account-error dialog leading to the SMS check screen, plus
 * the links and logo taps that open other screens.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

    private LoginActivity login;

    @Before
    public void open() {
        // The fixture is loaded before the activity starts, so the server already answers with
        // this test's accounts.
        TestServer.load("account");
        login = start(LoginActivity.class);
    }

    private void signIn(String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void checksPhoneAndPasswordAsTyped() {
        // A seven-digit phone and a five-character password each fail a rule. Both layouts show
        // their error texts without any click.
        type(login, R.id.et_phone, "1380000");
        type(login, R.id.et_password, "12345");
        assertEquals(login.getString(R.string.input_true_phone), ((TextInputLayout) login.findViewById(R.id.phoneLayout)).getError());
        assertEquals(login.getString(R.string.pwd_less), ((TextInputLayout) login.findViewById(R.id.passwordLayout)).getError());
    }

    @Test
    public void signsInKeepsTokenDevicesAndUserThenOpensMain() {
        signIn("13800000001", "123456");
        waitForStart(MainActivity.class);
        assertFalse(SpUtil.getString(app(), "token", "").isEmpty());
        assertEquals("13800000001", SpUtil.getString(app(), "myPhone", ""));
        assertTrue(SpUtil.getString(app(), "userInfoData", "").contains("Ann"));
        assertTrue(SpUtil.getBoolean(app(), "isLogin", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void userInfoBeforeTheDevicesWaitsForThem() {
        // No sign-in happens in this test, so the phone is set by hand and the loading dialog is
        // shown, as a real sign-in would leave them.
        login.phone = "13800000001";
        login.showLoadingDialog();
        EventBus.getDefault().post(new ResultEvent("{\"code\":0,\"data\":{\"telephone\":\"13800000001\"}}", "https://m.smarthome.example/api/user/getinfo"));
        // With only the user info received, the activity must not have finished yet.
        assertFalse(login.isFinishing());
        EventBus.getDefault().post(new ResultEvent("{\"code\":0,\"data\":[{\"sn\":\"zt0000000009\"}]}", "https://m.smarthome.example/api/binding/getbinddev"));
        // The device result completes the pair. The main screen opens and the first device of the
        // list is stored under the device key.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("zt0000000009", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
    }

    @Test
    public void aWrongPasswordIsTold() {
        signIn("13800000001", "654321");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // loadingDialog is static, so it is read from the class. After a rejected password it must
        // be closed and no screen opened.
        assertFalse(LoginActivity.loadingDialog.isShowing());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void code109AsksForTheSmsCheck() {
        signIn("13800000003", "123456");
        // The dialog appears only after the server answers, so the test waits for it. Its negative
        // button goes on to the check screen, which receives type exception plus the typed phone
        // and password.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.account_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMain();
        Intent check = shadowOf(app()).getNextStartedActivity();
        assertEquals(VertifyCodeActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("exception", check.getStringExtra("type"));
        assertEquals("13800000003", check.getStringExtra("phone"));
        assertEquals("123456", check.getStringExtra("password"));
    }

    @Test
    public void linksOpenVerificationAndFiveLogoTapsTheLocalDevice() {
        click(login, R.id.tv_register);
        assertEquals("register", shadowOf(app()).getNextStartedActivity().getStringExtra("type"));
        click(login, R.id.tv_find_password);
        Intent find = shadowOf(app()).getNextStartedActivity();
        assertEquals(VertifyPhoneActivity.class.getName(), find.getComponent().getClassName());
        assertEquals("findPassword", find.getStringExtra("type"));
        // The logo counts taps; the fifth is expected to open the screen that works without
        // signing in.
        for (int i = 0; i < 5; i++) {
            click(login, R.id.iv_logo);
        }
        assertEquals(NoLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
