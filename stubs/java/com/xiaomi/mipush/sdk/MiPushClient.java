// Stand-in for the MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient (not served by any registry).
// setUserAccount(Context, account, category) names the user account that pushes are addressed to;
// here it is kept in the app's preferences file "mipush".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void setUserAccount(Context context, String account, String category) {
        context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE)
                .edit().putString("userAccount", account).apply();
        // The SDK reports the result to PushMessageReceiver; this stub reports none.
        Log.i("MiPush", "user account " + account + (category == null ? "" : " category " + category));
    }
}
