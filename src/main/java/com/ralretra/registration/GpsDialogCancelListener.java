/*
 * Supplies a dialog button listener that ignores the click entirely.
 */
package com.ralretra.registration;

import android.content.DialogInterface;

public final class GpsDialogCancelListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
