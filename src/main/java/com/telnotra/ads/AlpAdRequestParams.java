/*
 * Turns three context objects into the query string of an ad-server request: client id, device id,
 * package name and version, in that fixed order. Uri.encode percent-encodes each value on its own,
 * so a space or & inside a value cannot split the string.
 */
package com.telnotra.ads;

import android.net.Uri;

/** The fields of a request to the ad server. */
public class AlpAdRequestParams {

    private final AlpDeviceContext device;
    private final AlpAppContext app;
    private final AlpSharedContext shared;

    public AlpAdRequestParams(AlpDeviceContext device, AlpAppContext app, AlpSharedContext shared) {
        this.device = device;
        this.app = app;
        this.shared = shared;
    }

    /** The fields as a URL query string (client_guid, device_id, package, version). */
    public String getQueryString() {
        return "client_guid=" + Uri.encode(shared.getClientGuid())
                + "&device_id=" + Uri.encode(device.getDeviceId())
                + "&package=" + Uri.encode(app.getPackageName())
                + "&version=" + Uri.encode(app.getVersionName());
    }
}
