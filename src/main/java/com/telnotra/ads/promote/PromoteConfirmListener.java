/*
 * Click listener for the promote dialog's confirm button: it stores a flag in the given
 * preferences when the static check box is ticked, and closes the hosting screen when that screen
 * is a PromoteActivity.
 */
package com.telnotra.ads.promote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.telnotra.ads.util.LogHelper;

/** Handles the OK button of the promote dialog. */
final class PromoteConfirmListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
    private final Context context;
    private final ShowInfo info;

    PromoteConfirmListener(SharedPreferences preferences, Context context, ShowInfo info) {
        this.preferences = preferences;
        this.context = context;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogHelper.i("PromoteReminder", "recommendButton_OKcheckbox is checked!");

        // Only a ticked box writes; an unticked box leaves any earlier "Show" value as it was.
        if (PromoteReminder.checkBox.isChecked()) {
            preferences.edit().putBoolean("Show", true).commit();
        }

        // The match is on the class name string, so any context whose class name contains
        // PromoteActivity is cast to Activity and finished.
        if (context.getClass().toString().contains("PromoteActivity")) {
            ((Activity) context).finish();
        }
    }
}
