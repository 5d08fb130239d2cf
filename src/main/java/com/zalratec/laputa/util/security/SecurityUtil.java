/*
 * Sends one GET per call on a fresh HttpClient and returns the body text, throwing IOException
 * when the request fails or the answer is not 200.
 */
package com.zalratec.laputa.util.security;

import com.zalratec.laputa.util.HttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the Blazer book site.
 */
public class SecurityUtil {

    /**
     * The body of what a GET of the URL answers, read as UTF-8.
     *
     * @throws IOException when the request fails or the answer is no 200
     */
    public static String HttpRequest(String url) throws IOException {
        HttpClient client = HttpClient.newInstance(null, false);
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // The body is already consumed, so the message carries only the URL and status
                // line; finally still shuts the client down.
                throw new IOException(url + ": " + response.getStatusLine());
            }
            return body;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
