// Stand-in for the vendor camera SDK's logger com.Player.Source.LogOut (not served by any registry),
// written to android.util.Log.
package com.Player.Source;

import android.util.Log;

public class LogOut {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
