/*
 * Toggles the device speakerphone on each click, then refreshes the speaker button's selected
 * state to match the new AudioManager setting.
 */
package com.jalvatra.media.audio;

import android.view.View;

final class SpeakerClickListener implements View.OnClickListener {
    final AudioPlayer audioPlayer;

    SpeakerClickListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public void onClick(View v) {
        audioPlayer.audioManager.setSpeakerphoneOn(!audioPlayer.audioManager.isSpeakerphoneOn());
        audioPlayer.updateSpeakerButton();
    }
}
