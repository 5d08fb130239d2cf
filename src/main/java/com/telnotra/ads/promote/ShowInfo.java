/*
 * Parses one server entry into final fields when it is constructed.
 */
package com.telnotra.ads.promote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an update or promotion entry of the ad server says: {"id", "title", "message", "url",
 * "expired"}; id names a promotion, expired marks the running version as no longer usable.
 */
final class ShowInfo {
    final String id;
    final String title;
    final String message;
    final String url;
    final boolean expired;

    ShowInfo(String json) throws JSONException {
        JSONObject entry = new JSONObject(json);
        id = entry.optString("id");
        title = entry.optString("title");
        // message is the only required key: getString throws JSONException when it is absent,
        // while the other keys fall back to an empty string or false.
        message = entry.getString("message");
        url = entry.optString("url");
        expired = entry.optBoolean("expired");
    }
}
