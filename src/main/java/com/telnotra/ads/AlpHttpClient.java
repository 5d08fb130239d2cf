/*
 * Performs a blocking HTTP GET and holds the whole body in memory as a Response, whose text is
 * read as UTF-8. Connecting and reading each give up after 30 seconds, and any status other than
 * 200 becomes an IOException that names the code and url.
 */
package com.telnotra.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP GET client of the ad server. */
public class AlpHttpClient {

    private static final int TIMEOUT_MS = 30000;

    /** Fetches url; only an HTTP 200 answer counts. */
    public Response get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode connects and waits for the status line, so the two timeouts above
            // must already be set when it runs.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            // The body is copied in 4096-byte chunks until read returns -1. The stream is closed
            // here, and the connection is released in the outer finally even when a read fails.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new Response(body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    /** The body of an answer. */
    public static class Response {
        private final byte[] body;

        Response(byte[] body) {
            this.body = body;
        }

        public String asString() throws IOException {
            return new String(body, "UTF-8");
        }
    }
}
