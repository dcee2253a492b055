/*
 * Controls capture: startCapture matches the requested size, rate and facing against capabilities
 * listed once at construction. It then starts a capturer on the current preview surface, or waits
 * for CameraPreviewManager to provide one. Every camera start, stop and release runs on one
 * single-thread executor, so these run in the order requested and off the caller's thread.
 * Captured frames go to a native method along with the handle given at construction, and without a
 * handle they are dropped.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

import com.ralretra.commons.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieCameraController implements
	CameraPreviewManager.PreviewListener,
	CameraFrameListener
{
	/**
	 * Handle passed back to the native frame method; meaningful only when mHasNativeCapturer is
	 * set.
	 */
	private long mNativeCapturer;
	private boolean mHasNativeCapturer = false;

	/**
	 * Single worker that runs every camera start and stop in turn; in this class, mVippieCamera is
	 * only read and written from tasks on it.
	 */
	private ExecutorService mExecutor;

	private CameraCapturer mVippieCamera;
	private CameraUtils mVippieCameraUtils;
	private List<CameraCapability> mCameraCapabilities;
	/**
	 * Capability handed to the next capturer: the closest match to mRequestedCapability.
	 */
	private CameraCapability mLastRequestedCapability;
	/**
	 * The raw request; switchCamera flips its facing and matches it again.
	 */
	private CameraCapability mRequestedCapability;

/* ------------------------------------------------------------------------ */
// lifecycle

	public VippieCameraController() {
		super();
		init();
	}

	public VippieCameraController(long nativeCapturer) {
		Log.v("VippieCameraController(): nativeCapturer:" + nativeCapturer);
		mNativeCapturer = nativeCapturer;
		mHasNativeCapturer = true;
		init();
	}

	private void init() {
		Log.v("VippieCameraController(): init()");
		mVippieCameraUtils = new DefaultCameraUtils();

		// Default request is the front camera at 352x288 and 10 fps, with id -1 until openCamera
		// stores the real one; both fields start as the same object.
		mLastRequestedCapability = new CameraCapability(-1, true, 352, 288, 10, 270);
		mRequestedCapability = mLastRequestedCapability;
		// Opens every camera once to list capabilities, and the list is reused by every later
		// match.
		mCameraCapabilities = mVippieCameraUtils.getCapabilities();
		mExecutor = Executors.newSingleThreadExecutor();
	}

	public synchronized void release() {
		Log.v("VippieCameraController(): release()");

		// The stop task is queued before shutdown, and shutdown still runs tasks already queued,
		// so the camera does get released. The public methods must not be called afterwards, since
		// they use the executor and utils cleared here.
		stopCapture();
		CameraPreviewManager.getInstance().setPreviewListener(null);

		if (mExecutor != null) {
			mExecutor.shutdown();
			mExecutor = null;
		}

		mVippieCameraUtils = null;
		mLastRequestedCapability = null;
	}

/* ------------------------------------------------------------------------ */
// public interface

	public synchronized void startCapture(boolean useFrontCamera, int width, int height, int frameRate) {
		Log.v("VippieCameraController(): startCapture() useFront: " + useFrontCamera + " width: " + width + " height: "+ height + " fps: " + frameRate);

		CameraCapability temp = new CameraCapability(-1, useFrontCamera, width, height, frameRate, -1);
		mRequestedCapability = temp;
		// The next handleStartCamera uses this value; a capturer that is already running keeps its
		// old capability until it is stopped.
		mLastRequestedCapability = mVippieCameraUtils.findClosestCapability(mCameraCapabilities, temp);

		SurfaceView preview = CameraPreviewManager.getInstance().getPreview();
		// With a surface the start is queued at once; otherwise the controller registers for one.
		// Registering calls back straight away with onCameraPreviewDisabled, which queues a stop,
		// and the start follows when a preview is set.
		if (preview != null) {
			mExecutor.execute(new Runnable() {
				public final void run() {
					handleStartCamera(preview);
				}
			});
		}
		else {
			CameraPreviewManager.getInstance().setPreviewListener(this);
		}
	}

	public synchronized void stopCapture() {
		Log.v("VippieCameraController(): stopCapture()");

		// Unregistering first keeps a later setPreview from restarting capture; a null listener
		// gets no callback.
		CameraPreviewManager.getInstance().setPreviewListener(null);
		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStopCamera();
			}
		});
	}

	public synchronized void switchCamera() {
		Log.v("VippieCameraController(): switchCamera()");

		mExecutor.execute(new Runnable() {
			public final void run() {
				try {
					// The whole switch runs as one executor task, so stop, rematch and start
					// cannot interleave with other camera tasks; any failure is ignored.
					handleStopCamera();
					// Flips the facing on the last request, then matches again against
					// the other camera's options.
					synchronized (VippieCameraController.this) {
						mRequestedCapability.frontFacing = !mRequestedCapability.frontFacing;
						mLastRequestedCapability = mVippieCameraUtils.findClosestCapability(mCameraCapabilities, mRequestedCapability);
					}
					SurfaceView preview = CameraPreviewManager.getInstance().getPreview();
					if (preview != null) {
						handleStartCamera(preview);
					}
					else {
						CameraPreviewManager.getInstance().setPreviewListener(VippieCameraController.this);
					}
				}
				catch (Exception e) {
				}
			}
		});
	}

	protected void handleStartCamera(SurfaceView preview) {
		// Only one capturer exists at a time, so start requests are ignored while one is running.
		if (mVippieCamera == null) {
			mVippieCamera = mVippieCameraUtils.createCapturer(preview, mLastRequestedCapability);
			// The listener must be set before startRecording, which calls onCameraRecordingStarted
			// on it.
			mVippieCamera.setListener(this);
			mVippieCamera.startRecording();
		}
	}

	private void handleStopCamera() {
		if (mVippieCamera != null) {
			// stopRecording reports the stop while the listener is still set, and release then
			// frees the camera.
			mVippieCamera.stopRecording();
			mVippieCamera.release();
			mVippieCamera = null;
		}
	}

	public synchronized boolean isCameraSwitchAvailable() {
		boolean result = mVippieCameraUtils.hasMultipleCameras();
		Log.v("VippieCameraController(): isCameraSwitchAvailable: " + result);
		return result;
	}

/* ------------------------------------------------------------------------ */
// CameraFrameListener

	@Override
	public void onCameraRecordingStarted(CameraCapturer capturer) {
	}

	@Override
	public void onCameraRecordingStopped(CameraCapturer capturer) {
	}

	@Override
	public void onCapturedFrame(CameraCapturer capturer, byte[] data, int width, int height, int orientation) {
		// Runs on the camera callback thread; data is requeued to the camera when this returns, so
		// the native side can use it only during the call.
		if (mHasNativeCapturer) {
			ProvideCameraFrame(data, data.length, width, height, orientation, mNativeCapturer);
		}
	}

/* ------------------------------------------------------------------------ */
// CameraPreviewManager.PreviewListener

	@Override
	public void onCameraPreviewProvided(final SurfaceView preview) {
		Log.v("VippieCameraController: onCameraPreviewProvided() preview: " + preview);
		// Called on whatever thread sets the preview; the start is moved to the executor so camera
		// work stays in one ordered queue.
		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStartCamera(preview);
			}
		});
	}

	@Override
	public void onCameraPreviewDisabled() {
		Log.v("VippieCameraController(): onCameraPreviewDisabled()");
		// When the preview is removed, the capturer is stopped and released, and a new preview
		// restarts it with mLastRequestedCapability.
		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStopCamera();
			}
		});
	}

/* ------------------------------------------------------------------------ */
// native interface to used implementation

	private native void ProvideCameraFrame(byte[] data, int length, int width, int height, int orientation, long nativeCapturer);
}
