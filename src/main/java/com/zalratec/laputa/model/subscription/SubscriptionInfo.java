package com.zalratec.laputa.model.subscription;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalratec.laputa.util.StringUtil;

/**
 * The subscription information that device used to check the status of the
 * license
 */
public class SubscriptionInfo {
    /** The package name of the app that query the subscription status */
    private String mPackageName;

    /** The email address of the user account */
    private String mEmail;

    /** Extra subscription data */
    private Bundle mExtras;

    public SubscriptionInfo(Context context, String email) {
        // Delegates with null extras, so getExtras returns null for objects built this way.
        this(context, email, null);
    }

    public SubscriptionInfo(Context context, String email, Bundle extras) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null.");
        }

        // TextUtils.isEmpty rejects both null and "", although the message mentions only null.
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("email may not be null.");
        }

        // Runs after the empty check, so isEmailValid never receives null or "".
        if (!StringUtil.isEmailValid(email)) {
            throw new IllegalArgumentException("email address is not valid.");
        }

        // Only the package name is kept; the Context itself is not retained.
        mPackageName = context.getPackageName();
        mEmail = email;
        this.mExtras = extras;
    }

    public SubscriptionInfo(String packageName, String email) {
        this(packageName, email, null);
    }

    public SubscriptionInfo(String packageName, String email, Bundle extras) {
        // An empty packageName is rejected here, while the Context constructors take it from the
        // Context instead.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName may not be null.");
        }

        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("email may not be null.");
        }

        if (!StringUtil.isEmailValid(email)) {
            throw new IllegalArgumentException("email address is not valid.");
        }

        mPackageName = packageName;
        mEmail = email;
        mExtras = extras;
    }

    /**
     * Returns the email address of the user account
     *
     * @return email address of the user account
     */
    public final String getEmail() {
        return mEmail;
    }

    /**
     * Sets the email address of the user account
     *
     * @param email new email address of the user account
     */
    public final void setEmail(String email) {
        // Unlike the constructors, this setter does no checks, so a null or invalid email can be
        // stored.
        this.mEmail = email;
    }

    /**
     * Returns the package name of the app that query the subscription status
     *
     * @return the package name of the app that query the subscription status
     */
    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * Sets the package name of the app that query the subscription status
     *
     * @param packageName of the app that query the subscription status
     */
    public final void setPackageName(String packageName) {
        // No empty check here, unlike the constructor.
        this.mPackageName = packageName;

    }

    /**
     * Returns the extra subscription data
     * 
     * @return the extras
     */
    public final Bundle getExtras() {
        return mExtras;
    }
    
    /**
     * Sets the extra subscription data
     * 
     * @param extras the extras to set
     */
    public final void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

}
