/*
 * showUpdate starts PromoteActivity with the update flag set, and that activity calls back into
 * show to build the dialog over itself.
 */
package com.telnotra.ads.promote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the dialog of an update entry. It cannot be dismissed: Update opens the download page,
 * Cancel (Exit for an expired version) ends the app.
 */
public class UpdateShow {

    public void showUpdate(Context context, String json) {
        PromoteActivity.start(context, json, true);
    }

    static void show(Activity activity, ShowInfo info) {
        new AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setMessage(info.message)
                .setCancelable(false)
                .setPositiveButton("Update", new OpenUrlListener(activity, info))
                .setNegativeButton(info.expired ? "Exit" : "Cancel", info.expired
                        ? new ExpiredCancelListener() : new UpdateCancelListener(activity, info))
                .show();
    }
}
