/*
 * Click listener for the update dialog's cancel button: it logs the context's class and class
 * loader, then kills the app's own process, so cancelling the update ends the app.
 */
package com.telnotra.ads.promote;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.telnotra.ads.util.LogHelper;

/** Called when user cancels the dialog. */
final class UpdateCancelListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final ShowInfo info;

    UpdateCancelListener(Context context, ShowInfo updateInfo) {
        this.context = context;
        this.info = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.i("UpdateReminder", "update cancel");

        LogHelper.i("UpdateReminder", "1111" + context.getClass().toString());
        LogHelper.i("UpdateReminder", "1111" + context.getClassLoader().toString());
        // killProcess on myPid stops this process at once, so nothing after this click runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
