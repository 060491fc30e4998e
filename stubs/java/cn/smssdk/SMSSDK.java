// Stand-in for the SMSSDK verification-code SDK's cn.smssdk.SMSSDK (not served by any registry).
// getVerificationCode makes a 4-digit code for the number and "sends" it: the SMS text is written to
// android.util.Log (tag "SMSSDK") as the phone would receive it. submitVerificationCode checks a code
// against the last one sent to that number; a code is used once. Results go to every registered
// EventHandler, on the calling thread.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 2;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** Codes sent and not yet used, by "+country phone". */
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        // Only digits are checked; the SDK also rejects numbers that do not fit the country's
        // format.
        if (!isNumber(country) || !isNumber(phone)) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("invalid phone number: +" + country + " " + phone));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (sentCodes) {
            sentCodes.put(key(country, phone), code);
        }
        Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": your verification code is " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean matches;
        synchronized (sentCodes) {
            String sent = sentCodes.get(key(country, phone));
            matches = sent != null && sent.equals(code);
            if (matches) {
                sentCodes.remove(key(country, phone));
            }
        }
        if (matches) {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalStateException("wrong verification code for +" + country + " " + phone));
        }
    }

    private static void deliver(int event, int result, Object data) {
        // The SDK calls afterEvent on a worker thread, not the caller's; here each handler runs
        // synchronously before the request method returns.
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    private static Map<String, Object> request(String country, String phone) {
        Map<String, Object> data = new HashMap<>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static String key(String country, String phone) {
        return "+" + country + " " + phone;
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }
}
