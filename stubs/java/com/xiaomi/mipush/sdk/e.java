// Stand-in for the MiPush SDK class that the app calls by its obfuscated name com.xiaomi.mipush.sdk.e
// (not served by any registry). b(Context, account, category) names the user account that pushes are
// addressed to; here it is kept in the app's preferences file "mipush".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class e {

    public static void b(Context context, String account, String category) {
        context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE)
                .edit().putString("userAccount", account).apply();
        Log.i("MiPush", "user account " + account + (category == null ? "" : " category " + category));
    }
}
