package com.jalvatra.media.video.camera;

/**
 * One capture option of a camera: which camera, its facing, preview size, frame rate and the
 * sensor orientation. cameraId and frontFacing change when a capturer opens another camera.
 */
public final class CameraCapability {

	public int cameraId;
	public boolean frontFacing;
	public final int width;
	public final int height;
	public final int frameRate;
	public final int orientation;

	public CameraCapability(int cameraId, boolean frontFacing, int width, int height, int frameRate, int orientation) {
		this.cameraId = cameraId;
		this.frontFacing = frontFacing;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
		this.orientation = orientation;
	}
}
