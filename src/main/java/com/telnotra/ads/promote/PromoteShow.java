/*
 * Decides whether a promotion is shown and builds its dialog. showPromote parses the entry and
 * looks up the "Show" flag in the preference file named "promote_" plus the entry's id. It starts
 * PromoteActivity only when that flag is unset or false. PromoteActivity then calls show, which
 * stores a new reminder checkbox and builds a dialog with OK and Open buttons that the back key
 * cannot dismiss.
 */
package com.telnotra.ads.promote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.telnotra.ads.PreferencesHelper;

import org.json.JSONException;

/**
 * Shows the dialog of a promotion entry, with a "don't show again" box, unless that box was ticked
 * and confirmed for this promotion before (flag "Show" in the promotion's own preferences).
 */
public class PromoteShow {

    public void showPromote(Context context, String json) throws JSONException {
        // The JSON is parsed here and again in PromoteActivity, so a malformed entry throws to the
        // caller before any screen opens.
        if (!preferences(context, new ShowInfo(json)).getBoolean("Show", false)) {
            PromoteActivity.start(context, json, false);
        }
    }

    private static SharedPreferences preferences(Context context, ShowInfo info) {
        return PreferencesHelper.getPreferences(context, "promote_" + info.id);
    }

    static void show(Activity activity, ShowInfo info) {
        PromoteReminder.checkBox = new CheckBox(activity);
        PromoteReminder.checkBox.setText("Don't show again");
        new AlertDialog.Builder(activity)
                .setTitle(info.title)
                .setMessage(info.message)
                .setView(PromoteReminder.checkBox)
                .setCancelable(false)
                .setPositiveButton("OK", new PromoteConfirmListener(preferences(activity, info), activity, info))
                .setNeutralButton("Open", new OpenUrlListener(activity, info))
                .show();
    }
}
