/*
 * Tests the four message pages of CatEyeMsgActivity against the test server: calls, motion,
 * unlocks, and bind requests with low-power notices. open loads a server data set, starts the
 * activity on a page and waits for its list to fill. deleteMode, tick and confirm drive the delete
 * bar, and serverIds reads back which message ids the server still holds, so each delete is
 * checked both on screen and on the server. Some tests set the fragments' static lists to null to
 * start from the state where no page has built its list.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.fragment.catmsg.BindMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.CallMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.LockMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PIRMsgFragment;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatEyeMsgActivityTest extends AccountTestBase {

    /**
     * Set by open or by a test itself; list and the delete helpers look up views in it.
     */
    private CatEyeMsgActivity activity;

    @Before
    public void signIn() {
        SpUtil.put(app(), "token", "tok-ann");
        // Stores the current device, with is_admin set to 1, which the message screen reads.
        SpUtil.put(app(), "device", new Gson().fromJson("{\"sn\":\"zt0000000001\",\"is_admin\":\"1\"}", DeviceData.DeviceList.class));
    }

    /** Opens page `position` and waits until the list `listId` shows the server's rows. */
    private ListView open(String data, int position, int listId) {
        TestServer.load(data);
        activity = start(CatEyeMsgActivity.class, new Intent(app(), CatEyeMsgActivity.class).putExtra("position", position));
        // The wait needs both an adapter and a drawn row, so no test reads rows before the
        // server's answer is shown.
        TestServer.waitFor(() -> list(listId).getAdapter() != null && list(listId).getChildCount() > 0);
        return list(listId);
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void deleteMode() {
        click(activity, R.id.tv_set);
        // The set button's label changes when delete mode turns on, so this check proves the tap
        // took effect.
        assertEquals("完成", text(activity.getWindow().getDecorView(), R.id.tv_set));
        idle(); // the rows are drawn again, now with their tick boxes
    }

    private static void tick(ListView list, int row) {
        View box = list.getChildAt(row).findViewById(R.id.cb_delete_check);
        // Tick boxes are visible only in delete mode, so ticking a row outside delete mode fails
        // here.
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
    }

    /** Ticks row 0, taps delete-selected, cancels, and goes back into delete mode. */
    private void cancelADelete(ListView list) {
        deleteMode();
        tick(list, 0);
        click(activity, R.id.rl_delete_choose);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Cancelling leaves delete mode, so delete mode is entered again for the steps that
        // follow.
        deleteMode();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** The ids of the server's messages of these alarm types. */
    private static List<Integer> serverIds(String... types) throws Exception {
        // Reads the server's current message list, so deletions are checked where they took
        // effect.
        JSONArray all = new JSONObject(serverState()).getJSONObject("data").getJSONArray("messages");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (Arrays.asList(types).contains(m.getString("alarmType"))) ids.add(m.getInt("id"));
        }
        return ids;
    }

    private static List<String> times(List<MsgData.MsgList> rows) {
        List<String> out = new ArrayList<>();
        // In an alarm time of the form yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm, for
        // example 08:01.
        for (MsgData.MsgList m : rows) out.add(m.getAlarmTime().substring(11, 16));
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down event, five evenly spaced moves 10 ms apart, and an up event at 60 ms, which
     * SmartRefreshLayout sees as a pull. An upward drag at the list end loads more, and a downward
     * drag at the top refreshes.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void callsPageListsTheCallsNewestFirstAndOpensAPicture() {
        ListView list = open("msgs-msgs", 0, R.id.lv_callMsg);
        assertEquals("来电消息", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("门口机来电", text(row, R.id.tv_event));
        assertEquals("03", text(row, R.id.tv_day));
        assertEquals("08:03:00", text(row, R.id.tv_time));
        // Opening the page caches the call list under callMsg plus the device sn.
        assertFalse(SpUtil.getString(app(), "callMsgzt0000000001", "").isEmpty());

        row.findViewById(R.id.iv_eventIcon).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("msgType", next.getStringExtra("type"));
        // The picture opens at the row's position in the list, in message mode.
        assertEquals(0, next.getIntExtra("position", -1));
    }

    @Test
    public void deletingTickedRowsRemovesThemHereAndOnTheServer() throws Exception {
        ListView list = open("msgs-msgs", 0, R.id.lv_callMsg);
        deleteMode();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete).getVisibility());
        tick(list, 0);
        // Ticking rows 0 and 2 of three leaves the middle row, and the delete button shows the
        // count of the selection.
        tick(list, 2);
        assertEquals("删除所选(2)", text(activity.getWindow().getDecorView(), R.id.tv_delete_choose));
        click(activity, R.id.rl_delete_choose);
        confirm();
        // The delete runs through the server, so the test waits until the static list behind the
        // page drops to one row. That row is the 08:02 message, and on the server only ids 2 and
        // 13 of type 7 remain.
        TestServer.waitFor(() -> CallMsgFragment.callList.size() == 1);
        assertEquals("2024-05-02 08:02:00", ((MsgData.MsgList) list.getAdapter().getItem(0)).getAlarmTime());
        assertEquals(Arrays.asList(2, 13), serverIds("7"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_delete).getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheMotionPage() throws Exception {
        open("msgs-msgs", 1, R.id.lv_pirMsg);
        assertEquals("人体检测", text(activity.getWindow().getDecorView(), R.id.tv_title));
        deleteMode();
        click(activity, R.id.rl_delete_all);
        confirm();
        TestServer.waitFor(() -> activity.findViewById(R.id.ll_noMsg).getVisibility() == View.VISIBLE);
        // Delete all on the motion page removes every type 6 message and leaves the four calls.
        assertTrue(serverIds("6").isEmpty());
        assertEquals(4, serverIds("7").size());
    }

    @Test
    public void unlockPageListsEveryKindOfUnlock() {
        ListView list = open("msgs-msgs", 2, R.id.lv_unlock);
        // All five unlock messages are listed, whatever their unlock method.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("IC卡开锁成功", text(list.getChildAt(0), R.id.tv_event));
    }

    @Test
    public void bindPageListsRequestsAndLowPowerAndOpensARequest() {
        ListView push = open("msgs-msgs", 3, R.id.lv_push);
        // The low-power list fills separately from the request list, so the test waits for it on
        // its own.
        TestServer.waitFor(() -> list(R.id.lv_powerMsg).getChildCount() == 2);
        assertEquals("设备电量低，剩余9%", text(list(R.id.lv_powerMsg).getChildAt(0), R.id.tv_event));
        assertEquals("Bob请求绑定设备", text(push.getChildAt(0), R.id.tv_userNick));

        push.performItemClick(push.getChildAt(0), 0, 0);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), next.getComponent().getClassName());
        // The request row passes its message JSON to InvitationActivity, in this case a scanBind
        // request.
        assertTrue(next.getStringExtra("message").contains("\"scanBind\""));
    }

    @Test
    public void deletingOnTheBindPageDeletesLowPowerMessagesOnly() throws Exception {
        open("msgs-msgs", 3, R.id.lv_push);
        TestServer.waitFor(() -> list(R.id.lv_powerMsg).getChildCount() == 2);
        deleteMode();
        // Only the low-power list's row is ticked, so id 11 of type 25 remains and all four calls
        // are left untouched.
        tick(list(R.id.lv_powerMsg), 0);
        click(activity, R.id.rl_delete_choose);
        confirm();
        TestServer.waitFor(() -> list(R.id.lv_powerMsg).getAdapter().getCount() == 1);
        assertEquals(Arrays.asList(11), serverIds("25"));
        assertEquals(4, serverIds("7").size());
    }

    @Test
    public void pagingKeepsToTheFirstPagesSinceAndRefreshStartsAgain() {
        ListView list = open("msgs-paging", 0, R.id.lv_callMsg);
        assertEquals(20, list.getAdapter().getCount());
        TestServer.load("msgs-paging-new"); // a newer call arrives after page 1

        // Scrolling to the last row and pulling up loads page 2. Page 2 must continue from the
        // first page's point in time, so the newer call added meanwhile neither shifts the rows
        // nor repeats one: the 21st row is the next older call.
        list.setSelection(19);
        idle();
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        drag(refresh, 300, 100);
        TestServer.waitFor(() -> CallMsgFragment.callList.size() == 21);
        assertEquals("08:01", times(CallMsgFragment.callList).get(20)); // page 2 of the old list, no repeat

        list.setSelection(0);
        idle();
        // Pulling down from the top refreshes from page 1, which now starts with the newer call
        // and again holds 20 rows.
        drag(refresh, 10, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spinner's animation
        TestServer.waitFor(() -> CallMsgFragment.callList.size() == 20);
        assertEquals("08:22", times(CallMsgFragment.callList).get(0));
    }

    @Test
    public void aCancelledDeleteLeavesNoRowsToTheNextOne() throws Exception {
        ListView list = open("msgs-msgs", 0, R.id.lv_callMsg);
        // A cancelled delete must clear its ticks. Ticking row 2 afterwards deletes only that row,
        // so ids 2, 3 and 13 of type 7 stay on the server and two rows remain.
        cancelADelete(list);
        tick(list, 2);
        click(activity, R.id.rl_delete_choose);
        confirm();
        TestServer.waitFor(() -> CallMsgFragment.callList.size() < 3);
        assertEquals(Arrays.asList(2, 3, 13), serverIds("7"));
        assertEquals(2, CallMsgFragment.callList.size());
    }

    @Test
    public void deleteAllAfterACancelledDeleteEmptiesThePage() {
        cancelADelete(open("msgs-msgs", 0, R.id.lv_callMsg));
        click(activity, R.id.rl_delete_all);
        confirm();
        TestServer.waitFor(() -> CallMsgFragment.callList.isEmpty());
    }

    @Test
    public void deleteAllOnAPageThatNeverHadRowsAsksForItAgain() {
        CallMsgFragment.callList = null; // as after installing: no page has built its list yet
        CallMsgFragment.callAdapter = null;
        TestServer.load("msgs-invite"); // no messages
        activity = start(CatEyeMsgActivity.class);
        // The fragment builds its list even from an empty answer, and the test waits for that list
        // before deleting.
        TestServer.waitFor(() -> CallMsgFragment.callList != null);
        deleteMode();
        click(activity, R.id.rl_delete_all);
        confirm();
        // Clearing the list again and waiting for it to be rebuilt shows that the page asked the
        // server again after the delete all.
        CallMsgFragment.callList = null;
        TestServer.waitFor(() -> CallMsgFragment.callList != null);
        // No EventBus log entry may be at error level during the delete all and the reload.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertNotEquals(item.msg, Log.ERROR, item.type); // "Could not dispatch event"
        }
    }

    @Test
    public void pullingUpAfterAFailedFirstPageFailsNothing() {
        CallMsgFragment.callList = null; // as after installing: no page has built its list yet
        PIRMsgFragment.pirList = null;
        LockMsgFragment.lockList = null;
        TestServer.load("msgs-msgs");
        int[] lists = {R.id.lv_callMsg, R.id.lv_pirMsg, R.id.lv_unlock};
        for (int page = 0; page < lists.length; page++) {
            // The old token makes the first page's request fail with a toast. The valid token is
            // restored before the pull, so the load-more must succeed on a list that was never
            // filled.
            SpUtil.put(app(), "token", "tok-old"); // the first page is refused
            // The toast count is taken before the start so the wait can detect the new failure
            // toast.
            int toasts = ShadowToast.shownToastCount();
            activity = start(CatEyeMsgActivity.class, new Intent(app(), CatEyeMsgActivity.class).putExtra("position", page));
            TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            SpUtil.put(app(), "token", "tok-ann");
            SmartRefreshLayout refresh = (SmartRefreshLayout) list(lists[page]).getParent();
            drag(refresh, 300, 100);
            assertTrue(refresh.isLoading());
            TestServer.waitFor(() -> !refresh.isLoading());
        }
        // No page may show the failure toast checked here during its load-more.
        assertFalse(ShadowToast.showedToast("请求失败"));
    }

    @Test
    public void aBindRequestOnThePageAfterOneOfResultsOnlyIsShown() {
        BindMsgFragment.pushList = null;
        TestServer.load("msgs-paging"); // the pushes' page 1 holds results ("OK") only, page 2 a request
        activity = start(CatEyeMsgActivity.class, new Intent(app(), CatEyeMsgActivity.class).putExtra("position", 3));
        TestServer.waitFor(() -> BindMsgFragment.pushList != null);
        ListView push = list(R.id.lv_push);
        drag((View) push.getParent(), 300, 100);
        // The bind-request list becomes visible with exactly the one request from page 2, because
        // page 1, which holds only results, shows nothing in it.
        TestServer.waitFor(() -> push.getVisibility() == View.VISIBLE && push.getChildCount() == 1);
    }
}
