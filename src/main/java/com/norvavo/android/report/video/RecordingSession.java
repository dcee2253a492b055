package com.norvavo.android.report.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.ImageAttachmentModel;
import com.norvavo.android.report.ScreenshotHelper;
import com.norvavo.android.ui.ProblemActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into an mp4 through MediaProjection, from the screen capture permission
 * result until stopRecording. The video then becomes an attachment of the bug and the problem
 * form opens again.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordingSession {

    private static final String TAG = RecordingSession.class.getSimpleName();

    static final int FRAME_RATE = 30;

    Context context;
    Handler handler;

    private int resultCode;
    private Intent data;

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private File videoFile;

    public RecordingSession(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The result of the screen capture permission activity.
     */
    public void setResultCodeAndData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    /**
     * Returns false when the user refused the capture or the recorder cannot start.
     */
    public synchronized boolean startRecording() {
        if (isRecording() || data == null) {
            return false;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            return false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Encoders want even sizes.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        videoFile = ScreenshotHelper.newAttachmentFile(context, "video_", ".mp4");
        recorder = new MediaRecorder();
        try {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(FRAME_RATE);
            recorder.setVideoEncodingBitRate(DaggerInjector.get().getBootstrapConfiguration().getVideoBitrate());
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.prepare();
            projection.registerCallback(projectionCallback, handler);
            virtualDisplay = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, handler);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LibLog.e(TAG, "Cannot start screen recording: " + e);
            release();
            videoFile.delete();
            return false;
        }
        return true;
    }

    /**
     * Stops the recording and attaches the video to the bug.
     */
    public void stopRecording() {
        boolean recorded;
        synchronized (this) {
            if (!isRecording()) {
                return;
            }
            try {
                recorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet
                recorded = false;
            }
            release();
        }
        if (recorded) {
            DaggerInjector.get().getBug().addAttachment(new ImageAttachmentModel(videoFile.getAbsolutePath()));
            DaggerInjector.get().getImageOperationManager().notifyImageOperationFinished();
        } else {
            videoFile.delete();
        }
        DaggerInjector.get().getNavigationCenter().onScreenRecordingStopped();
        ProblemActivity.start(context);
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
        data = null;
    }

    /**
     * The system can end the projection itself (e.g. from its own cast notification).
     */
    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            stopRecording();
        }
    };
}
