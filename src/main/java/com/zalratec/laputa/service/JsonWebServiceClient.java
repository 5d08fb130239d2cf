/*
 * Adds JSON handling on top of WebServiceClient's string-based HTTP calls. Responses are fetched
 * or decoded as strings and then parsed into a JSONObject or JSONArray. Empty bodies and parse
 * failures print a stack trace and return null, so callers must null-check. Outgoing JSON in any
 * form (stringer, object, array or map) is turned into a string with toString and handed to the
 * base class's string post methods. The static addProperty overloads write one key/value pair into
 * a JSONStringer that must already be inside an open object.
 */
package com.zalratec.laputa.service;

import android.text.TextUtils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class JsonWebServiceClient extends WebServiceClient {
    private static final String TAG = JsonWebServiceClient.class.getSimpleName();

    /**
     * Compared case-insensitively against fetched bodies, so a bare null reply returns null
     * without going through the parser's exception path.
     */
    private static final String NULL = "null";

    /**
     * Decode the http response
     * 
     * @param entity
     * @return
     */
    public final static JSONArray decodeEntityAsJSONArray(HttpEntity entity) {
        String responseString = decodeEntityAsString(entity);
        JSONArray jArray = null;

        // Unlike the getUrlAs methods, there is no literal null check here: a body reading null
        // fails to parse, its stack trace is printed, and null is returned.
        if (!TextUtils.isEmpty(responseString)) {
            try {
                jArray = new JSONArray(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jArray;
    }

    /**
     * Decode the http response
     * 
     * @param entity
     * @return
     */
    public static final JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
        String responseString = decodeEntityAsString(entity);
        JSONObject json = null;

        if (!TextUtils.isEmpty(responseString)) {
            try {
                json = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public static final void addProperty(JSONStringer json, String key, Object value)
            throws JSONException {
        json.key(key).value(value);
    }

    public static final void addProperty(JSONStringer json, String key, boolean value)
            throws JSONException {
        json.key(key).value(value);
    }

    /**
     * JSONStringer rejects NaN or infinite doubles with a JSONException.
     */
    public static final void addProperty(JSONStringer json, String key, double value)
            throws JSONException {
        json.key(key).value(value);
    }

    public static final void addProperty(JSONStringer json, String key, long value)
            throws JSONException {
        json.key(key).value(value);
    }

    public JsonWebServiceClient(String baseUrl) {
        super(baseUrl);
    }

    protected final JSONObject getUrlAsJSONObject(String url) {
        String json = getUrlAsString(url);

        if (!TextUtils.isEmpty(json) && !NULL.equalsIgnoreCase(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected final JSONArray getUrlAsJSONArray(String url) {
        String json = getUrlAsString(url);

        if (!TextUtils.isEmpty(json) && !NULL.equalsIgnoreCase(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected final JSONArray getUrlBuilderAsJSONArray(WebServiceUrlBuilder builder) {
        // A null builder fails fast with an unchecked exception, treating it as a programming
        // error rather than returning null as a failed fetch does.
        if (builder == null) {
            throw new IllegalArgumentException("Url builder must not be null");
        }

        return getUrlAsJSONArray(builder.build());
    }

    protected final boolean postContent(String url, JSONStringer json) {
        return postContent(url, json.toString());
    }

    protected final boolean postContent(String url, JSONObject json) {
        return postContent(url, json.toString());
    }

    protected final boolean postContent(String url, JSONArray json) {
        return postContent(url, json.toString());
    }

    /**
     * The map is converted to a JSONObject first, so it follows the same serialization path as the
     * JSONObject overload.
     */
    protected final boolean postContent(String url, Map<?, ?> map) {
        return postContent(url, new JSONObject(map));
    }

    /**
     * These variants return the raw HttpEntity for the caller to decode, for example with
     * decodeEntityAsJSONObject, while postContent reports only a boolean.
     */
    protected final HttpEntity postContentForResult(String url, JSONStringer json) {
        return postContentForResult(url, json.toString());
    }

    protected final HttpEntity postContentForResult(String url, JSONObject json) {
        return postContentForResult(url, json.toString());
    }

    protected final HttpEntity postContentForResult(String url, JSONArray json) {
        return postContentForResult(url, json.toString());
    }

    protected final HttpEntity postContentForResult(String url, Map<?, ?> map) {
        return postContentForResult(url, new JSONObject(map));
    }
}
