/*
 * Operations a camera control offers: camera switching, context, connection and camera defaults,
 * orientation, video settings, a listener for rendered frames, and the local preview surface.
 */
package com.jalvatra.media.video.control;

import android.content.Context;
import android.view.SurfaceView;

import com.jalvatra.media.video.frame.FrameListener;

public interface CameraControl
{
	public boolean isCameraSwitchAvailable();
	public void switchCamera();

	public void setContext(Context context);
	public void setInternetConnectionType(boolean defaultMode);
	public void setDefaultCamera(boolean frontCamera);
	public void setDefaultDeviceOrientation(boolean isNaturalOrientation);

	public void setVideoSettings(int mode, int budget, int width, int height);
	public void setVideoRenderListener(FrameListener listener);
	public void setCameraPreview (SurfaceView preview);
}
