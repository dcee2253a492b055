package com.norvavo.android.notification;

import com.norvavo.android.inject.DaggerInjector;

/**
 * Shows and cancels the SDK's notifications: report, video recording and upload.
 */
public class Notifier {

    ReportNotification reportNotification;

    VideoNotification videoNotification;

    UploadNotification uploadNotification;

    public Notifier() {
        DaggerInjector.get().inject(this);
    }

    public void showReportNotification() {
        reportNotification.show();
    }

    /**
     * Shows only while a recording runs; the report notification gives way to it then.
     */
    public void showVideoNotification() {
        videoNotification.show();
        if (videoNotification.recordingSession.isRecording()) {
            reportNotification.cancel();
        }
    }

    public void cancelVideoNotification() {
        videoNotification.cancel();
    }

    public void showUploadNotification() {
        uploadNotification.show();
    }

    public void updateUploadProgress(int percent) {
        uploadNotification.setProgress(percent);
    }

    public void cancelUploadNotification() {
        uploadNotification.cancel();
    }

    public void clearNotifications() {
        reportNotification.cancel();
        videoNotification.cancel();
        uploadNotification.cancel();
    }
}
