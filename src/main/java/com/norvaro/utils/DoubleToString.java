package com.norvaro.utils;

import java.util.Locale;

public class DoubleToString {

    /**
     * The amount with 2 decimals, e.g. "1500" gives "1500.00". Anything that is not a number (null,
     * "null", "") comes back as it is: callers fill a whole panel in one try, so this must not throw.
     */
    public static String convertTwo(String value) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(value));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }
}
