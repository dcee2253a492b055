package com.norvavo.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

/**
 * Access to the screen-capture service for video attachments (Lollipop and later; the video
 * attachment type is only offered there).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionManagerWrapper {

    final Context context;

    public MediaProjectionManagerWrapper(Context context) {
        this.context = context;
    }

    MediaProjectionManager getManager() {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * The system intent that asks the user to allow screen capture.
     */
    public Intent createScreenCaptureIntent() {
        return getManager().createScreenCaptureIntent();
    }
}
