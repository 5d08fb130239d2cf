/*
 * Sends subscription requests for a package name and email address to one fixed server as JSON
 * posts. A single instance is created on the first getInstance call and reused after that. Each of
 * the three operations builds its URL from the base address plus one API path, wraps its arguments
 * in a SubscriptionInfo, serializes that with serializeSubscriptionInfo and posts the string.
 * subscribe and unsubscribe return the post's boolean outcome, while isSubscribed reads the reply
 * entity and decodes it as a boolean.
 */
package com.zalratec.laputa.service.subscription;

import android.os.Bundle;

import com.zalratec.laputa.model.subscription.SubscriptionInfo;
import com.zalratec.laputa.service.JsonWebServiceClient;
import com.zalratec.laputa.service.WebServiceUrlBuilder;

import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The subscription client service implementation.
 * 
 */
public class SubscriptionServiceClient extends JsonWebServiceClient implements
        SubscriptionService {

    /**
     * The unique instance
     */
    private static SubscriptionServiceClient INSTANCE;

    /**
     * The subscription server URL
     */
    private static final String SUBSCRIPTION_SERVER_URL = "http://subscription.bookservice.example";

    /**
     * Property names
     */
    private static final String PROP_EMAIL = "Email";
    private static final String PROP_PACKAGE_NAME = "PackageName";
    private static final String PROP_DATA_CONTEXT = "DataContext";

    /**
     * Private so that instances come only from getInstance; the fixed server URL is handed to the
     * JSON client base class.
     */
    private SubscriptionServiceClient() {
        super(SUBSCRIPTION_SERVER_URL);
    }

    /**
     * Get the static instance.
     * 
     * @return the instance
     */
    public static SubscriptionServiceClient getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SubscriptionServiceClient();
        }
        return INSTANCE;
    }

    @Override
    public boolean subscribe(String packageName, String email, Bundle extras) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(API_PATH_SUBSCRIBE);
        String urlString = builder.build();
        // Only subscribe passes extras, so only its request body can carry a DataContext object.
        SubscriptionInfo info = new SubscriptionInfo(packageName, email, extras);
        String content = serializeSubscriptionInfo(info);
        return postContent(urlString, content);
    }

    @Override
    public boolean unsubscribe(String packageName, String email) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(API_PATH_UNSUBSCRIBE);
        String urlString = builder.build();
        SubscriptionInfo info = new SubscriptionInfo(packageName, email);
        String content = serializeSubscriptionInfo(info);
        return postContent(urlString, content);
    }

    @Override
    public boolean isSubscribed(String packageName, String email) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(API_PATH_VALIDATE);
        String urlString = builder.build();
        SubscriptionInfo info = new SubscriptionInfo(packageName, email);
        String content = serializeSubscriptionInfo(info);
        // Unlike the other two calls, this one needs the reply body, so it uses
        // postContentForResult and decodes the returned entity.
        HttpEntity entity = postContentForResult(urlString, content);
        return decodeEntityAsBoolean(entity);
    }

    /**
     * Serialize subscription information
     * 
     * @param info
     *            the subscription information
     * @return the serialized string
     */
    private static String serializeSubscriptionInfo(SubscriptionInfo info) {
        // A null info yields a null body rather than an exception.
        if (null == info) {
            return null;
        }
        String result = null;
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            addProperty(stringer, PROP_EMAIL, info.getEmail());
            addProperty(stringer, PROP_PACKAGE_NAME, info.getPackageName());
            Bundle bundle = info.getExtras();
            // With a bundle, its entries become a nested object under DataContext, so a key page
            // holding 3 gives "DataContext":{"page":3}; without a bundle the key is left out.
            if (bundle != null) {
                stringer.key(PROP_DATA_CONTEXT);
                stringer.object();
                Set<String> keys = bundle.keySet();
                for (final String key : keys) {
                    Object objectValue = bundle.get(key);
                    stringer.key(key).value(objectValue);
                }
                stringer.endObject();
            }
            // Closes the outer object opened before Email; when a bundle is present, the inner
            // endObject must come first so the nesting balances.
            stringer.endObject();
            result = stringer.toString();
        } catch (JSONException e) {
            // Ignore
        }
        // Stays null if the stringer throws a JSONException partway through.
        return result;
    }

}
