package com.zalratec.laputa.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of the web-service clients, and plain downloads.
 */
@SuppressWarnings("deprecation")
public class HttpClient extends DefaultHttpClient {

    private static final int TIMEOUT = 30000;

    private static final String SAFE_URL_CHARS = ":/?#[]@!$&'()*+,;=-._~%";

    /**
     * A client that sends the given user agent (none when null). No caller asks for dummySSL,
     * so server certificates are always checked.
     */
    public static HttpClient newInstance(String userAgent, boolean dummySSL) {
        HttpClient client = new HttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        }
        return client;
    }

    /**
     * Saves what the URL answers into the file. False when the answer is no 200 or the
     * transfer fails.
     */
    public static boolean downloadFile(String url, File dest) {
        HttpClient client = newInstance(null, false);
        try {
            HttpResponse response = client.execute(new HttpGet(encodeUrlString(url)));
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
                if (entity != null) {
                    entity.consumeContent();
                }
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(dest);
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Percent-encodes the characters a URL may not hold as they are (spaces, non-ASCII letters),
     * leaving its reserved characters and existing escapes alone.
     */
    public static String encodeUrlString(String url) {
        StringBuilder result = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c < 0x80 && SAFE_URL_CHARS.indexOf(c) >= 0)) {
                result.append((char) c);
            } else {
                result.append('%').append(String.format("%02X", c));
            }
        }
        return result.toString();
    }
}
