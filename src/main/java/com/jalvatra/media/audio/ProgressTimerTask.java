/*
 * Timer task that runs on the Timer thread and hands each tick to the UI thread as a
 * TimerTickRunnable.
 */
package com.jalvatra.media.audio;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final AudioPlayer audioPlayer;

    ProgressTimerTask(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void run() {
        // Skips the tick once release has cleared the activity.
        if (audioPlayer.activity != null) {
            audioPlayer.activity.runOnUiThread(new TimerTickRunnable(this));
        }
    }
}
