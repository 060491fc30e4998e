/*
 * Maps the phone's region to its calling code, trying the SIM first and the locale second, against
 * a fixed four-entry table.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtil {

    /** Regions (ISO code) and their calling codes. */
    private static final String[][] CODES = {{"CN", "86"}, {"HK", "852"}, {"MO", "853"}, {"TW", "886"}};

    /**
     * The calling code, digits only, of the SIM's region (else the phone's locale), or null for a
     * region not listed: the callers then use 86.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Usually lower-case, such as "hk", and empty without a SIM, hence the locale fallback and
        // the case-insensitive match below: "hk" gives "852", while "US" gives null.
        String iso = tm.getSimCountryIso();
        if (StringUtil.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        for (String[] code : CODES) {
            if (code[0].equalsIgnoreCase(iso)) {
                return code[1];
            }
        }
        return null;
    }
}
