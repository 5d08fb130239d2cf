/*
 * Treats a null string and a zero-length string the same way.
 */
package com.telnotra.ads.util;

/** String helpers of the ads package. */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
