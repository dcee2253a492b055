/*
 * Click listener that calls AudioPlayer.play, which prepares first when the player is not yet
 * prepared.
 */
package com.jalvatra.media.audio;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final AudioPlayer audioPlayer;

    PlayClickListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onClick(View v) {
        audioPlayer.play();
    }
}
