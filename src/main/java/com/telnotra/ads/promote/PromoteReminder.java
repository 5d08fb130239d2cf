/*
 * Holds in one static field the checkbox of the promotion dialog built last, so other code in the
 * package can read it.
 */
package com.telnotra.ads.promote;

import android.widget.CheckBox;

/** The "don't show again" box of the promotion dialog on screen; its OK button reads it. */
final class PromoteReminder {
    static CheckBox checkBox;

    private PromoteReminder() {
    }
}
