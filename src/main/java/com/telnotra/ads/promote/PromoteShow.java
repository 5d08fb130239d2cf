package com.telnotra.ads.promote;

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
        ShowInfo info = new ShowInfo(json);
        SharedPreferences preferences = PreferencesHelper.getPreferences(context,
                "promote_" + info.id);
        if (preferences.getBoolean("Show", false)) {
            return;
        }
        PromoteReminder.checkBox = new CheckBox(context);
        PromoteReminder.checkBox.setText("Don't show again");
        new AlertDialog.Builder(context)
                .setTitle(info.title)
                .setMessage(info.message)
                .setView(PromoteReminder.checkBox)
                .setPositiveButton("OK", new PromoteConfirmListener(preferences, context, info))
                .setNeutralButton("Open", new OpenUrlListener(context, info))
                .show();
    }
}
