/*
 * Capturer whose methods all do nothing; createCapturer returns it when the device reports no
 * cameras.
 */
package com.jalvatra.media.video.camera;

public final class NullCameraCapturer implements CameraCapturer {

    @Override
    public final void release() {
    }

    @Override
    public final void setListener(CameraFrameListener listener) {
    }

    @Override
    public final void startRecording() {
    }

    @Override
    public final void stopRecording() {
    }
}
