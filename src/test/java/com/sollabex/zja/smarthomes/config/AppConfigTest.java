/*
 * Checks that AppConfig.clearLoginInfo clears the stored token, login flag and cached user data in
 * the SpUtil preferences, while the saved phone number stays.
 */
package com.sollabex.zja.smarthomes.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void signingOutForgetsTokenLoginStateAndUserDataButKeepsThePhone() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtil.put(context, "token", "t1");
        SpUtil.put(context, "isLogin", true);
        SpUtil.put(context, "userInfoData", "{\"code\":0}");
        SpUtil.put(context, "myPhone", "13812345678");

        AppConfig.clearLoginInfo(context);

        // An empty default cannot tell a removed key from one set to empty, so either passes here.
        assertEquals("", SpUtil.getString(context, "token", ""));
        // The default here is true, so a false result shows the flag was stored as false.
        assertFalse(SpUtil.getBoolean(context, "isLogin", true));
        assertEquals("", SpUtil.getString(context, "userInfoData", ""));
        assertEquals("13812345678", SpUtil.getString(context, "myPhone", ""));
    }
}
