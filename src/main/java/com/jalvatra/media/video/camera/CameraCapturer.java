package com.jalvatra.media.video.camera;

/**
 * Lifecycle is: set the listener, start, stop, then release.
 */
public interface CameraCapturer
{
	void setListener(CameraFrameListener listener);
	void startRecording2();
	void stopRecording2();
	void release2();
}
