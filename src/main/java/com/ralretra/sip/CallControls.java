package com.ralretra.sip;

import android.view.SurfaceView;

import com.jalvatra.media.video.frame.FrameListener;

/**
 * Call audio and video controls: ring, dial and hold sounds, volume, mic mute, speaker and the
 * camera. Implemented by {@link AbstractSipMediaManager} / {@link SipAudioManager}.
 */
public interface CallControls {

    void decreaseRingVolume();

    void decreaseVoiceVolume();

    boolean isCallMuted(int callId);

    boolean isSpeakerphoneOn();

    void increaseRingVolume();

    void increaseVoiceVolume();

    void playRingtone();

    void playSentSmsSound();

    void setCallMuted(int callId, boolean muted);

    void setSpeakerphoneOn(boolean on);

    void startDialing();

    void startHoldMusic();

    void startRinging();

    void startVibrating();

    void stopDialing();

    void stopHoldMusic();

    void stopRinging();

    void stopVibrating();

    void setVideoRendererListener(FrameListener videoRendererListener);

    boolean isCameraSwitchAvailable();

    void switchCamera();

    void setCameraPreview(SurfaceView cameraView);
}
