package com.norvavo.android.ui.controller;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities for a result on behalf of the attachment operations.
 */
public class ActivityController {

    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
