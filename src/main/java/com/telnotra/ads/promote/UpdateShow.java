package com.telnotra.ads.promote;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;

/**
 * Shows the dialog of an update entry. It cannot be dismissed: Update opens the download page,
 * Cancel (Exit for an expired version) ends the app.
 */
public class UpdateShow {

    public void showUpdate(Context context, String json) throws JSONException {
        ShowInfo info = new ShowInfo(json);
        new AlertDialog.Builder(context)
                .setTitle(info.title)
                .setMessage(info.message)
                .setCancelable(false)
                .setPositiveButton("Update", new OpenUrlListener(context, info))
                .setNegativeButton(info.expired ? "Exit" : "Cancel", info.expired
                        ? new ExpiredCancelListener() : new UpdateCancelListener(context, info))
                .show();
    }
}
