package com.jalvatra.media;

import com.jalvatra.media.audio.backend.AudioEngine;
import com.jalvatra.media.video.control.CameraControl;

/**
 * Interface - used to hide underlying implementation.
 */
public interface MediaEngines {
    /**
     * @return Audio engine.
     */
    AudioEngine getAudioEngine();
    CameraControl getVideoEngine();
}
