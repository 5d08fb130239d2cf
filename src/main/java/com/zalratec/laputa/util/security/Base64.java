/*
 * Wraps the platform encoder with NO_WRAP, so the output never contains line breaks.
 */
package com.zalratec.laputa.util.security;

/**
 * Base64 for the HTTP Basic authorization header.
 */
public class Base64 {

    /** The bytes in Base64, on one line. */
    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
