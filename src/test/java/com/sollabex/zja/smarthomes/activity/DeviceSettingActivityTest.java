/*
 * Checks the device settings screen. Once the server's settings load, it shows voice on a seek bar
 * with a text value, two checkboxes and four spinners, and its rows open the firmware and
 * device-password screens. Each change made on screen must reach the server, and reopening the
 * screen must show the stored values again.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest extends DevMgmtTestBase {

    /**
     * The seek text is filled from the server, so waiting for the expected text marks the settings
     * as loaded. The text is not the raw progress: progress 6 shows "50" and progress 12 shows
     * "100".
     */
    private DeviceSettingActivity open(String sn, String voice) {
        DeviceSettingActivity a = start(DeviceSettingActivity.class, "sn", sn);
        TestServer.waitFor(() -> text(a, R.id.tv_seek).equals(voice));
        return a;
    }

    private static int selected(DeviceSettingActivity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    private static boolean checked(DeviceSettingActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheSettingsAndItsRowsOpenFirmwareAndPasswords() {
        DeviceSettingActivity a = open(SN, "50");
        assertEquals(6, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
        assertEquals(true, checked(a, R.id.cb_pir));
        assertEquals(false, checked(a, R.id.cb_autoWatch));
        assertEquals(1, selected(a, R.id.sp_model));          // NIGHT
        assertEquals(1, selected(a, R.id.sp_movieSetting));   // VIDEO
        assertEquals(1, selected(a, R.id.sp_alarm_time));     // pirTime 20
        assertEquals(4, selected(a, R.id.sp_pir_time));       // pirSen 30
        click(a, R.id.rl_device_control);
        assertStarts(shadowOf(app()).getNextStartedActivity(), DeviceControlActivity.class, SN);
        click(a, R.id.rl_changePwd);
        Intent pwd = shadowOf(app()).getNextStartedActivity();
        assertStarts(pwd, ChooseChangePwdActivity.class, SN);
        assertEquals("admin", pwd.getStringExtra("pwd"));
    }

    @Test
    public void eachChangeReachesTheServerAndIsShownOnReopening() {
        DeviceSettingActivity a = open("zt0000000002", "0");
        SeekBar voice = a.findViewById(R.id.seekbar);
        voice.setProgress(12);
        // Calling the listener's onStopTrackingTouch mimics a lifted finger, the point at which
        // the screen handles the new voice.
        shadowOf(voice).getOnSeekBarChangeListener().onStopTrackingTouch(voice);
        click(a, R.id.cb_pir);
        click(a, R.id.cb_autoWatch);
        ((Spinner) a.findViewById(R.id.sp_model)).setSelection(2);
        ((Spinner) a.findViewById(R.id.sp_movieSetting)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_alarm_time)).setSelection(2);
        ((Spinner) a.findViewById(R.id.sp_pir_time)).setSelection(5);
        // All seven values must arrive. Spinner positions map to values: sp_model 2 is DEEP,
        // sp_alarm_time 2 is pirTime 30 (where 1 was 20), and sp_pir_time 5 is pirSen 60 (where 4
        // was 30).
        TestServer.waitFor(() -> {
            JSONObject s = serverDevice(1).optJSONObject("settings");
            return s.optInt("voice") == 12 && s.optString("detect").equals("ON") && s.optString("autoPlay").equals("ON")
                    && s.optString("powerModel").equals("DEEP") && s.optString("mediaModel").equals("VIDEO")
                    && s.optInt("pirTime") == 30 && s.optInt("pirSen") == 60;
        });

        // The second device now stores voice 12, which is shown as "100".
        DeviceSettingActivity again = open("zt0000000002", "100");
        assertEquals(true, checked(again, R.id.cb_pir));
        assertEquals(true, checked(again, R.id.cb_autoWatch));
        assertEquals(2, selected(again, R.id.sp_model));
        assertEquals(1, selected(again, R.id.sp_movieSetting));
        assertEquals(2, selected(again, R.id.sp_alarm_time));
        assertEquals(5, selected(again, R.id.sp_pir_time));
    }
}
