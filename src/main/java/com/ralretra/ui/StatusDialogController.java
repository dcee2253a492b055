package com.ralretra.ui;

import android.app.Activity;

import com.ralretra.settings.AppSettings;

/**
 * Holds the dialog in which the user edits the presence status, with the screen and the settings
 * it belongs to.
 */
public class StatusDialogController {

    public final Activity context;

    public final AppSettings settings;

    public BaseDialog dialog;

    public StatusDialogController(final Activity context, final AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }
}
