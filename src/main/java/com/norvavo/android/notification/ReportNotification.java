package com.norvavo.android.notification;

import android.app.Notification;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.report.ReportDialogWrapper;
import com.norvavo.android.report.video.RecordingSession;

/**
 * Ongoing notification of QA mode; a tap opens the report dialog. It gives way to the video
 * notification while the screen is recorded.
 */
public class ReportNotification extends BaseNotification {

    static final int ID = 0x4150;

    ReportDialogWrapper reportDialogWrapper;

    Configuration configuration;

    RecordingSession recordingSession;

    @Override
    int getId() {
        return ID;
    }

    @Override
    void build(Notification.Builder builder) {
        builder.setContentTitle(context.getString(R.string.applause_notification_report_title))
                .setContentText(context.getString(R.string.applause_notification_report_text));
    }

    @Override
    public void show() {
        if (configuration.mode == Applause.Mode.QA && !recordingSession.isRecording()) {
            super.show();
        }
    }

    @Override
    void onClicked() {
        reportDialogWrapper.show();
    }
}
