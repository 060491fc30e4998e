/*
 * Holds one static instance with the app's external Movies folder, filled by init from any
 * Context; getInstance returns null until init runs, and each later init replaces the instance.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The folders where the app keeps its files. init(Context) before getInstance(). */
public class StorageUtil {

    private static StorageUtil instance;
    private final File videoDir;

    private StorageUtil(Context context) {
        videoDir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    public static void init(Context context) {
        instance = new StorageUtil(context);
    }

    public static StorageUtil getInstance() {
        return instance;
    }

    /** Downloaded videos; made when missing. */
    public File getVideoDir() {
        // The result of mkdirs is ignored, since it is false also when the folder already exists.
        videoDir.mkdirs();
        return videoDir;
    }
}
