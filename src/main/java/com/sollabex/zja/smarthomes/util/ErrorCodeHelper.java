package com.sollabex.zja.smarthomes.util;

import android.content.Context;

import com.sollabex.zja.smarthomes.R;

/** Shows a message for a non-zero "code" in a server reply. */
public class ErrorCodeHelper {

    public static void showError(Context context, int code) {
        ToastUtil.show(context, getMessage(context, code));
    }

    public static void handleErrorCode(Context context, int code) {
        showError(context, code);
    }

    public static void handleCode(Context context, int code) {
        showError(context, code);
    }

    private static String getMessage(Context context, int code) {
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
