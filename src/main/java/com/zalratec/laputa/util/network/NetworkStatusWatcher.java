/*
 * A BroadcastReceiver that, once registered for connectivity changes, reads the active network
 * again on every broadcast and reports the result to its one listener. The static check also works
 * without registering. mRegistered makes repeated register and unregister calls harmless.
 */
package com.zalratec.laputa.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the connectivity broadcasts and tells its listener when the network comes or goes.
 */
public class NetworkStatusWatcher extends BroadcastReceiver {

    public interface StatusListener {
        void onNetworkStatusChange(boolean isAvailable);
    }

    private StatusListener mStatusListener;
    private boolean mRegistered;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    public void register(Context context) {
        if (!mRegistered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public void unregister(Context context) {
        if (mRegistered) {
            // Guarded because the platform throws when asked to unregister a receiver that is not
            // registered.
            context.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    /**
     * Whether the network can be used now.
     */
    public boolean scanNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's contents are ignored and the state is queried afresh; with no listener
        // the broadcast is dropped.
        if (mStatusListener != null) {
            mStatusListener.onNetworkStatusChange(isNetworkAvailable(context));
        }
    }
}
