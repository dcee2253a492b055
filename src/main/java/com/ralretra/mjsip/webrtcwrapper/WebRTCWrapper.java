package com.ralretra.mjsip.webrtcwrapper;

import com.jalvatra.media.video.VideoRenderer;

import java.nio.ByteBuffer;

public class WebRTCWrapper {

    /**
     * Holds one renderer at a time; a later setVideoRenderer call replaces it, and passing null
     * stops delivery.
     */
    private static VideoRenderer sVideoRenderer;

    public static void setVideoRenderer(VideoRenderer videoRenderer) {
        sVideoRenderer = videoRenderer;
    }

    /**
     * The return type is Object, matching what renderVideoFrameCallback casts back. The buffer is
     * direct, so its memory is outside the Java heap.
     */
    public static Object allocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /**
     * Passes a video frame to the registered renderer.
     *
     * @param data   direct ByteBuffer holding the video frame.
     * @param width  video frame width.
     * @param height video frame height.
     */
    public static void renderVideoFrameCallback(Object data, int width, int height) {
        // Frames arriving while no renderer is set are dropped silently. A non-ByteBuffer argument
        // throws ClassCastException.
        if (sVideoRenderer != null) {
            sVideoRenderer.renderVideoFrame((ByteBuffer) data, width, height);
        }
    }

    public static native void setVideoEngineSettings(int mode, int budget, int width, int height);

    public static native void setDefaultCameraNative(boolean frontCamera);

    public static native void switchCameraNative();

    public static native boolean isCameraSwitchAvailableNative();

    public static native void setDefaultDeviceOrientationNative(boolean isNaturalOrientation);

    /**
     * Sets the echo cancellation status.
     *
     * @param enable flag to enable/disable the echo cancellation functionality.
     */
    public static native int setECStatus(boolean enable);

    /**
     * Sets the acoustic echo control mode for mobile (AECM).
     */
    public static native int setAecmMode(int echoMode, boolean stereoMode);

    /**
     * Sets the noise suppression status.
     *
     * @param enable flag to enable/disable the noise suppression functionality.
     */
    public static native int setNSStatus(boolean enable);

    /**
     * Sets the automatic gain control status.
     *
     * @param enable flag to enable/disable the gain control functionality.
     */
    public static native int setAGCStatus(boolean enable);

    /**
     * Two native methods take the same flag; VideoEngineWebRTC calls only this suffixed one.
     */
    public static native void setInternetConnectionTypeNative(boolean is2G3G);

    public static native void setInternetConnectionType(boolean is2G3G);

    public static native int setLoudspeakerStatus(boolean enable);

    @Deprecated
    public static native boolean getLoudspeakerStatus();

    public static native int setDTMFMode(boolean enable);

    /**
     * Mutes or unmutes the microphone for the given call.
     *
     * @param call the call where the operation will be applied.
     * @param mute flag to mute/unmute the microphone.
     */
    public static native int setCallMute(int call, boolean mute);

    /**
     * Returns the mute status of the given call.
     *
     * @param call the call to query.
     * @return true if the call is muted, otherwise false
     */
    public static native boolean getCallMuteStatus(int call);

    /**
     * Returns the statistics of the given call.
     *
     * @param call the call to get the statistics for.
     * @return statistics
     */
    public static native String getCallInfoStatistics(int call);

}
