/*
 * Implements the camera helpers on android.hardware.Camera. Capabilities are found by opening
 * every camera and pairing each supported preview size with each supported frame rate, and
 * findClosestCapability picks one of them for a requested size, rate and facing. openCamera turns
 * the facing into a real camera id and writes it back into the capability, which the two rotation
 * methods later take as their cameraId. Two settings flags read at construction adjust the
 * front-camera rotations.
 */
package com.jalvatra.media.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.CommonSettingsHolder;

import java.util.ArrayList;
import java.util.List;

public final class DefaultCameraUtils implements CameraUtils
{
	/**
	 * Adds 180 degrees to the front-camera frame rotation.
	 */
	private boolean videoTabletFix = false;
	/**
	 * Turns the front-camera preview and frame rotations by a further 180 degrees.
	 */
	private boolean previewHorizontalFix = false;

/* ------------------------------------------------------------------------ */
// lifecycle

	public DefaultCameraUtils() {
		super();

		// With no settings loaded, both flags stay false.
		if (CommonSettingsHolder.getInstance().getCommonSettings() != null)	{
			this.videoTabletFix = CommonSettingsHolder.getInstance().getCommonSettings().isVideoTabletFixEnabled();
			this.previewHorizontalFix = CommonSettingsHolder.getInstance().getCommonSettings().isPreviewHorizontalFixEnabled();
		}

		Log.i("VippieCameraApiL9: isTablet: " + this.videoTabletFix);
	}


/* ------------------------------------------------------------------------ */

	@Override
	public final List<CameraCapability> getCapabilities() {
		return DefaultCameraUtils.enumerateCapabilities();
	}

	/**
	 * Chooses among options of the same facing by height first, then width, then frame rate,
	 * preferring values at or above the request with the smallest excess. It returns desired
	 * itself when options is null or nothing is chosen. Example, request 352x288@10 over
	 * 320x240@15, 352x288@15 and 640x480@30: 320x240 is taken first, 352x288 replaces it because
	 * it reaches the requested height, and 640x480 is rejected as further above, so the result is
	 * 352x288@15.
	 */
	@Override
	public final CameraCapability findClosestCapability(List<CameraCapability> options, CameraCapability desired) {
		CameraCapability result = desired;

		if (options != null) {
			int index = -1;
			int size = options.size();

			int w, h, r;
			int dw, dh, dr, dw2, dh2, dr2;

			CameraCapability temp;
			// The pick starts at 0x0@0, below any positive request, so the first same-facing
			// option with a positive height is accepted when the requested height is positive.
			w = h = r = 0;

			for (int i = 0; i < size; i++) {
				temp = options.get(i);
				if (temp.frontFacing == desired.frontFacing) {
					// temp - current
					dw = temp.width - desired.width;
					dh = temp.height - desired.height;
					dr = temp.frameRate - desired.frameRate;
					// other - already selected
					dw2 = w - desired.width;
					dh2 = h - desired.height;
					dr2 = r - desired.frameRate;

					// Accepts a height at or above the request that is no further from it than the
					// current pick, or any height not lower than a current pick that is still
					// below the request.
					if (
						((dh >= 0) && (dh <= Math.abs(dh2))) ||
						((dh2 < 0) && (dh >= dh2))
					) {
						// Only an equal height goes on to the width test; a different height that
						// passed above replaces the pick outright.
						if (dh == dh2) {
							if (
								((dw >= 0) && (dw <= Math.abs(dw2))) ||
								((dw2 < 0) && (dw >= dw2))
							) {
								// Same size as the current pick, so the frame rate decides.
								if (dw == dw2 && dh == dh2) {
									// try selecting frame rate
									if (
										((dr >= 0) && (dr <= dr2)) ||
										((dr2 < 0) && (dr >= dr2))
									) {
										// The candidate is taken when the current rate is below
										// the request; otherwise only an exact size match at or
										// above the requested rate replaces it, so with a request
										// of 10, a current 15 loses to a candidate 10.
										if (dr2 != dr && dr2 < 0) {
											w = temp.width; h = temp.height; r = temp.frameRate;
											index = i;
										}
										else if (
											(temp.height == desired.height) &&
											(temp.width == desired.width) &&
											(temp.frameRate >= desired.frameRate)
										) {
											w = temp.width; h = temp.height; r = temp.frameRate;
											index = i;
										}
									}
								}
								else {
									w = temp.width; h = temp.height; r = temp.frameRate;
									index = i;
								}
							}
						}
						else {
							w = temp.width; h = temp.height; r = temp.frameRate;
							index = i;
						}
					}
				}
			}

			if (index >= 0) {
				result = options.get(index);
			}
		}

		return result;
	}

/* ------------------------------------------------------------------------ */

	@Override
	public final boolean hasMultipleCameras() {
	    return (Camera.getNumberOfCameras() > 1);
	}

	@Override
	public final CameraCapturer createCapturer(SurfaceView preview, CameraCapability capability) {
		// With no camera at all, the caller gets a capturer whose methods do nothing.
		return
			(Camera.getNumberOfCameras() > 0) ?
			new AndroidCameraCapturer(preview, this, capability) :
			new NullCameraCapturer()
		;
	}

	@Override
	public final void applyParameters(android.hardware.Camera camera, CameraCapability capability) {
		android.hardware.Camera.Parameters parameters = camera.getParameters();
		// NV21 matches the 12 bits per pixel that the capturer allocates for each buffer.
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewSize(capability.width, capability.height);
		parameters.setPreviewFrameRate(capability.frameRate);
		camera.setParameters(parameters);
	}

	@Override
	public final Camera openCamera(CameraCapability capability) {
		// A back request, or a front request on a device with no front camera, uses camera 0; a
		// front request otherwise takes the first front camera.
		int index = 0; // default to the first camera

		if (capability.frontFacing) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			int size = android.hardware.Camera.getNumberOfCameras();
			for (int i = 0; i < size; i++) {
				android.hardware.Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					index = i;
					break;
				}
			}
		}

		if (index != capability.cameraId) {
			// This changes the passed capability, which may be an entry of the cached capability
			// list.
			capability.cameraId = index; // store the real camera id in the capability
		}

		return android.hardware.Camera.open(index);
	}

	@Override
	public final int getPreviewRotation(int cameraId, int rotation) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);

		int degrees = 0;
		// rotation is a Surface.ROTATION_* constant turned into degrees; any other value counts as
		// 0.
		switch (rotation) {
			case Surface.ROTATION_0:   break;
			case Surface.ROTATION_90:  degrees = 90;  break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int result = 0;
		// Front cameras mirror, so the sum is inverted: sensor 270 at ROTATION_0 gives 270, then
		// (360 - 270) % 360 = 90. Back cameras subtract: sensor 90 at ROTATION_90 gives 0.
		if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if (this.previewHorizontalFix) {
				degrees = (degrees + 180) % 360;
			}
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		}
		else {
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	@Override
	public final int getCaptureRotation(int cameraId, int rotation) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);

		int result = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// This can be negative, and Java's % keeps the sign, so 360 is added before the final %.
			// Sensor 90 with device 270 gives -180, and then 180.
			result = (info.orientation - rotation);

			// rotation here is the device orientation in degrees, not a Surface constant. With
			// videoTabletFix, sensor 270 at device 0 gives 270 - 180 = 90.
			int value = this.videoTabletFix ? 180 : 0;
			value = (result - value) % 360;
			result = (value + 360) % 360;

			if (this.previewHorizontalFix) {
				result = (result - 180) % 360;
			}
		}
		else {
			// Back camera: sensor 90 with device 270 gives 360, which wraps to 0.
			result = (info.orientation + rotation + 360) % 360;
		}

		return result;
	}

/* ------------------------------------------------------------------------ */

	private static ArrayList<CameraCapability> enumerateCapabilities() {
		// Opens and releases each camera in turn; any exception ends the scan, and the options
		// gathered so far are returned.
		ArrayList<CameraCapability> options = new ArrayList<CameraCapability>();

		Camera camera;
		Camera.Parameters parameters;

		try {
			int cameras = android.hardware.Camera.getNumberOfCameras();

			ArrayList<CameraCapability> sizes;

			for (int cameraId = 0; cameraId < cameras; cameraId++) {
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(cameraId, info);
				boolean facing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
				int orientation = info.orientation;

				camera = Camera.open(cameraId);
				parameters = camera.getParameters();

				List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
				// A camera that lists no preview sizes adds nothing.
				if (sizeList != null) {
					sizes = new ArrayList<CameraCapability>();
					for (Camera.Size size : sizeList) {
						// Each size gets 10 fps here, and it is kept only when the camera lists no
						// frame rates.
						sizes.add(new CameraCapability(cameraId, facing, size.width, size.height, 10, orientation));
					}

					List<Integer> frameRateList = parameters.getSupportedPreviewFrameRates();
					if (frameRateList != null) {
						// Every size is paired with every rate, so 4 sizes and 3 rates give 12
						// entries for this camera.
						for (CameraCapability size : sizes) {
							for (Integer frameRateValue : frameRateList) {
								options.add(new CameraCapability(
									cameraId, facing, size.width, size.height, frameRateValue.intValue(), size.orientation
								));
							}
						}
					}
					else {
						options.addAll(sizes);
					}
				}
				camera.release();
			}
		}
		catch (Exception e) {
		}

		return options;
	}
}
