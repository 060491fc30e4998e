/*
 * Checks MeFragment inside MainActivity against the test server loaded with the account data. The
 * nickname first shows the cached user data; then the server's reply replaces it and is written
 * back to userInfoData. Each row of the page then starts its own screen.
 */
package com.sollabex.zja.smarthomes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.AboutActivity;
import com.sollabex.zja.smarthomes.activity.AccountTestBase;
import com.sollabex.zja.smarthomes.activity.DeviceListActivity;
import com.sollabex.zja.smarthomes.activity.HelpActivity;
import com.sollabex.zja.smarthomes.activity.MainActivity;
import com.sollabex.zja.smarthomes.activity.PersionActivity;
import com.sollabex.zja.smarthomes.activity.SystemSettingActivity;
import com.sollabex.zja.smarthomes.activity.WiFiActivity;
import com.sollabex.zja.smarthomes.testutil.TestServer;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AccountTestBase {

    @Test
    public void showsTheUserFromTheServerAndOpensEachRow() {
        mountStorage();
        // The server's state is replaced before the screen starts, so the request made when the
        // page opens gets the account data.
        TestServer.load("account");
        SpUtil.put(app(), "token", "tok-ann");
        SpUtil.put(app(), "myPhone", "13800000001");
        // The cached record's nickname differs from the server's, so the first assertion can pass
        // only from the cache.
        SpUtil.put(app(), "userInfoData", "{\"code\":0,\"data\":{\"telephone\":\"13800000001\",\"nickname\":\"cached\",\"icon\":\"\"}}");
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_group)).check(R.id.rb_me);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get();
        TextView nick = me.getView().findViewById(R.id.tv_nick);
        assertEquals("cached", nick.getText().toString());
        // The reply is handled on the main looper, so waitFor idles it until the nickname shows
        // the server's value, or fails after ten seconds.
        TestServer.waitFor(() -> "Ann".equals(nick.getText().toString()));
        assertTrue(SpUtil.getString(app(), "userInfoData", "").contains("Ann"));

        // rows and screens pair by index, and each click's intent is taken from the application's
        // record of started activities.
        int[] rows = {R.id.rl_top, R.id.ll_deviceList, R.id.ll_setting, R.id.rl_wifi, R.id.rl_help, R.id.rl_about};
        Class<?>[] screens = {PersionActivity.class, DeviceListActivity.class, SystemSettingActivity.class,
                WiFiActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.getView().findViewById(rows[i]).performClick();
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
