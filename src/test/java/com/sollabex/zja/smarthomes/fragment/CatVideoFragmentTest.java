/*
 * Checks that the video tab of CatEyeActivity starts playback for the current device using the
 * door password stored under doorPwd followed by its sn. It also checks that the management row
 * opens DeviceManagerActivity with that password in the pwd extra.
 */
package com.sollabex.zja.smarthomes.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.CatEyeActivity;
import com.sollabex.zja.smarthomes.activity.DeviceManagerActivity;
import com.sollabex.zja.smarthomes.activity.ViewerTestBase;
import com.sollabex.zja.smarthomes.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatVideoFragmentTest extends ViewerTestBase {

    @Test
    public void playsTheCurrentDeviceWithItsDoorPasswordAndOpensItsManagement() {
        // The player.devices property holds the device sn, the same password that is stored below,
        // and a host, separated by commas.
        System.setProperty("player.devices", SN + ",door77,192.168.1.20");
        currentDevice(SN);
        SpUtil.put(app(), "doorPwd" + SN, "door77");
        CatEyeActivity a = start(CatEyeActivity.class);
        CatVideoFragment video = null;
        // Keeps the last CatVideoFragment among the activity's attached fragments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CatVideoFragment) {
                video = (CatVideoFragment) f;
            }
        }
        // The state is read straight from the fragment's playerCore field.
        assertEquals(2, video.playerCore.PlayCoreGetCameraPlayerState()); // playing

        click(a, R.id.rl_managerMent);
        android.content.Intent manage = next();
        assertOpens(DeviceManagerActivity.class, manage);
        assertEquals("door77", manage.getStringExtra("pwd"));
    }
}
