package com.mobosquare.sdk.subscription.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the newsletter SDK's string helper (the SDK is served by no registry): the address
 * check the app calls.
 */
public final class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    private StringUtil() {
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
