/*
 * Sends one POST per call on a fresh HttpClient and returns the answer as an in-memory stream;
 * every failure becomes null.
 */
package com.zalratec.laputa.util.security;

import com.zalratec.laputa.util.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Posts to the Blazer book site.
 */
public class LaputaHttpClient {

    /**
     * The body of what a POST to the URL answers, or null when the request fails or the answer is
     * no 200.
     */
    public static InputStream postBlazerURLAsInputStream(String url) {
        HttpClient client = HttpClient.newInstance(null, false);
        try {
            HttpResponse response = client.execute(new HttpPost(url));
            // The body is read in full before the status check and before the shutdown in finally,
            // so the returned stream does not depend on the closed connection.
            byte[] body = EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || body == null) {
                return null;
            }
            return new ByteArrayInputStream(body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
