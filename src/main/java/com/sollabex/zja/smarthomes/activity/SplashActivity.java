/*
 * Picks the first screen from two stored flags, starts it and finishes at once, without showing a
 * layout of its own.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sollabex.zja.smarthomes.util.SpUtil;

/**
 * The launcher: the first run goes to the guide, a signed-in user to the main screen, anyone
 * else to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next;
        // Because the default is true, a fresh install with nothing stored goes to the guide. This
        // check comes before the login check.
        if (SpUtil.getBoolean(this, "isFirst", true)) {
            next = GuideActivity.class;
        } else if (SpUtil.getBoolean(this, "isLogin", false)) {
            next = MainActivity.class;
        } else {
            next = LoginActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing keeps back from the next screen from returning to this empty activity.
        finish();
    }
}
