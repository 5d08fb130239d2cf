/*
 * Hosts an update or promotion dialog. start packs the entry JSON and an update flag into the
 * intent; onCreate parses them back into a ShowInfo and hands it to UpdateShow.show or
 * PromoteShow.show, which build the dialog over this activity.
 */
package com.telnotra.ads.promote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

/**
 * The window of an update or promotion dialog. The check's answer comes after the screen that
 * started it may have finished (the launcher finishes at once on a later start), so the dialog
 * opens over the app in an activity of its own; PromoteConfirmListener finishes it.
 */
public class PromoteActivity extends Activity {

    private static final String EXTRA_ENTRY = "entry";
    private static final String EXTRA_IS_UPDATE = "isUpdate";

    static void start(Context context, String json, boolean isUpdate) {
        Intent intent = new Intent(context, PromoteActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an activity, such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ENTRY, json);
        intent.putExtra(EXTRA_IS_UPDATE, isUpdate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ShowInfo info = new ShowInfo(getIntent().getStringExtra(EXTRA_ENTRY));
            if (getIntent().getBooleanExtra(EXTRA_IS_UPDATE, false)) {
                UpdateShow.show(this, info);
            } else {
                PromoteShow.show(this, info);
            }
        } catch (JSONException e) {
            // An entry that is not JSON, or has no "message", makes ShowInfo throw. The activity
            // then closes without showing anything.
            finish();
        }
    }
}
