package com.sollabex.zja.smarthomes.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneValidatorTest {

    @Test
    public void acceptsElevenDigitMobileNumbersOnly() {
        assertTrue(PhoneValidator.isValidPhone("13812345678"));
        assertTrue(PhoneValidator.isValid("19912345678"));
        assertTrue(PhoneValidator.isPhoneNumber("15012345678"));

        assertFalse(PhoneValidator.isValidPhone("12812345678"));
        assertFalse(PhoneValidator.isValidPhone("1381234567"));
        assertFalse(PhoneValidator.isValidPhone("138123456789"));
        assertFalse(PhoneValidator.isValid("1381234567a"));
        assertFalse(PhoneValidator.isPhoneNumber(""));
        assertFalse(PhoneValidator.isValidPhone(null));
    }
}
