/*
 * Process-wide holder for the preview SurfaceView and one listener, created lazily by getInstance.
 * Setting either the preview or the listener at once tells the current listener whether a preview
 * exists, so the two calls can come in any order. A listener registered before any preview gets
 * onCameraPreviewDisabled straight away, then onCameraPreviewProvided when setPreview is called. A
 * null listener receives nothing.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

public final class CameraPreviewManager
{
	public static interface PreviewListener
	{
		public void onCameraPreviewProvided(SurfaceView preview);
		public void onCameraPreviewDisabled();
	}

	private static CameraPreviewManager instance = null;

	public static synchronized CameraPreviewManager getInstance() {
		if (CameraPreviewManager.instance == null) {
			CameraPreviewManager.instance = new CameraPreviewManager();
		}
		return CameraPreviewManager.instance;
	}

/* ------------------------------------------------------------------------ */


	protected PreviewListener listener = null;
	protected SurfaceView preview = null;

	public final void setPreview(SurfaceView value) {
		this.preview = value;

		if (this.listener != null) {
			if (this.preview != null) {
				this.listener.onCameraPreviewProvided(this.preview);
			}
			else {
				this.listener.onCameraPreviewDisabled();
			}
		}
	}

	public final SurfaceView getPreview() {
		return this.preview;
	}


	public final void setPreviewListener(PreviewListener value) {
		this.listener = value;

		if (this.listener != null) {
			if (this.preview != null) {
				this.listener.onCameraPreviewProvided(this.preview);
			}
			else {
				this.listener.onCameraPreviewDisabled();
			}
		}
	}
}
