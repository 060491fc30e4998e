/*
 * Tests the incoming-call flow. A custom JPush message broadcast to the app is counted per device
 * and alarm type, both in the message preference and in GlobalData.messageCountMap, and only alarm
 * type 7 starts CallActivity. push sends the broadcast and drains it, and ring pushes a call and
 * starts the Intent that push produced. Each test then answers, hangs up or lets the 30-second
 * ringing time out, and checks the MediaPlayer shadow, the stored device and the viewer Intent.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.common.GlobalData;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.util.SpUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest extends ViewerTestBase {

    @Before
    public void soundsPlay() {
        // longer than the 30 s of ringing: the shadow player spins when a looping sound wraps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** A custom message as JPush delivers it to the app. */
    private static void push(String sn, String alarmType) {
        // The extra carries the JSON a push would carry, with sn, alarmType and devAlias. The idle
        // lets the receiver run before the caller checks counts or started activities.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"sn\":\"" + sn + "\",\"alarmType\":\"" + alarmType + "\",\"devAlias\":\"Hall door\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CallActivity ring() {
        push(SN, "7");
        // next() yields the Intent the receiver started, so the activity opens exactly as a real
        // call would.
        return start(CallActivity.class, next());
    }

    @Test
    public void aPushedCallRingsAndAnsweringOpensThatDevice() throws Exception {
        // Two devices are cached, and answering must store the one whose sn matches the call, not
        // the first one.
        SpUtil.put(app(), "deviceData", "{\"code\":0,\"data\":[{\"sn\":\"zt1000000002\"},{\"sn\":\"" + SN
                + "\",\"dev_alias\":\"Hall door\",\"is_admin\":\"1\"}]}");
        CallActivity call = ring();
        assertEquals("Hall door", text(call.getWindow().getDecorView(), R.id.tv_call));
        assertEquals(R.raw.alarm, shadowOf(call.player).getSourceResId());
        assertTrue(call.player.isPlaying());

        click(call, R.id.iv_handon);
        assertFalse(call.player.isPlaying());
        assertEquals(SN, ((DeviceData.DeviceList) SpUtil.getObject(app(), "device")).getSn());
        Intent viewer = next();
        assertOpens(CatEyeActivity.class, viewer);
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(call.isFinishing());
    }

    @Test
    public void answeringBeforeAnyDeviceListIsCachedOpensTheViewer() {
        click(ring(), R.id.iv_handon);
        assertOpens(CatEyeActivity.class, next());
    }

    @Test
    public void hangingUpOrThirtySecondsEndTheRinging() {
        CallActivity call = ring();
        click(call, R.id.iv_hangup);
        assertFalse(call.player.isPlaying());
        assertTrue(call.isFinishing());

        CallActivity unanswered = ring();
        // At 29 seconds the phone is still ringing. One more second crosses the 30-second limit,
        // and the activity then stops the player and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(unanswered.player.isPlaying());
        assertTrue(unanswered.isFinishing());
    }

    @Test
    public void theReceiverCountsEachMessageKeepingStoredCountsAndStartsOnlyCalls() throws Exception {
        // Counts are keyed by sn followed by alarm type. The stored 4 for type 6 must grow to 5,
        // and the other device's entry must survive the rewrite.
        SpUtil.put(app(), "message", "{\"" + SN + "6\":4,\"zt97\":1}");
        push(SN, "6");
        push(SN, "25");
        // Types 6 and 25 are counted but start no activity.
        assertNull(next());
        push(SN, "7");
        push(SN, "7");
        JSONObject counts = new JSONObject(SpUtil.getString(app(), "message", ""));
        assertEquals(5, counts.getInt(SN + "6"));
        assertEquals(1, counts.getInt(SN + "25"));
        assertEquals(2, counts.getInt(SN + "7"));
        assertEquals(1, counts.getInt("zt97"));
        // Two pushes of type 7 give a count of 2 in both the preference and the in-memory map.
        assertEquals(Integer.valueOf(2), GlobalData.messageCountMap.get(SN + "7"));
        Intent call = next();
        assertOpens(CallActivity.class, call);
        assertEquals(SN, call.getStringExtra("sn"));
        assertEquals("Hall door", call.getStringExtra("devAlias"));
    }
}
