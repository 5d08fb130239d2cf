/*
 * Dialog click listener that logs the press and then ends the whole app at once by killing its own
 * process with Process.killProcess.
 */
package com.telnotra.ads.promote;

import android.content.DialogInterface;
import android.util.Log;

/** Called when user cancels the dialog. */
final class ExpiredCancelListener implements DialogInterface.OnClickListener {
    ExpiredCancelListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.i("UpdateReminder", "expiredButton_Cancel");

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
