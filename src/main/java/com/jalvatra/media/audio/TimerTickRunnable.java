/*
 * Runs on the UI thread to redraw the player's progress and timers; that redraw schedules the next
 * tick while playing.
 */
package com.jalvatra.media.audio;

final class TimerTickRunnable implements Runnable {
    final ProgressTimerTask timerTask;

    TimerTickRunnable(ProgressTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public void run() {
        timerTask.audioPlayer.updateTimerView();
    }
}
