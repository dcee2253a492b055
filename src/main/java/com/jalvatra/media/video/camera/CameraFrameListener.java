/*
 * Capturer callbacks: recording started, recording stopped, and each frame with its size and
 * rotation.
 */
package com.jalvatra.media.video.camera;

public interface CameraFrameListener
{
	void onCameraRecordingStarted(CameraCapturer capturer);
	void onCameraRecordingStopped(CameraCapturer capturer);
	void onCapturedFrame(CameraCapturer capturer, byte[] data, int width, int height, int orientation);
}
