package com.jalvatra.media.audio;

import android.view.View;

/**
 * Pauses on click; play then resumes from the same position.
 */
final class PauseClickListener implements View.OnClickListener {
    final AudioPlayer audioPlayer;

    PauseClickListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onClick(View v) {
        audioPlayer.pause();
    }
}
