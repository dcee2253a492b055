package com.jalvatra.media.video.control;

import android.content.Context;
import android.view.SurfaceView;

import com.jalvatra.media.video.frame.FrameListener;

/**
 * Controls one video camera: switching, default choices, outgoing size, and where frames and
 * preview go.
 */
public interface CameraControl
{
	public boolean isCameraSwitchAvailable();
	public void switchCamera();

	public void setContext(Context context);
	public void setInternetConnectionType(boolean defaultMode);
	public void setDefaultCamera(boolean defaultMode);
	public void setDefaultDeviceOrientation(boolean defaultMode);

	public void setVideoSettings(int ax, int ay, int az, int outgoingWidth);
	public void setVideoRenderListener(FrameListener listener);
	public void setCameraPreview (SurfaceView preview);
}
