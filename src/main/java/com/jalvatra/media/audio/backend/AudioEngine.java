package com.jalvatra.media.audio.backend;

import android.content.Context;

/**
 * Audio backend of the media engines (implemented by AudioEngineWebRTC).
 */
public interface AudioEngine {

    void setContext(Context context);

    /**
     * @param wifi true when the call runs over Wi-Fi.
     */
    void setInternetConnectionInfo(boolean wifi);
}
