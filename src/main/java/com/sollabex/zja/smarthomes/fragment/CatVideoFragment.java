/*
 * Plays live video from the current device and can switch the screen to full-screen landscape. The
 * player is built when the view is created. Playback starts in onResume from the device then
 * stored under "device", and stops in onPause, so each visit to the tab runs one session. The
 * device kept in the field also supplies the door-viewer password. That password is used both for
 * playing and as the "pwd" extra handed to DeviceManagerActivity.
 */
package com.sollabex.zja.smarthomes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Player.Core.PlayerCore;
import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.activity.DeviceManagerActivity;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.util.SpUtil;

/**
 * Video tab of CatEyeActivity: plays the current device (SP "device") with its door-viewer
 * password (SP "doorPwd" + sn, "admin" until changed). Full screen turns to landscape and hides the
 * title and function bars; CatEyeActivity.onKeyDown brings them back.
 */
public class CatVideoFragment extends Fragment {
    Activity activity;
    View rootView;
    private ImageView videoImage;
    PlayerCore playerCore;
    private DeviceData.DeviceList device;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because fullScreen reaches into the activity's views and window.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cat_video, container, false);
        videoImage = rootView.findViewById(R.id.iv_video);
        rootView.findViewById(R.id.tv_full).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_managerMent).setOnClickListener(clickListener);
        // Made in onCreateView, which the fragment lifecycle runs before onResume, so playerCore
        // already exists when PlayP2P is first called.
        playerCore = new PlayerCore(activity);
        playerCore.InitParam("", -1, videoImage);
        playerCore.SetPPtMode(false);
        playerCore.OpenAudio();
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_full:
                    fullScreen();
                    break;
                case R.id.rl_managerMent:
                    // device stays null until onResume finds one stored, so the manager screen
                    // opens only for a known device.
                    if (device != null) {
                        Intent intent = new Intent(activity, DeviceManagerActivity.class);
                        intent.putExtra("pwd", getDoorPwd());
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    private String getDoorPwd() {
        // The key joins the prefix and the sn; for sn "A1" it is "doorPwdA1". device must not be
        // null here.
        return SpUtil.getString(activity, "doorPwd" + device.getSn(), "admin");
    }

    private void fullScreen() {
        // Landscape first; then the title, bar, manager entry and function row are hidden so that
        // only the video remains.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.findViewById(R.id.rl_title).setVisibility(View.GONE);
        activity.findViewById(R.id.tv_titleBar).setVisibility(View.GONE);
        activity.findViewById(R.id.rl_managerMent).setVisibility(View.GONE);
        activity.findViewById(R.id.ll_function).setVisibility(View.GONE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // MATCH_PARENT in both directions makes the video fill the screen. These are LinearLayout
        // params, so rl_catVideo's parent must be a LinearLayout.
        activity.findViewById(R.id.rl_catVideo).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device may have changed while away (device list, call answered).
        device = (DeviceData.DeviceList) SpUtil.getObject(activity, "device");
        if (device != null) {
            // Starts a fresh session each time the tab resumes, matching the stop in onPause.
            // Without a stored device nothing plays.
            playerCore.PlayP2P(device.getSn(), "admin", getDoorPwd(), 0, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The SDK's Stop may block, so it runs on a worker thread (as in NoLoginActivity).
        new Thread() {
            @Override
            public void run() {
                playerCore.Stop();
            }
        }.start();
    }
}
