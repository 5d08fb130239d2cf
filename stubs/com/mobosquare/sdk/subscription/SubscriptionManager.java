/*
 * Checks the address, and on success reports begin, posts email and productKey on a new thread,
 * then reports the outcome through the main looper. A bad address skips onSubscribeBegin and
 * reports only false. The listener is captured when startSubscribe is called, so a later
 * setSubscribeListener does not redirect a subscription already started. getInstance ignores its
 * context, and startSubscribe ignores extras.
 */
package com.mobosquare.sdk.subscription;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mobosquare.sdk.subscription.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the newsletter SDK's subscription manager (the SDK is served by no registry): it
 * checks the address, sends it with the product key to the newsletter server off the main thread,
 * and tells the listener the outcome on the main thread.
 */
public class SubscriptionManager {

    /** The newsletter server's subscribe address; the local stand-in server answers it. */
    public static final String SUBSCRIBE_URL = "http://newsletter.sdk.example/subscribe";

    /** Hears of one subscription, on the main thread. */
    public interface SubscriptionListener {
        void onSubscribeBegin();

        void onSubscribeCancel();

        void onSubscribeComplete(boolean success);
    }

    private static SubscriptionManager sInstance;

    private SubscriptionListener mListener;

    private SubscriptionManager() {
    }

    public static synchronized SubscriptionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscriptionManager();
        }
        return sInstance;
    }

    public void setSubscribeListener(SubscriptionListener listener) {
        mListener = listener;
    }

    /**
     * Subscribes the address to the newsletter of the product; a bad address fails at once.
     */
    public void startSubscribe(final String email, final String productKey, final Bundle extras) {
        final SubscriptionListener listener = mListener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!StringUtil.isEmailValid(email)) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onSubscribeComplete(false);
                    }
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onSubscribeBegin();
                }
            }
        });
        new Thread(new Runnable() {
            public void run() {
                final boolean success = send(email, productKey);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onSubscribeComplete(success);
                        }
                    }
                });
            }
        }, "newsletter subscription").start();
    }

    /** Posts the form email and productKey; true when the server answers 200. */
    private static boolean send(String email, String productKey) {
        try {
            StringBuilder form = new StringBuilder();
            form.append("email=").append(URLEncoder.encode(email, "UTF-8"));
            form.append("&productKey=").append(URLEncoder.encode(String.valueOf(productKey), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(SUBSCRIBE_URL).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}
