package com.norvavo.android.ui.controller;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * Shows dialog fragments on behalf of the attachment operations.
 */
public class DialogController {

    public void show(DialogFragment dialog, FragmentManager fragmentManager) {
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }
}
