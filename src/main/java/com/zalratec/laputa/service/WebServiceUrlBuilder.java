/*
 * Assembles request URLs from a base server URL, a path made of slash-prefixed segments, and query
 * parameters kept in insertion order. Values are URL-encoded as UTF-8 when added, while keys and
 * path segments are appended as given. build joins the base, the path and a "?key=value&..."
 * query.
 */
package com.zalratec.laputa.service;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.protocol.HTTP;

public class WebServiceUrlBuilder {

    /**
     * LinkedHashMap keeps the order in which keys were first added; adding an existing key again
     * replaces its value but keeps its original position.
     */
    private final Map<String, String> mQueries;

    private String mPath;

    private String mServerUrl;

    protected WebServiceUrlBuilder(final String serverUrl) {
        this.mPath = "";
        this.mQueries = new LinkedHashMap<String, String>();
        setServerUrl(serverUrl);
    }

    protected final String getServerUrl() {
        return this.mServerUrl;
    }

    public final void setServerUrl(final String url) {
        // A null or empty URL is rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("server url may not be null.");
        }
        this.mServerUrl = (url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
    }


    /**
     * Adds '/' before each segment's string form without encoding it, so appendPath("users", 42)
     * adds "/users/42". No arguments leaves the path unchanged.
     */
    public final void appendPath(final Object... segements) {
        StringBuilder buf = new StringBuilder();
        for (Object segement : segements) {
            buf.append('/');
            buf.append(segement);
        }
        this.mPath += buf.toString();
    }


    /**
     * Replaces the whole path, and calling it with no arguments resets the path to "".
     */
    public void setPath(final Object... segements) {
        StringBuilder buf = new StringBuilder();
        for (Object segement : segements) {
            buf.append('/');
            buf.append(segement);
        }
        this.mPath = buf.toString();
    }


    public final void addQuery(final String key, final String value) {
        String v = value;
        // null and "" both become an empty value, which is rendered as "key=".
        if (TextUtils.isEmpty(v)) {
            v = "";
        }
        try {
            // URLEncoder applies form encoding, so "a b&c" is stored as "a+b%26c".
            this.mQueries.put(key, URLEncoder.encode(v, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
        }
    }


    /**
     * A null object is stored as an empty value, not as the text "null".
     */
    public final void addQuery(final String key, final Object value) {
        if (value != null) {
            addQuery(key, String.valueOf(value));
        } else {
            addQuery(key, "");
        }
    }


    public final void addQuery(final String key, final boolean value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final byte value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final char value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final short value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final int value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final long value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final float value) {
        addQuery(key, String.valueOf(value));
    }


    public final void addQuery(final String key, final double value) {
        addQuery(key, String.valueOf(value));
    }


    public String build() {
        return this.mServerUrl + buildPathAndQuery();
    }


    /**
     * Returns just the path when there are no queries; path "/v1" with a=1 and b=x gives
     * "/v1?a=1&b=x".
     */
    public String buildPathAndQuery() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.mPath);
        Set<Entry<String, String>> entrySet = this.mQueries.entrySet();
        if (!entrySet.isEmpty()) {
            buf.append('?');
            for (Entry<String, String> entry : entrySet) {
                buf.append(entry.getKey());
                buf.append('=');
                buf.append(entry.getValue());
                buf.append('&');
            }
            // Removes the '&' that the loop leaves after the last pair.
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }
}
