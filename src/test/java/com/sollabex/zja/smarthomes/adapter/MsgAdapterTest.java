/*
 * Checks how MsgAdapter and PushAdapter build row views from Gson-parsed message lists. It covers
 * the event text chosen for each alarm type, the date and device columns, the delete check box
 * shown in edit mode, and what happens when a row view is reused. Rows are drawn by calling
 * getView directly, with or without a reused view, so no list widget is needed. Edit mode is the
 * static AppConfig.isEditMode, and selections go to the adapters' static deleteId and
 * deletePosition lists.
 */
package com.sollabex.zja.smarthomes.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.data.PushData;
import com.sollabex.zja.smarthomes.fragment.catmsg.BindMsgFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MsgAdapterTest {

    /**
     * A new test instance is made for every test method, so each test gets its own resumed
     * activity to use as the adapters' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The TypeToken keeps the generic element type, so Gson fills MsgList objects rather than
     * maps; every adapter built here gets the list type "callMsg".
     */
    private MsgAdapter adapter(String json) {
        ArrayList<MsgData.MsgList> rows = new Gson().fromJson(json, new TypeToken<ArrayList<MsgData.MsgList>>() {}.getType());
        return new MsgAdapter(activity, rows, "callMsg");
    }

    /**
     * Same parsing as adapter, for the rows PushAdapter takes.
     */
    private static ArrayList<PushData.PushList> pushes(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<PushData.PushList>>() {}.getType());
    }

    /**
     * Edit mode is a static flag, so clearing it after every test keeps one test's check boxes
     * from showing in the next.
     */
    @After
    public void leaveDeleteMode() {
        AppConfig.isEditMode = false;
    }

    @Test
    public void eachAlarmTypeSaysWhatHappened() {
        // Each case fills one row's alarmType, fileType, fileUrl and leftPower and gives the
        // expected event text. For types 13 and 15 the fileUrl value is put at the front of the
        // text, and for type 25 the leftPower value is placed into the text.
        String[][] cases = { // alarmType, fileType, fileUrl, leftPower -> text
                {"7", "1", "", "", "门口机来电"},
                {"6", "1", "", "", "有人在门外逗留"},
                {"11", "2", "", "", "钥匙开锁成功"},
                {"12", "4", "", "", "密码开锁完成"},
                {"13", "3", "Ann", "", "Ann指纹开锁失败"},
                {"14", "", "", "", "遥控开锁失败"},
                {"15", "2", "Bob", "", "BobIC卡开锁成功"},
                {"22", "", "", "", "动态防拆报警"},
                {"25", "", "", "15", "设备电量低，剩余15%"},
                {"30", "", "", "", "设备异常"}};
        StringBuilder json = new StringBuilder("[");
        for (String[] c : cases) {
            // A comma is written only once the builder holds more than the opening bracket, so the
            // first object gets none. The cast spreads each case over the four placeholders, and
            // String.format ignores the fifth element, the expected text.
            json.append(json.length() > 1 ? "," : "").append(String.format("{\"sn\":\"zt1\",\"alarmType\":\"%s\",\"fileType\":\"%s\","
                    + "\"fileUrl\":\"%s\",\"leftPower\":\"%s\",\"alarmTime\":\"2024-05-07 18:02:09\"}", (Object[]) c));
        }
        MsgAdapter adapter = adapter(json.append("]").toString());
        for (int i = 0; i < cases.length; i++) {
            View row = adapter.getView(i, null, null);
            // The alarm type is the failure message, so a mismatch names the case that broke.
            assertEquals(cases[i][0], cases[i][4], ((TextView) row.findViewById(R.id.tv_event)).getText().toString());
        }
        // Every row shares the same sn and alarm time, so checking row 0 is enough: day and month
        // are split out of the date part, and the time column keeps hours, minutes and seconds.
        View row = adapter.getView(0, null, null);
        assertEquals("07", ((TextView) row.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("05", ((TextView) row.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("18:02:09", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("zt1", ((TextView) row.findViewById(R.id.tv_deviceNick)).getText().toString());
    }

    @Test
    public void aSelectionHoldsAtMostNineRows() {
        StringBuilder json = new StringBuilder("[");
        // Ten rows with ids 0 to 9, one more than the selection limit.
        for (int i = 0; i < 10; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"alarmType\":\"7\"}");
        }
        MsgAdapter adapter = adapter(json.append("]").toString());
        // Turned on before any row is drawn, so every row drawn from here shows its delete check
        // box.
        AppConfig.isEditMode = true;
        for (int i = 0; i < 10; i++) {
            View box = adapter.getView(i, null, null).findViewById(R.id.cb_delete_check);
            assertEquals(View.VISIBLE, box.getVisibility());
            // Each click ticks a fresh row, and the tenth is refused: the limit toast appears and
            // both static lists stay at nine entries, without id 9 or position 9.
            box.performClick();
        }
        assertEquals("最多选择9条记录", ShadowToast.getTextOfLatestToast());
        assertEquals(9, MsgAdapter.deleteId.size());
        assertFalse(MsgAdapter.deleteId.contains("9"));
        assertFalse(MsgAdapter.deletePosition.contains(9));
    }

    @Test
    public void aTickedRowDrawnAgainInAReusedViewIsPickedOnce() {
        AppConfig.isEditMode = true;
        MsgAdapter msgs = adapter("[{\"id\":\"5\",\"alarmType\":\"7\"},{\"id\":\"6\",\"alarmType\":\"7\"}]");
        msgs.getView(0, null, null).findViewById(R.id.cb_delete_check).performClick();
        // Drawing row 0 into row 1's view binds its ticked box again; the list still holding a
        // single id shows the rebind does not add the row twice.
        msgs.getView(0, msgs.getView(1, null, null), null); // scrolling: row 1's view shows row 0 again
        assertEquals(Arrays.asList("5"), MsgAdapter.deleteId);
        // PushAdapter is checked the same way, through its own cb_delete_bind box and its own
        // static deleteId list.
        PushAdapter binds = new PushAdapter(activity, pushes("[{\"id\":\"5\",\"content\":\"{}\"},{\"id\":\"6\",\"content\":\"{}\"}]"));
        binds.getView(0, null, null).findViewById(R.id.cb_delete_bind).performClick();
        binds.getView(0, binds.getView(1, null, null), null);
        assertEquals(Arrays.asList("5"), PushAdapter.deleteId);
    }

    @Test
    public void aBindListRedrawnAfterADeletionHasNothingTicked() {
        AppConfig.isEditMode = true;
        BindMsgFragment.pushList = pushes("[{\"id\":\"5\",\"content\":\"{}\"},{\"id\":\"6\",\"content\":\"{}\"}]");
        // The adapter is given the fragment's static pushList itself, so removing from that list
        // changes what the adapter shows.
        PushAdapter adapter = new PushAdapter(activity, BindMsgFragment.pushList);
        adapter.getView(0, null, null).findViewById(R.id.cb_delete_bind).performClick();
        BindMsgFragment.pushList.remove(0); // as BindMsgFragment.removeItems does with the ticked row
        // After the redraw, index 0 holds the former row 1, which was never ticked, and the
        // removed row's pending id must be gone too.
        adapter.refreshAdapter("bindMsg");
        assertFalse(((CheckBox) adapter.getView(0, null, null).findViewById(R.id.cb_delete_bind)).isChecked());
        assertTrue(PushAdapter.deleteId.isEmpty());
    }

    @Test
    public void aRowViewReusedForAMessageWithoutAFileShowsNoPlayMark() {
        // The first row has a file and the second has an empty fileUrl.
        MsgAdapter adapter = adapter("[{\"alarmType\":\"7\",\"fileUrl\":\"//h/a.mp4\"},{\"alarmType\":\"7\",\"fileUrl\":\"\"}]");
        // Row 1 is drawn into row 0's view, so a play mark set for the first row must not carry
        // over.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.iv_play).getVisibility());
    }
}
