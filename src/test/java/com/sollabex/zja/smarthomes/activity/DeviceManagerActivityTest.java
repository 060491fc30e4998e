/*
 * Checks the device management screen as an admin sees it. The screen shows the current device's
 * alias, serial, type icon and admin, lists members in a grid, and starts the member, settings,
 * share and device-password screens with the serial. Tapping the alias renames the device.
 * Unbinding after its dialog leaves the device, stores the remaining one and closes the screen,
 * while a refused unbind only shows a toast. Every test opens the screen through open.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest extends DevMgmtTestBase {

    private DeviceManagerActivity open() {
        // The "pwd" extra of "admin" is passed on to the device-password screen, as the first test
        // checks. The grid is ready once it holds the two entries the family data yields.
        DeviceManagerActivity a = start(DeviceManagerActivity.class, "pwd", "admin");
        final GridView grid = a.findViewById(R.id.gv_device_memeber);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return a;
    }

    /**
     * Each call consumes one recorded start, so the checks below must follow their clicks in the
     * same order.
     */
    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void showsTheDeviceTheAdminAndTheMembersAndOpensTheirScreens() {
        DeviceManagerActivity a = open();
        assertEquals("Front door", text(a, R.id.tv_deviceNick));
        assertEquals(SN, text(a, R.id.tv_deviceID));
        // The icon must be created from type_mini_one because the stored device's type is
        // mini-one.
        assertEquals(R.drawable.type_mini_one,
                shadowOf(((ImageView) a.findViewById(R.id.iv_deviceIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Ann", text(a, R.id.tv_managerNick));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_device_control).getVisibility());

        GridView grid = a.findViewById(R.id.gv_device_memeber);
        // Position 0 is the member BOB. Its extras carry the phone, nickname, icon and a
        // lockPermission of "0".
        grid.performItemClick(null, 0, 0);
        Intent member = next();
        assertStarts(member, MemberMessageActivity.class, SN);
        assertEquals("member", member.getStringExtra("type"));
        assertEquals(BOB, member.getStringExtra("memberPhone"));
        assertEquals("Bob", member.getStringExtra("memberNick"));
        assertEquals(BOB_ICON, member.getStringExtra("memberIcon"));
        assertEquals("0", member.getStringExtra("lockPermission"));
        // The admin's own icon opens the same member screen, this time with type "admin".
        click(a, R.id.iv_managerIcon);
        assertEquals("admin", next().getStringExtra("type"));
        click(a, R.id.rl_device_control);
        assertStarts(next(), DeviceSettingActivity.class, SN);
        click(a, R.id.rl_share);
        assertStarts(next(), ShareActivity.class, SN);
        click(a, R.id.btn_change_devicePwd);
        Intent pwd = next();
        assertStarts(pwd, ChooseChangePwdActivity.class, SN);
        assertEquals("admin", pwd.getStringExtra("pwd"));
    }

    @Test
    public void tappingTheAliasRenamesTheDevice() {
        DeviceManagerActivity a = open();
        click(a, R.id.tv_deviceNick);
        // The rename dialog is a custom view with an input field and its own OK button, not the
        // standard dialog buttons.
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("Hall");
        dialog.findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> text(a, R.id.tv_deviceNick).equals("Hall"));
        assertEquals("Hall", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getDev_alias());
        // The new alias must appear on screen, in the stored device and as the admin's alias in
        // the server's member list.
        assertEquals("Hall", serverMember(ANN).optString("alias"));
    }

    @Test
    public void unbindingAfterItsDialogStoresTheRemainingDeviceAndCloses() {
        DeviceManagerActivity a = open();
        click(a, R.id.btn_unBind);
        // In this dialog the unbind is confirmed with the negative button.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        TestServer.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
        // After the unbind, SN has no members left, the second device becomes current, and
        // deviceSize drops to 1.
        assertEquals(0, serverDevice(0).optJSONArray("members").length());
        assertEquals("zt0000000002", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
        assertEquals(1, SpUtil.getInt(app(), "deviceSize", 0));
    }

    @Test
    public void aRefusedUnbindIsToldAndTheScreenStays() {
        DeviceManagerActivity a = open();
        // Only the token changes, so the screen loaded normally and just the unbind request is
        // refused, with code 102.
        signIn("tok-expired", ANN);
        click(a, R.id.btn_unBind);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_code_other, 102), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
