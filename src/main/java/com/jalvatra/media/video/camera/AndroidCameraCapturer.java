/*
 * Drives one android.hardware.Camera for capture. The constructor opens the camera and starts
 * tracking device tilt. startRecording configures the camera, queues preview buffers and starts
 * the preview, and each preview frame then goes to the CameraFrameListener with its size and a
 * rotation. That frame rotation is recomputed whenever the bucketed device orientation changes,
 * while the preview display rotation is set once at start from the screen rotation. setListener
 * must come before startRecording, and release stops recording before it frees the camera.
 */
package com.jalvatra.media.video.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralretra.commons.util.Log;

public final class AndroidCameraCapturer implements SurfaceHolder.Callback, CameraCapturer
{
	protected Context context;
	protected SurfaceView preview;
	protected Camera camera;

	protected CameraCapability capability;
	private CameraUtils utils;

	private CameraFrameListener listener;
	private OrientationEventListener orientationListener;

	private boolean recording;
	/**
	 * Bytes per callback buffer, derived from the capability size in startRecording.
	 */
	private int previewBufferSize;

	/**
	 * Screen rotation in degrees, read once in the constructor and used only to seed
	 * frameRotation.
	 */
	private int displayRotation;
	/**
	 * Degrees passed to setDisplayOrientation at each startRecording.
	 */
	private int previewOrientation;
	/**
	 * Degrees sent with every captured frame; written by the orientation listener and by
	 * startRecording, and read on the camera callback thread.
	 */
	private int frameRotation;
	/**
	 * Last bucketed sensor orientation: 0, 90 or 270 degrees, starting at 0.
	 */
	private int deviceOrientation;

	/**
	 * Guards setListener, startRecording and stopRecording; the SurfaceHolder callbacks lock the
	 * instance itself instead, so they do not exclude those three.
	 */
	private final Object lock = new Object();

	/**
	 * Opens the camera right away. Any failure is logged and leaves camera null, so later calls
	 * fail inside their own try blocks.
	 */
	protected AndroidCameraCapturer(SurfaceView preview, CameraUtils utils, CameraCapability capability) {
		super();
		displayRotation = 0;
		previewOrientation = 0;
		frameRotation = 0;
		deviceOrientation = 0;

		this.preview = preview;
		this.context = preview.getContext();
		this.capability = capability;
		this.utils = utils;
		this.preview.getHolder().addCallback(this);

		try {
			// open camera
			Log.v("VippieCamera: open()");
			Log.v("VippieCamera: detectDefaultScreenRotation()");
			int value = ((Activity)this.context).getWindowManager().getDefaultDisplay().getRotation();
			switch (value) {
				case Surface.ROTATION_90:  value = 90; break;
				case Surface.ROTATION_180: value = 180; break;
				case Surface.ROTATION_270: value = 270; break;
				case Surface.ROTATION_0:
				default:
					value = 0;
					break;
			}
			this.displayRotation = value;
			// Until the sensor reports, frames are tagged with the inverse of the screen rotation:
			// display 90 gives (-90 + 360) % 360 = 270.
			this.frameRotation = (-this.displayRotation + 360) % 360;

			this.orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Starts from the current bucket, so angles outside every window keep the last
					// value; there is no 180 window, so upside down keeps the previous reading.
					int newValue = AndroidCameraCapturer.this.deviceOrientation;
					// Negative values mean the sensor cannot tell, for example when lying flat,
					// and are ignored.
					if (orientation >= 0) {
						// Each window spans 15 degrees either side of 0, 90 or 270: 350 maps to 0,
						// 100 maps to 90, and 200 leaves the value unchanged.
						if ((orientation > 345) || (orientation < 15)) {
							newValue = 0;
						}
						else {
							if ((orientation > 75) && (orientation < 105)) {
								newValue = 90;
							}
							else if ((orientation > 255) && (orientation < 285)) {
								newValue = 270;
							}
						}

						// frameRotation is recomputed only on a real bucket change, using the
						// camera id that openCamera stored in the capability.
						if (newValue != AndroidCameraCapturer.this.deviceOrientation) {
							AndroidCameraCapturer.this.deviceOrientation = newValue;
							AndroidCameraCapturer.this.frameRotation = AndroidCameraCapturer.this.utils.getCaptureRotation(
									AndroidCameraCapturer.this.capability.cameraId, AndroidCameraCapturer.this.deviceOrientation
							);
						}
					}
				}
			};
			// Without an orientation sensor the listener stays disabled, and frameRotation keeps
			// its constructor value until startRecording.
			if (this.orientationListener.canDetectOrientation()) {
				this.orientationListener.enable();
			}

			// openCamera may rewrite capability.cameraId, and the later rotation lookups depend on
			// that id.
			this.camera = utils.openCamera(this.capability);
		}
		catch (Exception e) {
			Log.e("VippieCamera: open() failed", e);
		}
	}

	@Override
	public final void release() {
		Log.v("VippieCamera: release()");

		// Recording is stopped before the camera is released, so the preview and callbacks are
		// shut down on a live camera.
		stopRecording();

		if (this.orientationListener != null) {
			this.orientationListener.disable();
			this.orientationListener = null;
		}

		// After this, preview and camera are null, so a later startRecording fails and is only
		// logged.
		this.preview.getHolder().removeCallback(this);
		this.preview = null;

		if (this.camera != null) {
			this.camera.release();
			this.camera = null;
		}

		this.listener = null;
	}

	@Override
	public final void setListener(CameraFrameListener p) {
		synchronized (this.lock) {
			Log.v("VippieCamera: setVippieCameraListener(): " + p);
			this.listener = p;
		}
	}

	@Override
	public final void startRecording() {
		synchronized (this.lock) {
			Log.v("VippieCamera: startRecording(), started: " + this.recording);
			try	{
				// A second call while recording does nothing.
				if (!this.recording) {
					// Parameters are applied before the preview starts, because the size set here
					// also decides the buffer size computed below.
					this.utils.applyParameters(this.camera, this.capability);

					// getPreviewRotation takes the Surface.ROTATION_* constant, while
					// getCaptureRotation below takes the degrees bucket from the orientation
					// listener.
					int rotation = ((Activity)this.context).getWindowManager().getDefaultDisplay().getRotation();
					this.previewOrientation = this.utils.getPreviewRotation(this.capability.cameraId, rotation);
					this.frameRotation = this.utils.getCaptureRotation(this.capability.cameraId, this.deviceOrientation);

					this.camera.setDisplayOrientation(this.previewOrientation);

					// NV21 uses 12 bits per pixel
					this.previewBufferSize = this.capability.width * this.capability.height * 12 / 8;
					// For 352x288 this is 352*288*12/8 = 152064 bytes; three buffers are queued so
					// the camera can fill one while another is still with the listener.
					this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);
					this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);
					this.camera.addCallbackBuffer(new byte[this.previewBufferSize]);

					this.camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
						public final void onPreviewFrame(byte[] data, Camera camera) {
							// Frames that arrive after recording is cleared are skipped, but their
							// buffer is still returned.
							if (AndroidCameraCapturer.this.recording) {
								try	{
									// data is the camera's own buffer and is requeued as soon as
									// this returns, so a listener that keeps it past the call must
									// copy it.
									AndroidCameraCapturer.this.listener.onCapturedFrame(
										AndroidCameraCapturer.this,
										data,
										AndroidCameraCapturer.this.capability.width, AndroidCameraCapturer.this.capability.height,
										AndroidCameraCapturer.this.frameRotation
									);
								}
								catch (Exception e) {
									// A listener failure is only logged, so the buffer below is
									// still requeued.
									Log.v(e);
								}
							}
							// Returning the buffer keeps the queue filled; otherwise the camera
							// runs out of buffers and stops delivering frames.
							AndroidCameraCapturer.this.camera.addCallbackBuffer(data);
						}
					});

					// If the surface does not exist yet, surfaceCreated attaches it later.
					this.camera.setPreviewDisplay(this.preview.getHolder());
					this.camera.startPreview();
					// Set only after startPreview succeeds; any failure above is logged and leaves
					// recording false.
					this.recording = true;

					// The listener must already be set, and it is told only after recording is
					// true.
					this.listener.onCameraRecordingStarted(this);
				}
			}
			catch (Exception e) {
				Log.v(e);
			}
		}
	}

	@Override
	public final void stopRecording() {
		synchronized (this.lock) {
			// Any failure here, including a camera that never opened, is ignored without logging.
			try	{
				Log.v("VippieCamera: stopRecording(), started: " + this.recording);
				if (this.recording) {
					this.camera.stopPreview();

					// All callbacks are cleared, so no frame reaches the listener after
					// onCameraRecordingStopped.
					this.camera.setErrorCallback(null);
					this.camera.setPreviewCallback(null);
					this.camera.setPreviewCallbackWithBuffer(null);

					this.recording = false;

					this.listener.onCameraRecordingStopped(this);
				}
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public final synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Size changes are ignored; the preview size comes from the capability.
		Log.v("VippieCamera: surfaceChanged ignored: " + format + ": " + width + "x" + height);
	}

	@Override
	public final synchronized void surfaceCreated(SurfaceHolder holder) {
		Log.v("VippieCamera: surfaceCreated");
		if (this.camera != null) {
			try	{
				// Attaches the new surface, which covers a startRecording that ran before the
				// surface existed; errors are ignored.
				this.camera.setPreviewDisplay(holder);
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public final synchronized void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("VippieCamera: surfaceDestroyed");
		if (this.camera != null) {
			try	{
				// Detaches the surface before it goes away; the preview itself is not stopped
				// here.
				this.camera.setPreviewDisplay(null);
			}
			catch (Exception e) {
			}
		}
	}
}
