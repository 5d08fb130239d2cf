/*
 * Base for web-service clients that send GET and POST requests through a fresh HttpClient per call
 * and turn responses into entities, strings, streams or booleans. Each request gets its client
 * from createHttpClient, which merges the overridable defaults (user agent, dummy SSL) with any
 * per-URL HttpClientConfig. The request then passes through the prepareRequest hook before it is
 * executed, and only status 200 counts as success. Response bodies are decoded by the static
 * helpers, which unwrap gzip or deflate content encoding. A URL registered with rememberResponse
 * gets its last HttpResponse stored after every request, to be read with peekResponse or taken
 * with forgetResponse.
 */
package com.zalratec.laputa.service;

import android.text.TextUtils;

import com.zalratec.laputa.util.HttpClient;
import com.zalratec.laputa.util.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class WebServiceClient {

    private static final String TAG = WebServiceClient.class.getSimpleName();

    /**
     * Buffer size passed to GZIPInputStream when a gzip body is unwrapped.
     */
    public static final int BUFFER_SIZE = 8192;

    protected static final String SECURE_HTTP_SCHEMA = "https";

    /**
     * Compared case-insensitively with the response's Content-Encoding value to choose the
     * decompressing stream.
     */
    protected static final String COMPRESS_FORMAT_GZIP = "gzip";
    protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";
    protected static final String COMPRESS_FORMAT_NONE = null;

    /**
     * Get decoded entity as String.
     */
    public static String decodeEntityAsString(final HttpEntity entity) {
        // Stays null when the entity is null or when any step throws; exceptions are printed and
        // not rethrown.
        String stringResult = null;
        if (entity != null) {
            try {
                InputStream in = null;
                String charset = null;
                String format = null;
                boolean decompression = false;
                // Only "gzip" or "deflate" in any case leads to unwrapping; any other value, or no
                // Content-Encoding header, falls through to EntityUtils on the raw body.
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    format = contentEncoding.getValue();
                    if (WebServiceClient.COMPRESS_FORMAT_GZIP.equalsIgnoreCase(format)) {
                        in = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
                        decompression = true;
                    } else if (WebServiceClient.COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(format)) {
                        in = new InflaterInputStream(entity.getContent());
                        decompression = true;
                    }
                }
                if (decompression && in != null) {
                    // The charset comes from the entity's Content-Type header, because the
                    // decompressed stream carries no header of its own.
                    charset = EntityUtils.getContentCharSet(entity);
                    stringResult = StringUtil.stringFromInputStream(in, charset);
                } else {
                    // EntityUtils.toString decodes with the entity's declared charset and falls
                    // back to ISO-8859-1 when none is declared.
                    stringResult = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringResult;
    }

    /**
     * Get decoded entity as boolean.
     */
    public static boolean decodeEntityAsBoolean(final HttpEntity entity) {
        // Boolean.valueOf gives true only for "true" in any case, so "TRUE" gives true while "1",
        // other text, or a null from a failed or non-200 request gives false.
        return Boolean.valueOf(decodeEntityAsString(entity));
    }

    /**
     * Returns a stream over the body: a GZIPInputStream or InflaterInputStream for gzip or deflate
     * encoding, otherwise the entity's own content. It returns null if the entity is null or
     * opening the content throws. The stream is not closed here, so closing it is left to the
     * caller.
     */
    public static InputStream decodeEntityAsStream(final HttpEntity entity) {
        InputStream inputstream = null;
        if (entity != null) {
            try {
                InputStream in = null;
                String format = null;
                boolean decompression = false;
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    format = contentEncoding.getValue();
                    if (WebServiceClient.COMPRESS_FORMAT_GZIP.equalsIgnoreCase(format)) {
                        in = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
                        decompression = true;
                    } else if (WebServiceClient.COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(format)) {
                        in = new InflaterInputStream(entity.getContent());
                        decompression = true;
                    }
                }
                if (decompression && in != null) {
                    if (TextUtils.isEmpty(format)) {
                        EntityUtils.getContentCharSet(entity);
                    }
                    inputstream = in;
                } else {
                    inputstream = entity.getContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputstream;
    }

    /**
     * Responses keyed by URL. A key exists only after rememberResponse, and saveResponse writes
     * only to keys that already exist, so URLs that were never registered are not stored. Every
     * access synchronizes on the map itself.
     */
    private final Map<String, HttpResponse> mRememberedResponses = new HashMap<String, HttpResponse>();

    /**
     * Per-URL client settings that createHttpClient looks up by the exact URL string; entries
     * marked once are removed on their first lookup.
     */
    private final Map<String, HttpClientConfig> mConfigs = new HashMap<String, HttpClientConfig>();

    private String mServerUrl;
    private String mCompressionFormat;

    public WebServiceClient(final String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    public final String getCompressionFormat() {
        return this.mCompressionFormat;
    }

    /**
     * Registers the URL with a null placeholder, and the next request to exactly that URL replaces
     * the placeholder with its response. Calling it again resets the stored response to null.
     */
    protected final void rememberResponse(final String url) {
        synchronized (this.mRememberedResponses) {
            this.mRememberedResponses.put(url, null);
        }
    }

    /**
     * Called from finally blocks, so it runs on success, on a non-200 status and on failure alike.
     * When execute threw, response is null and a remembered URL then maps to null.
     */
    private void saveResponse(final String url, final HttpResponse response) {
        synchronized (this.mRememberedResponses) {
            if (this.mRememberedResponses.containsKey(url)) {
                this.mRememberedResponses.put(url, response);
            }
        }
    }

    /**
     * Returns the last saved response, or null, and stops remembering the URL, so later requests
     * to it are no longer stored.
     */
    protected final HttpResponse forgetResponse(final String url) {
        synchronized (this.mRememberedResponses) {
            return this.mRememberedResponses.remove(url);
        }
    }

    /**
     * Null both when the URL is not remembered and when no request to it has finished since
     * rememberResponse.
     */
    protected final HttpResponse peekResponse(final String url) {
        synchronized (this.mRememberedResponses) {
            return this.mRememberedResponses.get(url);
        }
    }

    public final String getServerUrl() {
        return this.mServerUrl;
    }

    /**
     * Runs a GET and returns the entity only for status 200; any other status, or an exception,
     * gives null. The body is not read here, so the caller decodes it with one of the static
     * helpers.
     */
    protected final HttpEntity getUrl(final String url) {
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpGet get = new HttpGet(url);
            prepareRequest(get, url);
            response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == code) {
                entity = response.getEntity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when createHttpClient or execute throws, which stores null for a
            // remembered URL.
            saveResponse(url, response);
        }
        return entity;
    }

    protected final HttpEntity getUrl(final String url, final String authorization) {
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpGet get = new HttpGet(url);
            // Added before prepareRequest, so a subclass hook still sees the header and can
            // replace it.
            get.addHeader("authorization", authorization);
            prepareRequest(get, url);
            response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == code) {
                entity = response.getEntity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            saveResponse(url, response);
        }
        return entity;
    }

    /**
     * A non-200 or failed GET yields a null entity, and decodeEntityAsStream then returns null.
     */
    protected final InputStream getUrlAsStream(final String url) {
        HttpEntity entity = getUrl(url);
        return decodeEntityAsStream(entity);
    }

    protected final InputStream getUrlAsStream(final String url, final String authorization) {
        HttpEntity entity = getUrl(url, authorization);
        return decodeEntityAsStream(entity);
    }

    protected final String getUrlAsString(final String url) {
        HttpEntity entity = getUrl(url);
        return decodeEntityAsString(entity);
    }

    protected WebServiceUrlBuilder newUrlBuilder() {
        return newUrlBuilder(false);
    }

    protected WebServiceUrlBuilder newUrlBuilder(final boolean secure) {
        String url = this.mServerUrl;
        if (secure && url.startsWith("http:")) {
            url = url.replaceFirst("http:", SECURE_HTTP_SCHEMA + ":");
        }
        return new WebServiceUrlBuilder(url);
    }

    /**
     * Reports true only for status 200; any other status or an exception gives false. The response
     * entity is not read here.
     */
    protected final boolean postContent(final String url, final HttpEntity entity) {
        HttpResponse response = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpPost post = new HttpPost(url);
            // A null entity sends a POST with no body, which the no-argument overload relies on.
            if (entity != null) {
                post.setEntity(entity);
            }
            prepareRequest(post, url);
            response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == code) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            saveResponse(url, response);
        }
        return false;
    }

    protected final boolean postContent(final String url) {
        return postContent(url, (HttpEntity) null);
    }

    protected final boolean postContent(final String url, final InputStream in, final long length) {
        // The client reads the stream during execute, and InputStreamEntity treats a negative
        // length as an unknown size.
        return postContent(url, new InputStreamEntity(in, length));
    }

    protected final boolean postContent(final String url, final List<? extends NameValuePair> parameters) {
        boolean result = false;
        try {
            // Form fields are encoded as UTF-8. An UnsupportedEncodingException would be dropped
            // and false returned.
            result = postContent(url, parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    protected final boolean postContent(final String url, final List<? extends NameValuePair> parameters,
            final String encoding) throws UnsupportedEncodingException {
        return postContent(url, new UrlEncodedFormEntity(parameters, encoding));
    }

    protected final boolean postContent(final String url, final String content) {
        boolean result = false;
        try {
            result = postContent(url, content, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    protected final boolean postContent(final String url, final String content, final String encoding)
            throws UnsupportedEncodingException {
        // StringEntity marks the body as text/plain with the given charset.
        StringEntity entity = new StringEntity(content, encoding);
        return postContent(url, entity);
    }

    /**
     * Same flow as postContent, but returns the response entity for status 200 and null for any
     * other status or an exception.
     */
    protected final HttpEntity postContentForResult(final String url, final HttpEntity entity) {
        HttpResponse response = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpPost post = new HttpPost(url);
            if (entity != null) {
                post.setEntity(entity);
                // For string bodies, the entity's Content-Encoding and Content-Type headers are
                // also set on the request itself.
                if (entity instanceof StringEntity) {
                    StringEntity stringEntity = (StringEntity) entity;
                    post.setHeader(stringEntity.getContentEncoding());
                    post.setHeader(stringEntity.getContentType());
                }
            }
            prepareRequest(post, url);
            response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != code) {
                return null;
            }
            return response.getEntity();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            saveResponse(url, response);
        }
        return null;
    }

    protected final HttpEntity postContentForResult(final String url) {
        return postContentForResult(url, (HttpEntity) null);
    }

    protected final HttpEntity postContentForResult(final String url, final InputStream in, final long length) {
        return postContentForResult(url, new InputStreamEntity(in, length));
    }

    protected final HttpEntity postContentForResult(final String url, final List<? extends NameValuePair> parameters) {
        HttpEntity result = null;
        try {
            result = postContentForResult(url, parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    protected final HttpEntity postContentForResult(final String url, final List<? extends NameValuePair> parameters,
            final String encoding) throws UnsupportedEncodingException {
        return postContentForResult(url, new UrlEncodedFormEntity(parameters, encoding));
    }

    protected final HttpEntity postContentForResult(final String url, final String content) {
        HttpEntity result = null;
        try {
            result = postContentForResult(url, content, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    protected final HttpEntity postContentForResult(final String url, final String content, final String encoding)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(content, encoding);
        return postContentForResult(url, entity);
    }

    /**
     * Hook called after the request and its entity are set up and just before execute. The default
     * does nothing, and every call from this class passes no extra args.
     */
    protected void prepareRequest(final HttpRequest request, final String url, final Object... args) {

    }

    protected final void setCompressionFormat(final String format) {
        this.mCompressionFormat = format;
    }

    /**
     * Set server url.
     */
    protected final void setServerUrl(final String url) {
        this.mServerUrl = url;
    }


    /**
     * Whether `or not` to use dummy SSL certificate, default is
     * <code>false</code>.
     */
    protected boolean isDummySSL() {
        // Default used by createHttpClient when no config exists for the URL, and by the set and
        // keep helpers that take no SSL flag.
        return false;
    }

    /**
     * Returns default user-agent string of web-service client.
     */
    protected String getDefaultUserAgent() {
        // Default user agent, used when no config supplies a non-empty one; subclasses override
        // this to set it.
        return null;
    }

    /**
     * Create an {@link HttpClient} instance.
     */
    protected HttpClient createHttpClient(final String url) {
        // A config that is present always decides the dummy-SSL flag but replaces the user agent
        // only when its own is non-empty. For example, config agent "" with default "A" keeps "A",
        // and config agent "B" gives "B".
        String userAgent = getDefaultUserAgent();
        boolean dummySSL = isDummySSL();
        // The lookup itself consumes a once config, so it counts as used even if the request then
        // fails.
        HttpClientConfig c = getHttpClientConfig(url);
        if (c != null) {
            dummySSL = c.useDummySSL;
            if (!TextUtils.isEmpty(c.userAgent)) {
                userAgent = c.userAgent;
            }
        }
        return HttpClient.newInstance(userAgent, dummySSL);
    }

    /**
     * Get http-request-client-configuration by url.
     */
    private HttpClientConfig getHttpClientConfig(final String url) {
        // A once entry is returned and removed at the same time, so a second lookup for the same
        // URL gets null and the defaults apply.
        HttpClientConfig c = this.mConfigs.get(url);
        if (c != null) {
            if (c.once) {
                this.mConfigs.remove(url);
            }
        }
        return c;
    }

    /**
     * Set the client config used for requests to the url.
     */
    protected final void setHttpClientConfig(final String url, final HttpClientConfig config) {
        this.mConfigs.put(url, config);
    }

    /**
     * Set a client config used for the next request to the url only.
     */
    protected final void setHttpClientConfig(final String url, final String userAgent, final boolean dummySSL) {
        // Stored with once set to true and an empty authorization.
        setHttpClientConfig(url, userAgent, "", dummySSL, true);
    }

    /**
     * Set a client config used for the next request to the url only.
     */
    protected final void setHttpClientConfig(final String url, final String userAgent) {
        setHttpClientConfig(url, userAgent, "", isDummySSL(), true);
    }

    /**
     * Set a client config with authorization used for the next request to the url only.
     */
    protected final void setHttpClientConfig(final String url, final String userAgent, final String authorization) {
        setHttpClientConfig(url, userAgent, authorization, isDummySSL(), true);
    }

    /**
     * Set a client config used for the next request to the url only.
     */
    protected final void setHttpClientConfig(final String url, final boolean dummySSL) {
        // The current default user agent is copied in when the config is made, not read again at
        // request time.
        setHttpClientConfig(url, getDefaultUserAgent(), "", dummySSL, true);
    }

    /**
     * Set a client config; if <code>once</code> is true it is dropped after the next request.
     */
    protected final void setHttpClientConfig(final String url, final String userAgent, final boolean dummySSL,
            final boolean once) {
        HttpClientConfig c = new HttpClientConfig();
        c.userAgent = userAgent;
        c.useDummySSL = dummySSL;
        // This variant always stores an empty authorization.
        c.authorization = "";
        c.once = once;
        setHttpClientConfig(url, c);
    }

    /**
     * Set a client config; if <code>once</code> is true it is dropped after the next request.
     */
    protected final void setHttpClientConfig(final String url, final String userAgent, final String authorization,
            final boolean dummySSL, final boolean once) {
        HttpClientConfig c = new HttpClientConfig();
        c.userAgent = userAgent;
        c.useDummySSL = dummySSL;
        c.authorization = authorization;
        c.once = once;
        setHttpClientConfig(url, c);
    }

    /**
     * Keep the client config of the specific url for all following requests.
     */
    protected final void keepHttpClientConfig(final String url, final String userAgent) {
        // once is false, so the config stays until another setHttpClientConfig call replaces it
        // for the same URL.
        setHttpClientConfig(url, userAgent, "", isDummySSL(), false);
    }

    /**
     * Keep the client config of the specific url for all following requests.
     */
    protected final void keepHttpClientConfig(final String url, final boolean dummySSL) {
        setHttpClientConfig(url, getDefaultUserAgent(), "", dummySSL, false);
    }

    /**
     * Plain holder with public fields. The constructor sets once to true, so a config built
     * directly and stored through setHttpClientConfig(url, config) is used for a single request
     * unless once is cleared.
     */
    public static class HttpClientConfig {

        public String userAgent;

        public boolean useDummySSL;

        public boolean once;

        public String authorization;

        public HttpClientConfig() {
            this.once = true;
        }
    }
}
