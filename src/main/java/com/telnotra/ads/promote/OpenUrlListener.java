/*
 * A dialog button handler that opens the entry's url in whichever app handles ACTION_VIEW.
 */
package com.telnotra.ads.promote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Opens the download or target page of an update or promotion entry, closing the dialog's window. */
final class OpenUrlListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final ShowInfo info;

    OpenUrlListener(Context context, ShowInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
        // The activity is finished only when the context is one; any other context has no window
        // to close.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
