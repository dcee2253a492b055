package com.norvavo.android.notification;

import android.app.Notification;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

/**
 * Shown while attachments upload, with the progress in percent.
 */
public class UploadNotification extends BaseNotification {

    static final int ID = 0x4152;

    private int progress;

    public UploadNotification() {
        DaggerInjector.get().inject(this);
    }

    @Override
    int getId() {
        return ID;
    }

    @Override
    boolean isClickable() {
        return false;
    }

    @Override
    void build(Notification.Builder builder) {
        builder.setContentTitle(context.getString(R.string.applause_notification_upload_title))
                .setProgress(100, progress, false);
    }

    /**
     * Updates the shown progress, 0 to 100.
     */
    public void setProgress(int percent) {
        progress = percent;
        show();
    }

    @Override
    public void cancel() {
        progress = 0;
        super.cancel();
    }
}
