/*
 * Checks VertifyPhoneActivity's next button under each type extra. For register, it rejects a
 * malformed number at once, asks the test server whether a valid number is taken and moves on only
 * for a free one. For changePhone, it titles the screen for the old number and passes the type on.
 * With no type, it goes straight to the code screen.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VertifyPhoneActivityTest extends AccountTestBase {

    @Test
    public void registerAsksTheServerWhetherTheNumberIsTaken() {
        TestServer.load("account");
        VertifyPhoneActivity phone = start(VertifyPhoneActivity.class, "type", "register");
        type(phone, R.id.et_phone, "12345");
        click(phone, R.id.btn_next);
        // The malformed-number toast is checked right after the click, with no wait.
        assertEquals(phone.getString(R.string.input_true_phone), ShadowToast.getTextOfLatestToast());

        type(phone, R.id.et_phone, "13800000001");
        click(phone, R.id.btn_next);
        // This number already belongs to a user in the account fixture, so the server reply brings
        // the already-registered toast, and the test polls for it.
        TestServer.waitFor(() -> phone.getString(R.string.have_register).equals(ShadowToast.getTextOfLatestToast()));

        type(phone, R.id.et_phone, "13900000001");
        click(phone, R.id.btn_next);
        // A free number leads to VertifyCodeActivity, with both the phone and the register type
        // carried as extras.
        Intent code = waitForStart(VertifyCodeActivity.class);
        assertEquals("13900000001", code.getStringExtra("phone"));
        assertEquals("register", code.getStringExtra("type"));
    }

    @Test
    public void changingThePhoneAsksForTheOldNumberAndGoesOn() {
        VertifyPhoneActivity phone = start(VertifyPhoneActivity.class, "type", "changePhone");
        assertEquals(phone.getString(R.string.vertify_old_phone), ((TextView) phone.findViewById(R.id.tv_title)).getText().toString());
        type(phone, R.id.et_phone, "13800000001");
        click(phone, R.id.btn_next);
        // Here the code screen has already started when the click returns, so no wait is used.
        Intent code = shadowOf(app()).getNextStartedActivity();
        assertEquals(VertifyCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("changePhone", code.getStringExtra("type"));
    }

    @Test
    public void withNoTypeANumberGoesOnToTheCode() {
        // With no type extra, any well-formed number leads straight to the code screen.
        VertifyPhoneActivity phone = start(VertifyPhoneActivity.class);
        type(phone, R.id.et_phone, "13800000001");
        click(phone, R.id.btn_next);
        assertEquals(VertifyCodeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
