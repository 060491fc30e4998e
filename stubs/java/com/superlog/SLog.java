// Stand-in for the SuperLog logging library's com.superlog.SLog (not served by any registry):
// the levels the app calls, written to android.util.Log under the tag "SLog".
package com.superlog;

import android.util.Log;

public class SLog {

    private static final String TAG = "SLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
