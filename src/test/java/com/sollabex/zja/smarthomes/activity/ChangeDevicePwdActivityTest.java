/*
 * Tests changing a device's door-viewer password or lock password. choose starts
 * ChooseChangePwdActivity with the device sn and current password, clicks a row, and starts the
 * ChangeDevicePwdActivity that the chooser launched. commit fills the old and new password fields
 * and submits them. Success is checked in the toast, in the SpUtil entry doorPwd plus sn, and in
 * the server's device record. Failures must leave the screen open with nothing stored.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class ChangeDevicePwdActivityTest extends DevMgmtTestBase {

    /** Chooses a row of ChooseChangePwdActivity (opened as the settings screen opens it) and opens what it starts. */
    private ChangeDevicePwdActivity choose(int row) {
        ChooseChangePwdActivity choose = start(ChooseChangePwdActivity.class, "sn", SN, "pwd", "admin");
        click(choose, row);
        // Starting the recorded Intent gives the screen the extras the chooser set for that row.
        return start(ChangeDevicePwdActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    private static void commit(ChangeDevicePwdActivity a, String oldPwd, String newPwd) {
        type(a, R.id.et_old_pwd, oldPwd);
        type(a, R.id.et_new_pwd, newPwd);
        click(a, R.id.btn_commit);
    }

    @Test
    public void changesTheDoorViewerPassword() {
        ChangeDevicePwdActivity a = choose(R.id.rl_change_doorPwd);
        assertEquals(a.getString(R.string.door_pwd), text(a, R.id.tv_title));
        // The door password passed to the chooser prefills the old password field.
        assertEquals("admin", text(a, R.id.et_old_pwd));
        commit(a, "admin", "door2024");
        TestServer.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("door2024", SpUtil.getString(app(), "doorPwd" + SN, null));
        assertEquals("door2024", serverDevice(0).optString("doorPwd"));
    }

    @Test
    public void aWrongOldDoorPasswordChangesNothing() {
        ChangeDevicePwdActivity a = choose(R.id.rl_change_doorPwd);
        commit(a, "wrong", "door2024");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error 103 is shown through the generic error string, and neither the stored
        // password nor the screen changes.
        assertEquals(a.getString(R.string.error_code_other, 103), ShadowToast.getTextOfLatestToast());
        assertNull(SpUtil.getString(app(), "doorPwd" + SN, null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void changesTheLockPassword() {
        ChangeDevicePwdActivity a = choose(R.id.rl_change_lockPwd);
        assertEquals(a.getString(R.string.lock_pwd), text(a, R.id.tv_title));
        commit(a, "11112222", "33334444");
        // The lock change is confirmed by the server's device record alone.
        TestServer.waitFor(() -> serverDevice(0).optString("lockPwd").equals("33334444"));
    }

    @Test
    public void passwordLengthRules() {
        ChangeDevicePwdActivity door = choose(R.id.rl_change_doorPwd);
        // A door password needs at least 8 characters, so 7 is refused; an empty old password gets
        // its own toast.
        commit(door, "admin", "1234567");
        assertEquals(door.getString(R.string.pwd_less8), ShadowToast.getTextOfLatestToast());
        assertFalse(door.isFinishing());
        commit(door, "", "door2024");
        assertEquals(door.getString(R.string.input_door_pwd), ShadowToast.getTextOfLatestToast());
        ChangeDevicePwdActivity lock = choose(R.id.rl_change_lockPwd);
        // A lock password must be exactly 8 characters: 7 in the old field or 9 in the new field
        // both give lock_pwd8. The toast is reset on each pass so that a stale toast cannot pass
        // the check.
        for (String[] c : new String[][] {{"1111222", "33334444"}, {"11112222", "333344445"}}) {
            ShadowToast.reset();
            commit(lock, c[0], c[1]);
            assertEquals(lock.getString(R.string.lock_pwd8), ShadowToast.getTextOfLatestToast());
            assertFalse(lock.isFinishing());
        }
    }
}
