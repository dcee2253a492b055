package com.norvavo.android.notification;

import android.app.Notification;

import com.norvavo.android.R;
import com.norvavo.android.report.video.RecordingSession;

/**
 * Shown while the screen is recorded; a tap stops the recording.
 */
public class VideoNotification extends BaseNotification {

    static final int ID = 0x4151;

    RecordingSession recordingSession;

    @Override
    int getId() {
        return ID;
    }

    @Override
    void build(Notification.Builder builder) {
        builder.setContentTitle(context.getString(R.string.applause_notification_video_title))
                .setContentText(context.getString(R.string.applause_notification_video_text));
    }

    @Override
    public void show() {
        if (recordingSession.isRecording()) {
            super.show();
        }
    }

    @Override
    void onClicked() {
        recordingSession.stopRecording();
    }
}
