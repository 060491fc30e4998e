/*
 * Tests the member page of the device manager, opened for one member of device SN through intent
 * extras, with a stored admin entry parsed from JSON into DeviceUserData.MemberData. The cases
 * check the shown member and the large icon, and the unlock switch. They check removing the member
 * and handing over the admin role after a confirm dialog, both read back from the test server's
 * member records. They also check which controls show for the admin, on the admin's own page and
 * for a signed-in member.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceUserData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberMessageActivityTest extends DevMgmtTestBase {

    /** DeviceManagerActivity stores the admin's entry before it opens this screen. */
    @Before
    public void adminData() {
        // The entry is stored as a parsed object, not a string. isAdmin and lockPermissions are
        // string fields where 1 marks the flag as set, and the empty icon means there is no
        // picture.
        SpUtil.put(app(), "adminData", new Gson().fromJson("{\"isAdmin\":\"1\",\"nickname\":\"Ann\",\"icon\":\"\","
                + "\"telephone\":\"" + ANN + "\",\"lockPermissions\":\"1\"}", DeviceUserData.MemberData.class));
    }

    /**
     * Extras are passed as key-value pairs. lockPermission 0 starts the unlock switch unchecked,
     * and the icon may be empty when a test needs no image load.
     */
    private MemberMessageActivity openBob(String icon) {
        return start(MemberMessageActivity.class, "type", "member", "sn", SN, "memberPhone", BOB,
                "memberNick", "Bob", "memberIcon", icon, "lockPermission", "0");
    }

    @Test
    public void showsTheMemberAndTheIconOpensItLarge() {
        MemberMessageActivity a = openBob(BOB_ICON);
        assertEquals("Bob", text(a, R.id.tv_title));
        assertEquals("Bob", text(a, R.id.tv_memberNick));
        assertEquals(BOB, text(a, R.id.tv_memberPhone));
        ImageView top = a.findViewById(R.id.iv_top);
        // The top image is loaded from the icon URL in the background, so the test waits for a
        // bitmap before tapping.
        TestServer.waitFor(() -> top.getDrawable() instanceof BitmapDrawable);
        click(a, R.id.iv_memberIcon);
        Intent big = shadowOf(app()).getNextStartedActivity();
        assertEquals(BigIconActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(BOB_ICON, big.getStringExtra("imgUrl"));
    }

    @Test
    public void theUnlockSwitchSetsTheMembersPermission() {
        MemberMessageActivity a = openBob("");
        CheckBox unlock = a.findViewById(R.id.cb_unlock);
        assertEquals(false, unlock.isChecked());
        unlock.performClick();
        // Ticking the switch sends the permission change, and the test polls the server record
        // until it reads 1.
        TestServer.waitFor(() -> serverMember(BOB).optString("lockPermissions").equals("1"));
    }

    @Test
    public void removingTheMemberAfterItsDialog() {
        MemberMessageActivity a = openBob("");
        click(a, R.id.btn_delete);
        // The negative button of the confirm dialog goes ahead. The screen finishes only after the
        // server answers, so the test waits for that.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        TestServer.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.have_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(null, serverMember(BOB));
    }

    @Test
    public void handingOverTheAdminRoleAfterItsDialog() {
        MemberMessageActivity a = openBob("");
        click(a, R.id.btn_transfer);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        TestServer.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.transfer_success), ShadowToast.getTextOfLatestToast());
        // After the handover the roles are swapped on the server: the member is now admin and the
        // former admin is not.
        assertEquals("1", serverMember(BOB).optString("isAdmin"));
        assertEquals("0", serverMember(ANN).optString("isAdmin"));
    }

    @Test
    public void onlyTheAdminMayManageMembers() {
        MemberMessageActivity a = openBob("");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_set).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_transfer).getVisibility());
        // the admin's own page
        MemberMessageActivity own = start(MemberMessageActivity.class, "type", "admin", "sn", SN);
        // Type admin with no member extras shows the stored admin entry, and the management rows
        // stay hidden on that page.
        assertEquals("Ann", text(own, R.id.tv_memberNick));
        assertEquals(View.GONE, own.findViewById(R.id.ll_set).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.ll_transfer).getVisibility());
        // a member: neither the member tools here nor the device-control row in the manager
        signIn("tok-bob", BOB);
        MemberMessageActivity other = openBob("");
        assertEquals(View.GONE, other.findViewById(R.id.ll_set).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.ll_transfer).getVisibility());
        DeviceManagerActivity manager = start(DeviceManagerActivity.class, "pwd", "admin");
        TestServer.waitFor(() -> text(manager, R.id.tv_managerNick).equals("Ann"));
        assertEquals(View.GONE, manager.findViewById(R.id.rl_device_control).getVisibility());
    }
}
