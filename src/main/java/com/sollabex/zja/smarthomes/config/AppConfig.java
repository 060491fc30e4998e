/*
 * Static settings and flags shared across screens, plus two helpers: the download path for an
 * update, and clearing stored sign-in data.
 */
package com.sollabex.zja.smarthomes.config;

import android.content.Context;
import android.os.Environment;

import com.sollabex.zja.smarthomes.util.SpUtil;

public class AppConfig {

    /** Debug logging. */
    public static final boolean DEBUG = true;

    /** Server that ClientCore.setupHost logs in to (CatEyeActivity). */
    public static String host = "p2p.smarthome.example";
    /** Customer name handed to ClientCore.setupHost; CatEyeActivity sets it from R.string.custom_name. */
    public static String customName;

    public static boolean dialogShowing = false;
    /** Delete mode of the local file screen (LocalFileActivity). */
    public static boolean deleteMode = false;
    /** Edit (delete) mode of the message screen and its lists (CatEyeMsgActivity, MsgAdapter, PushAdapter). */
    public static boolean isEditMode = false;

    /** Where a downloaded update APK is kept. */
    public static String getApkPath() {
        // Every download uses this single fixed path in the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/zja.apk";
    }

    /**
     * Forgets what signing in stored: the token, the login state and the user's data. "myPhone"
     * stays: the login screen offers it again.
     */
    public static void clearLoginInfo(Context context) {
        // The values are overwritten with empty or false rather than removed. With isLogin false,
        // SplashActivity sends the next start to the login screen.
        SpUtil.put(context, "token", "");
        SpUtil.put(context, "isLogin", false);
        SpUtil.put(context, "userInfoData", "");
    }
}
