/*
 * encrypt and decrypt undo each other: XORing with the same key bytes twice gives back the input,
 * so decrypt(encrypt(t, k), k) equals t. The three-argument decrypt only joins its key parts into
 * one string first.
 */
package com.telnotra.ads;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The ad protocol's encoding of a request's sig and of the configs the server sends: the UTF-8
 * text XORed with the UTF-8 bytes of a key, in Base64. A config is keyed by the server's key and
 * the device id together, so that only the device that asked can read it.
 */
public final class AlpSecurityUtil {

    private AlpSecurityUtil() {
    }

    public static String encrypt(String text, String key) throws UnsupportedEncodingException {
        return Base64.encodeToString(xor(text.getBytes("UTF-8"), key), Base64.NO_WRAP);
    }

    /** Reads a config that the server encrypted with the key {@code key + deviceId}. */
    public static String decrypt(String text, long key, String deviceId)
            throws UnsupportedEncodingException {
        // The long becomes its decimal text before the device id is appended, e.g. key 42 and id
        // "abc" give the key "42abc".
        return decrypt(text, key + deviceId);
    }

    /** The reverse of {@link #encrypt}. */
    public static String decrypt(String text, String key) throws UnsupportedEncodingException {
        return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), "UTF-8");
    }

    /**
     * Works in place on data and returns that same array. Both callers pass an array of their own,
     * from getBytes or Base64.decode.
     */
    private static byte[] xor(byte[] data, String key) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: byte i uses key byte i mod key length, e.g. with a
            // 3-byte key, data byte 4 takes key byte 1. An empty key throws ArithmeticException
            // here.
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return data;
    }
}
