/*
 * Checks SystemSettingActivity against the account fixture. The do-not-disturb box loads its state
 * from the server, and a tap on it writes the change back. The alarm-voice box is kept in
 * SharedPreferences, and the version row opens AboutActivity.
 */
package com.sollabex.zja.smarthomes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest extends AccountTestBase {

    @Test
    public void doNotDisturbFollowsTheServerAndTheSwitchesAreKept() {
        TestServer.load("account");
        SpUtil.put(app(), "token", "tok-ann");
        SystemSettingActivity settings = start(SystemSettingActivity.class);
        CheckBox noPush = settings.findViewById(R.id.cb_noPush);
        // The box becomes checked only once the server reply arrives, so the test polls instead of
        // asserting at once.
        TestServer.waitFor(noPush::isChecked);

        noPush.performClick();
        // The toggle is stored as recNotice on the signed-in fixture user, and the test polls
        // until that field reads "1".
        TestServer.waitFor(() -> user("13800000001").optString("recNotice").equals("1"));
        click(settings, R.id.cb_alarm_voice);
        // Unlike do-not-disturb, alarm voice is saved locally, and it is false right after the
        // click.
        assertFalse(SpUtil.getBoolean(app(), "alarmVoice", true));

        click(settings, R.id.rl_soft_version);
        Intent about = shadowOf(app()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }
}
