package com.jalvatra.media.audio;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayer audioPlayer;

    PreparedListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before starting, so later play calls skip preparation and start immediately.
        audioPlayer.prepared = true;
        // playing state
        audioPlayer.setState(2);
        audioPlayer.startPlayback();
    }
}
