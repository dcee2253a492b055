/*
 * Contract for a capture source: register a listener, start, stop, then release.
 */
package com.jalvatra.media.video.camera;

public interface CameraCapturer
{
	void setListener(CameraFrameListener listener);
	void startRecording();
	void stopRecording();
	void release();
}
