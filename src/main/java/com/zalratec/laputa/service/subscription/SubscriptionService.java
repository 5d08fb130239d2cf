package com.zalratec.laputa.service.subscription;

import android.os.Bundle;

/**
 * The subscription client service.
 * 
 */
public interface SubscriptionService {

    /**
     * Subscribe API path name
     */
    public static final String API_PATH_SUBSCRIBE = "subscribe";

    /**
     * Unsubscribe API path name
     */
    public static final String API_PATH_UNSUBSCRIBE = "unsubscribe";

    /**
     * Check whether is subscribed API path name
     */
    public static final String API_PATH_VALIDATE = "subValidate";

    /**
     * Subscribe by package name and data context
     * 
     * @param packageName
     *            the sender package name
     * @param email
     *            the target email address
     * @param extras
     *            the data context
     * @return {@code true} if succeeded, {@code false} otherwise
     */
    public boolean subscribe(String packageName, String email, Bundle extras);

    /**
     * Unsubscribe specified package by package name and email address.
     * 
     * @param packageName
     *            the sender package name
     * @param email
     *            the target email address
     * @return {@code true} if succeeded, {@code false} otherwise
     */
    public boolean unsubscribe(String packageName, String email);

    /**
     * Check whether specified package is subscribed.
     * 
     * @param packageName
     *            the sender package name
     * @param email
     *            the target email address
     * @return {@code true} if is subscribed, {@code false} otherwise
     */
    public boolean isSubscribed(String packageName, String email);

}
