/*
 * Checks the screen for a bind message passed as JSON in the "message" extra. Each type sets its
 * own title, text above the device and buttons. Agreeing to a scan request or an invitation binds
 * on the server and closes the screen. An activation hands over to the device-password choice, and
 * refusing only closes. Before each test the msgs-invite data is loaded and the token set, and
 * member counts are read back from the server state.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest extends AccountTestBase {

    @Before
    public void signIn() {
        TestServer.load("msgs-invite");
        SpUtil.put(app(), "token", "tok-ann");
    }

    /** A bind message's content, as BindMsgFragment hands it on. */
    private InvitationActivity open(String type, String sn, String from) {
        return start(InvitationActivity.class, "message", "{\"type\":\"" + type + "\",\"time\":\"2024-05-01 10:00:00\","
                + "\"sn\":\"" + sn + "\",\"nickname\":\"Bob\",\"telephone\":\"" + from + "\",\"devAlias\":\"Front door\",\"icon\":\"\"}");
    }

    private static String text(InvitationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts the members of the device at this index in the server's data.devices array.
     */
    private static int members(int device) throws Exception {
        return new JSONObject(serverState()).getJSONObject("data").getJSONArray("devices")
                .getJSONObject(device).getJSONArray("members").length();
    }

    @Test
    public void agreeingToAScanRequestBindsTheAsker() throws Exception {
        InvitationActivity a = open("scanBind", "zt0000000001", "13800000002");
        assertEquals("Bob请求绑定：", text(a, R.id.tv_admin));
        click(a, R.id.btn_agree);
        TestServer.waitFor(a::isFinishing);
        // The asker joins the device, raising its member count from one to two.
        assertEquals(2, members(0));
    }

    @Test
    public void acceptingAnInvitationBindsAndStoresTheDeviceList() throws Exception {
        InvitationActivity a = open("inviteBind", "zt0000000002", "13800000003");
        click(a, R.id.btn_agree);
        TestServer.waitFor(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, members(1));
        // Accepting also stores the device list: two devices, with the invited one as current.
        assertEquals(2, SpUtil.getInt(app(), "deviceSize", 0));
        assertEquals("zt0000000002", ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
    }

    @Test
    public void anActivationOpensTheDevicePasswordChoice() {
        // An activation has no sender, so the phone is empty.
        InvitationActivity a = open("activateBind", "zt0000000001", "");
        click(a, R.id.btn_agree);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChooseChangePwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zt0000000001", next.getStringExtra("sn"));
        // The device-password choice starts for the activated serial with pwd "admin", and this
        // screen closes.
        assertEquals("admin", next.getStringExtra("pwd"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refuseOnlyCloses() throws Exception {
        InvitationActivity a = open("scanBind", "zt0000000001", "13800000002");
        click(a, R.id.btn_refuse);
        assertTrue(a.isFinishing());
        // Refusing sends nothing, so the device keeps its single member.
        assertEquals(1, members(0));
    }

    @Test
    public void eachTypeHasItsTitleAndButtons() {
        // type, title, the text above the device, the agree button's label ("back" where refuse is hidden)
        String[][] cases = {
                {"inviteBind", "绑定邀请", "Bob邀请您绑定：", "同意"},
                {"scanBind", "绑定请求", "Bob请求绑定：", "同意"},
                {"adminAgree", "同意绑定", "Bob同意绑定：", "返回"},
                {"userDeleteBind", "删除设备", "Bob删除设备：", "返回"},
                {"adminDeleteBind", "解散设备", "Bob解散设备：", "返回"},
                {"removeBind", "删除成员", "Bob将您删除：", "返回"},
                {"transferAdmin", "管理员变更", "Bob将您设为管理员：", "返回"},
                {"activateBind", "激活设备", "设备激活成功", "返回"},
                {"acceptBind", "激活设备", "Bob已接受邀请", "返回"}};
        // The type is the assertion message, so a failure names its case. The refuse button must
        // be visible only for the two types whose agree label is "同意".
        for (String[] c : cases) {
            InvitationActivity a = open(c[0], "zt0000000001", "13800000002");
            assertEquals(c[0], c[1], text(a, R.id.tv_title));
            assertEquals(c[0], c[2], text(a, R.id.tv_admin));
            assertEquals(c[0], c[3], text(a, R.id.btn_agree));
            assertEquals(c[0], c[3].equals("同意") ? View.VISIBLE : View.GONE, a.findViewById(R.id.btn_refuse).getVisibility());
        }
    }

    @Test
    public void theLockScreenIsBackOnceTheScreenIsGone() {
        click(open("scanBind", "zt0000000001", "13800000002"), R.id.btn_refuse);
        // After the screens are destroyed, a new keyguard lock must report itself as enabled
        // again.
        destroyScreens();
        KeyguardManager.KeyguardLock lock = app().getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled());
    }

    @Test
    public void agreeOnAScreenOpenedWithoutAMessageDoesNotCrash() {
        // With no message extra the screen has nothing to parse; pressing agree must still not
        // throw.
        click(start(InvitationActivity.class), R.id.btn_agree);
    }
}
