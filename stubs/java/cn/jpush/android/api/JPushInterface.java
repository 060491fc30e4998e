// Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
// Holds the members the app calls. The registration id, alias and silence time are kept in the app's
// own preferences file "jpush"; no push server is contacted. A custom message reaches the app as the
// broadcast ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE (the text) and EXTRA_EXTRA (a JSON string).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** The id this install is known by; made on first use and kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("registrationId", null);
        if (id == null) {
            // Made locally at once; the SDK's id is assigned by the push server on registration
            // and reads empty until then.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("registrationId", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Log.i(TAG, "setAlias sequence=" + sequence + " alias=" + alias);
    }

    /** The SDK answers an alias query asynchronously; here the answer is logged. */
    public static void getAlias(Context context, int sequence) {
        Log.i(TAG, "getAlias sequence=" + sequence + " alias=" + prefs(context).getString("alias", ""));
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        // Only recorded; the SDK plays no sound or vibration for notifications within this window.
        prefs(context).edit().putString("silenceTime",
                startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }
}
