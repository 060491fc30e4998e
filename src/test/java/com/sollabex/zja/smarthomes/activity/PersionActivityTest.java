/*
 * Tests the profile screen for a signed-in user, started with a token, the login flag and stored
 * user info while the account fixture is loaded. A helper opens a row's input dialog, types into
 * it and presses OK. The tests check the shown phone and email placeholder, email validation and
 * nickname change, and the icon path from album pick to crop to upload. They also check the rows
 * that open phone and password change, and sign-out.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersionActivityTest extends AccountTestBase {

    private PersionActivity persion;

    @Before
    public void open() {
        mountStorage();
        TestServer.load("account");
        SpUtil.put(app(), "token", "tok-ann");
        SpUtil.put(app(), "isLogin", true);
        // User info is stored as the raw server response. Its empty email makes the screen show
        // the set-email placeholder.
        SpUtil.put(app(), "userInfoData", "{\"code\":0,\"data\":{\"telephone\":\"13800000001\",\"nickname\":\"Ann\",\"email\":\"\",\"icon\":\"\"}}");
        persion = start(PersionActivity.class);
    }

    private String text(int id) {
        return ((TextView) persion.findViewById(id)).getText().toString();
    }

    /**
     * The helper takes the latest dialog, so it must run right after the click that opens it. The
     * OK button is btn_ok inside the dialog's own layout.
     */
    private void edit(int row, String value) {
        click(persion, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(value);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void showsTheUserAndChangesNickAndEmail() {
        assertEquals("13800000001", text(R.id.tv_phone));
        assertEquals(persion.getString(R.string.set_email), text(R.id.tv_email));
        // An invalid address is refused with a toast and the dialog stays open, so it is dismissed
        // before the next edit.
        edit(R.id.tv_email, "not-an-email");
        assertEquals(persion.getString(R.string.input_email), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        edit(R.id.tv_nick, "Annie");
        TestServer.waitFor(() -> "Annie".equals(text(R.id.tv_nick)));
        assertEquals(persion.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // The change is checked both on screen and in the server's user record.
        assertEquals("Annie", user("13800000001").optString("nickname"));
    }

    @Test
    public void anAlbumPictureIsCroppedAndUploaded() {
        click(persion, R.id.iv_icon);
        // Item 1 of the picture-source list is the album. Its pick is started for a result once
        // the main looper idles.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleMain();
        Intent pick = shadowOf(persion).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding back the pick result starts the crop activity. Feeding the crop a 300x300 bitmap
        // under the data extra starts the upload.
        shadowOf(persion).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(persion).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(persion).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The server names the stored icon with a prefix built from the phone, so the test waits
        // for that prefix.
        TestServer.waitFor(() -> user("13800000001").optString("icon").startsWith("icon-13800000001"));
    }

    @Test
    public void rowsOpenPhoneAndPasswordChangeAndSignOutRestarts() {
        click(persion, R.id.tv_phone);
        // In these dialogs the negative button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMain();
        assertEquals("changePhone", shadowOf(app()).getNextStartedActivity().getStringExtra("type"));
        click(persion, R.id.rl_changePwd);
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Signing out restarts at the splash screen, clears the login flag and finishes this
        // screen. The token is dropped on the server later, hence the wait.
        click(persion, R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMain();
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SpUtil.getBoolean(app(), "isLogin", true));
        assertTrue(persion.isFinishing());
        TestServer.waitFor(() -> !serverState().contains("tok-ann"));
    }
}
