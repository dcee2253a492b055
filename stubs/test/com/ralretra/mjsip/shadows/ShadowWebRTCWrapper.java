package com.ralretra.mjsip.shadows;

import android.app.Application;
import android.hardware.Camera;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native media engine (libwebrtc) behind com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper,
 * which can't be had here: a Robolectric shadow of its natives that keeps the mute, speaker, echo
 * cancellation, noise suppression, gain control, DTMF and camera settings and answers the getters
 * from them. Call statistics come from the call's state in ShadowPJSIPWrapper's stack. Named in
 * src/test/resources/robolectric.properties; the settings start afresh for each application.
 */
@Implements(className = "com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper")
public class ShadowWebRTCWrapper {

    private static final class Engine {
        final Application app;
        final Set<Integer> mutedCalls = new HashSet<>();
        boolean speaker, echoCancellation, noiseSuppression, gainControl, dtmfMode, frontCamera;

        Engine(Application app) {
            this.app = app;
        }
    }

    private static Engine engine;

    private static synchronized Engine engine() {
        Application app = RuntimeEnvironment.getApplication();
        if (engine == null || engine.app != app) {
            engine = new Engine(app);
        }
        return engine;
    }

    @Implementation
    protected static synchronized int setCallMute(int call, boolean mute) {
        if (mute) {
            engine().mutedCalls.add(call);
        } else {
            engine().mutedCalls.remove(call);
        }
        return 0;
    }

    @Implementation
    protected static synchronized boolean getCallMuteStatus(int call) {
        return engine().mutedCalls.contains(call);
    }

    @Implementation
    protected static synchronized int setLoudspeakerStatus(boolean enable) {
        engine().speaker = enable;
        return 0;
    }

    @Implementation
    protected static synchronized boolean getLoudspeakerStatus() {
        return engine().speaker;
    }

    @Implementation
    protected static synchronized int setECStatus(boolean enable) {
        engine().echoCancellation = enable;
        return 0;
    }

    @Implementation
    protected static synchronized int setNSStatus(boolean enable) {
        engine().noiseSuppression = enable;
        return 0;
    }

    @Implementation
    protected static synchronized int setAGCStatus(boolean enable) {
        engine().gainControl = enable;
        return 0;
    }

    @Implementation
    protected static synchronized int setDTMFMode(boolean enable) {
        engine().dtmfMode = enable;
        return 0;
    }

    @Implementation
    protected static synchronized void setDefaultCameraNative(boolean frontCamera) {
        engine().frontCamera = frontCamera;
    }

    @Implementation
    protected static synchronized void switchCameraNative() {
        if (isCameraSwitchAvailableNative()) {
            engine().frontCamera = !engine().frontCamera;
        }
    }

    /** A switch needs a second camera on the device. */
    @Implementation
    protected static boolean isCameraSwitchAvailableNative() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * Lines that CallQualityProviderImpl reads: a MOS score (0 while no audio flows) and whether
     * the stack was given SRTP or ZRTP media security.
     */
    @Implementation
    protected static String getCallInfoStatistics(int call) {
        ShadowPJSIPWrapper.Call sipCall = ShadowPJSIPWrapper.call(call);
        boolean audio = sipCall != null && sipCall.media == ShadowPJSIPWrapper.MEDIA_ACTIVE;
        Object security = ShadowPJSIPWrapper.setting("security");
        boolean srtp = security instanceof Integer && (Integer) security > 0;
        return "MOS=" + (audio ? "4.3" : "0") + "\nSRTP=" + (srtp ? "Active" : "Off");
    }

    // ---- what a run reads ----

    public static synchronized boolean isEchoCancellation() {
        return engine().echoCancellation;
    }

    public static synchronized boolean isNoiseSuppression() {
        return engine().noiseSuppression;
    }

    public static synchronized boolean isGainControl() {
        return engine().gainControl;
    }

    public static synchronized boolean isDtmfMode() {
        return engine().dtmfMode;
    }

    public static synchronized boolean isFrontCamera() {
        return engine().frontCamera;
    }
}
