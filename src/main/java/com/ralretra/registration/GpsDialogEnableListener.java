/*
 * Opens the system location source settings screen from the given activity when a dialog button is
 * clicked, whichever button it is.
 */
package com.ralretra.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class GpsDialogEnableListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public GpsDialogEnableListener(Activity act) {
        this.activity = act;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
