/*
 * Reads the phone's telephony device id through the system TelephonyManager and turns every
 * failure into an empty string.
 */
package com.telnotra.ads;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The device the ad client runs on. */
public class AlpDeviceContext {

    private final Context context;

    public AlpDeviceContext(Context context) {
        this.context = context;
    }

    /** The phone's device id; "" where the phone has none or keeps it from the app. */
    public String getDeviceId() {
        // A missing telephony service, a null id and a refused permission (SecurityException) all
        // end in "", so callers never receive null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
