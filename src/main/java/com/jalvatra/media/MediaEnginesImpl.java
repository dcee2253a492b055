/*
 * Builds the audio and video engines when constructed, passing the Android context to each, and
 * returns them through synchronized getters. Both objects come from the getInstance methods of
 * their engine classes. The constructor is the only place in this class that assigns the two
 * fields.
 */
package com.jalvatra.media;

import android.content.Context;

import com.ralretra.mjsip.webrtc.VideoEngineWebRTC;
import com.jalvatra.media.audio.backend.AudioEngine;
import com.jalvatra.media.audio.backend.webrtc.AudioEngineWebRTC;
import com.jalvatra.media.video.control.CameraControl;

public final class MediaEnginesImpl implements MediaEngines {
    /*package*/ AudioEngine audioEngine;
    /*package*/ CameraControl videoEngine;

    public MediaEnginesImpl(Context context) {
        audioEngine = AudioEngineWebRTC.getInstance();
        audioEngine.setContext(context);
        videoEngine = VideoEngineWebRTC.getInstance();
        videoEngine.setContext(context);
    }

    /* (non-Javadoc)
     * @see com.jalvatra.media.MediaEngines#getAudioEngine()
     */
    @Override
    public synchronized AudioEngine getAudioEngine() {
        return audioEngine;
    }

    /* (non-Javadoc)
     * @see com.jalvatra.media.MediaEngines#getVideoEngine()
     */
    @Override
    public synchronized CameraControl getVideoEngine() {
        return videoEngine;
    }
}
