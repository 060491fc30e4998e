/*
 * Application object holding process-wide state: a static reference to itself, a stack of
 * registered activities that can be closed last-first or all at once, and a camera-SDK player
 * client made lazily. onCreate also starts xUtils, which the screens use for view injection, image
 * loading and HTTP.
 */
package com.sollabex.zja.smarthomes.application;

import android.app.Activity;
import android.app.Application;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    /** Activities that registered through addActivity, in the order they were added. */
    private final List<Activity> activities = new ArrayList<>();

    private PlayerClient playerClient;
    private ClientCore clientCore;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before any x.view(), x.image() or x.http() call is made.
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes the activity that was added last. */
    public void finishActivity() {
        if (!activities.isEmpty()) {
            // Removes and finishes only the last added activity; on an empty list nothing happens.
            activities.remove(activities.size() - 1).finish();
        }
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Clearing after the loop stops finished activities from being held, and from being
        // finished again by a later call.
        activities.clear();
    }

    public void exitApp() {
        finishAllActivities();
    }

    /** The camera SDK's player client, made on first use. */
    public PlayerClient getPlayerClient() {
        if (playerClient == null) {
            playerClient = new PlayerClient();
        }
        return playerClient;
    }

    public void setClientCore(ClientCore clientCore) {
        this.clientCore = clientCore;
    }
}
