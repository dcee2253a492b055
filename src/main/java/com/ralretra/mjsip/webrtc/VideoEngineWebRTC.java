/*
 * Singleton camera control whose constructor registers the instance as WebRTCWrapper's video
 * renderer, so decoded frames from the native callback reach it. Each camera, orientation,
 * connection and video-settings call forwards unchanged to the matching native method in
 * WebRTCWrapper.
 */
package com.ralretra.mjsip.webrtc;

import com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper;
import com.jalvatra.media.video.control.BaseCameraControl;

public class VideoEngineWebRTC extends BaseCameraControl {

    private static VideoEngineWebRTC sInstance = null;

    /**
     * Each construction re-registers, replacing whatever renderer WebRTCWrapper's single static
     * slot held before.
     */
    VideoEngineWebRTC() {
        WebRTCWrapper.setVideoRenderer(this);
    }

    public static VideoEngineWebRTC getInstance() {
        // Creation runs under the class lock, so concurrent first calls build one instance and
        // register the renderer once.
        synchronized (VideoEngineWebRTC.class) {
            if (sInstance == null) {
                sInstance = new VideoEngineWebRTC();
            }
        }
        return sInstance;
    }

    @Override
    public void switchCamera() {
        WebRTCWrapper.switchCameraNative();
    }

    @Override
    public boolean isCameraSwitchAvailable() {
        return WebRTCWrapper.isCameraSwitchAvailableNative();
    }

    @Override
    public void setDefaultCamera(boolean frontCamera) {
        WebRTCWrapper.setDefaultCameraNative(frontCamera);
    }

    @Override
    public void setDefaultDeviceOrientation(boolean isNaturalOrientation) {
        WebRTCWrapper.setDefaultDeviceOrientationNative(isNaturalOrientation);
    }

    @Override
    public void setInternetConnectionType(boolean is2G3G) {
        WebRTCWrapper.setInternetConnectionTypeNative(is2G3G);
    }

    @Override
    public void setVideoSettings(int mode, int budget, int width, int height) {
        WebRTCWrapper.setVideoEngineSettings(mode, budget, width, height);
    }
}
