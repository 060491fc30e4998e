/*
 * Checks a server reply's "code" field and shows a toast for anything but 0: accepted parses the
 * code, showError shows it, and getMessage picks the text.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;

import com.sollabex.zja.smarthomes.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows a message for a non-zero "code" in a server reply. */
public class ErrorCodeHelper {

    public static void showError(Context context, int code) {
        ToastUtil.show(context, getMessage(context, code));
    }

    /** True when the reply's "code" is 0; otherwise shows the message for it (-1 when the reply is not JSON). */
    public static boolean accepted(Context context, String reply) {
        // Stays -1 when the reply is not JSON or has no integer "code", so such a reply is refused
        // and shown as code -1.
        int code = -1;
        try {
            code = new JSONObject(reply).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code != 0) {
            showError(context, code);
        }
        return code == 0;
    }

    private static String getMessage(Context context, int code) {
        // Codes 101, 104, 107 and 109 have their own texts; every other code, -1 included, goes
        // into the general message, so 500 gives error_code_other formatted with 500.
        switch (code) {
            case 101:
                return context.getString(R.string.error_code_101);
            case 104:
                return context.getString(R.string.error_code_104);
            case 107:
                return context.getString(R.string.error_code_107);
            case 109:
                return context.getString(R.string.error_code_109);
            default:
                return context.getString(R.string.error_code_other, code);
        }
    }
}
