/*
 * Checks input strings against two patterns; null is invalid for both.
 */
package com.sollabex.zja.smarthomes.util;

import java.util.regex.Pattern;

public class PhoneValidator {

    /** A mainland mobile number: 11 digits, starting with 13 to 19. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to fit, so a number with a +86 prefix or with spaces
        // fails.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        // The part after @ needs at least one dot, so a host without a dot is rejected.
        return email != null && EMAIL.matcher(email).matches();
    }
}
