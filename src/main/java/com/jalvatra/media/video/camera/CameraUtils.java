/*
 * Camera helpers for the capturer and controller: listing and matching capabilities, creating a
 * capturer, opening and configuring a camera, and computing preview and frame rotations in
 * degrees.
 */
package com.jalvatra.media.video.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

interface CameraUtils
{
	List<CameraCapability> getCapabilities();
	CameraCapability findClosestCapability(List<CameraCapability> options, CameraCapability desired);

	boolean hasMultipleCameras();

	CameraCapturer createCapturer(SurfaceView preview, CameraCapability capability);

	void applyParameters(Camera camera, CameraCapability capability);
	int getPreviewRotation(int cameraId, int rotation);
	int getCaptureRotation(int cameraId, int rotation);

	Camera openCamera(CameraCapability capability);
}
