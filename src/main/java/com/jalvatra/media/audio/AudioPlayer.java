/*
 * Plays one audio URI through a MediaPlayer and keeps optional playback views in step with it.
 * Callers assign views, call setSource and then setup, which attaches click listeners, sets the
 * data source and, when a speaker button exists, switches to voice-call audio. After that, play
 * prepares asynchronously on first use, and PreparedListener starts playback. While playing,
 * updateTimerView redraws progress and timers and schedules a ProgressTimerTask that calls it
 * again, so the redraw chain ends once playback stops. The state field (0 idle, 1 loading, 2
 * playing) picks which views show, and release restores the saved audio mode.
 */
package com.jalvatra.media.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.commons.util.Log;

import java.io.IOException;
import java.util.Timer;

/**
 * Wraps one MediaPlayer and drives whichever optional views are assigned; null views are skipped.
 * Assign views, then setSource, then setup, before the first play.
 */
public class AudioPlayer {
    // Playback options
    private int updateIntervalMs = 1000;
    /**
     * Captured in setup only when a speaker button exists, and put back in release under the same
     * condition.
     */
    private int savedMode;
    private boolean savedSpeakerOn;
    // Layout elements
    public View playButton;
    public View pauseButton;
    /**
     * Set to the played percentage (0 to 100) on each redraw, and to 100 on completion.
     */
    public ProgressBar progressBar;
    public TextView elapsedText;
    private TextView remainingText;
    /**
     * Shown when the player enters the loading state, and hidden again by the base layout once
     * playing starts.
     */
    public ProgressBar loadingBar;
    /**
     * Having this view set is enough to make setup switch to voice-call routing and save the audio
     * mode; its selected state mirrors the speakerphone.
     */
    public View speakerButton;
    private View stopButton;
    
    // Runtime
    protected Uri source;
    private boolean looping;
    /**
     * Cleared by release; ProgressTimerTask checks it before posting a redraw.
     */
    protected Activity activity;
    /**
     * Null after release, and updateTimerView returns early in that case.
     */
    protected MediaPlayer mediaPlayer;
    protected AudioManager audioManager;

    /**
     * Cancelled and nulled on pause and on completion, because a cancelled Timer cannot schedule
     * again; updateTimerView creates a new one.
     */
    Timer progressTimer = new Timer();
    /**
     * Set by PreparedListener and cleared by stop, so play only prepares when needed.
     */
    boolean prepared = false;

    // Fields
    private int state = 0;    
    
    /** Public **/
    public AudioPlayer(Activity activity) {
        this.activity = activity;
        
        // Music is the default stream; setup switches to the voice-call stream when a speaker
        // button is set.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On completion the redraw chain stops and the layout shows the finished state: a full
        // progress bar, the play button shown and the pause button hidden.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
                if (progressBar != null) {
                    progressBar.setProgress(100);
                }
                if (playButton != null) {
                    playButton.setVisibility(false ? View.GONE : View.VISIBLE);
                }
                if (pauseButton != null) {
                    pauseButton.setVisibility(false ? View.VISIBLE : View.GONE);
                }
                // Rewinds to the start; prepared stays true, so the next play starts at once
                // without preparing again.
                mediaPlayer.seekTo(0);
            }
            
        });
        
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

 // Return this
     
    /**
     * Set data source.
     * @param source source of data to play
     */
    public final AudioPlayer setSource(Uri source) {
        this.source = source;
        return this;
    }
    
    public final AudioPlayer setup() {
        // Must run after setSource and after the view fields are assigned, since listeners attach
        // only to non-null views and prepareDataSource reads source.
        if (playButton != null) {
            playButton.setOnClickListener(new PlayClickListener(this));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(new PauseClickListener(this));
        }
        if (speakerButton != null) {
            speakerButton.setOnClickListener(new SpeakerClickListener(this));
        }
        
        prepareDataSource();
        
        updateSpeakerButton();
        
        mediaPlayer.setLooping(looping);

        if (speakerButton != null) {
            // The stream type takes effect only if set before prepare, which play runs later.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            // saving state
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Read after the switch to call mode, so release restores the speakerphone value seen
            // in that mode.
            savedSpeakerOn = audioManager.isSpeakerphoneOn();
        }
        
        return this;
    }
    
    /**
     * A failed setDataSource is only logged, not rethrown; subclasses override this to add request
     * headers.
     */
    protected void prepareDataSource() {
        try {
            mediaPlayer.setDataSource(activity, source);
        } catch (IOException e) {
            Log.e("Audio Play Exception ", e);
        }
        updateSpeakerButton();
    }
    
    public final void play() {
        // Unprepared: start async preparation and show loading, and PreparedListener later starts
        // playback. Prepared, after a pause or completion: start at once from the current
        // position.
        if (!prepared) {
            // loading state
            setState(1);

            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("AudioPlayer: play()", e);
                // If preparation could not start, drop back to idle and restore the base layout so
                // the play button shows again.
                setState(0);
                updateViewVisibility();
            }
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        } else {
            // playing state
            setState(2);
            startPlayback();
        }
        
        updateSpeakerButton();
    }

    public final void stop() {
        // Pausing first cancels the redraw timer and swaps the buttons back to play.
        if (mediaPlayer.isPlaying()) {
            pause();
        }
        // idle state
        setState(0);
        // reset returns the MediaPlayer to idle and clears its data source, so prepareDataSource
        // must run again before the next play can prepare.
        mediaPlayer.reset();
        prepared = false;
    }
    
    /**
     * Releases all resources held
     */
    public final void release() {
        stop();
        
        // Same condition as in setup, so values are restored only when setup saved them.
        if (speakerButton != null) {
            // load saved state
            audioManager.setSpeakerphoneOn(savedSpeakerOn);
            audioManager.setMode(savedMode);
        }
        
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        
        // After this, updateTimerView returns early and ProgressTimerTask skips its tick, because
        // both references are null.
        mediaPlayer.release();
        mediaPlayer = null;
        activity = null;
    }
    
    /**
     * Updates the speaker button to reflect whether the speakerphone is on.
     */
    final void updateSpeakerButton() {
        if (speakerButton != null) {
            Log.d("AudioPlayer setupLoudspeaker isSpeakerphoneOn: "+audioManager.isSpeakerphoneOn());
            speakerButton.setSelected(audioManager.isSpeakerphoneOn());
        }
    }

    /**
     * Called both from play and from PreparedListener: starts the player, begins the redraw chain
     * and shows the pause button.
     */
    final void startPlayback() {
        mediaPlayer.start();
        updateTimerView();
        updatePlayingState(true);
    }
    
    private void updatePlayingState(final boolean isPlaying) {
        // Visibility changes are posted to the UI thread so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playButton != null) {
                    playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }
                if (pauseButton != null) {
                    pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Stopping the timer ends the redraw chain; prepared stays true, so the next play resumes from
     * the paused position.
     */
    final void pause() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        
        updatePlayingState(false);
        
        mediaPlayer.pause();
    }
    
    /** Private **/
    
    private static String formatTime(int millis) {
        // Writes minutes and zero-padded seconds, leaving out the minutes part under one minute:
        // 65000 gives "1m 05s", 9000 gives "09s", 0 gives "00s". Sub-second remainders are
        // truncated.
        StringBuilder result = new StringBuilder(5);
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        
        if (minutes > 0) {
            result.append(minutes);
            result.append("m ");
        }

        if (seconds < 10) {
            result.append("0");
        }
        result.append(seconds);
        result.append("s");
        
        return result.toString();
    }
    
    final void updateTimerView() {
        if (mediaPlayer == null) {
            return;
        }
        // Read before redrawing; only a playing player schedules the next tick.
        boolean ongoing = mediaPlayer.isPlaying();
        
        int currentTime = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        float progress = 0;
        
        // A zero duration leaves progress at 0 instead of dividing by zero; 30000 ms of 120000 ms
        // gives 25.
        if (duration != 0) {
            progress = (((float)currentTime) / duration) * 100;
        }
        
        // update progress
        if (progressBar != null) {
            progressBar.setProgress((int)progress);
        }
        
        Log.d("AudioPlayer updateTimerView() isOngoing: " + ongoing + " duration: " + duration + " progress: " + progress + " currentPosition: " + currentTime);

        // update text timers
        if (elapsedText!= null) {
            elapsedText.setText(AudioPlayer.formatTime(currentTime));
        }
        if (remainingText != null) {
            // Remaining time is duration minus position, e.g. 120000 − 30000 = 90000 ms, shown as
            // "-1m 30s".
            remainingText.setText(("-" + AudioPlayer.formatTime(duration-currentTime)));
        }
        
        // Reschedule the next redraw
        if (ongoing) {
            // The timer is null after pause or completion, so a new one is made; each tick
            // schedules one one-shot task updateIntervalMs later.
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(new ProgressTimerTask(this), updateIntervalMs);
        }
    }
    
    /**
     * Sets current state. Proper view modifications are made while changing states.
     * @param newState
     */
    final void setState(int newState) {
        // Views change only when the state really changes, but the new value is stored either way.
        // State 1 applies the base layout, then shows the loading bar in place of the play button;
        // state 2 applies the base layout; state 0 changes no views.
        if (state != newState) {
            switch (newState) {
                case 1: {
                    updateViewVisibility();
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    if (playButton != null) {
                        playButton.setVisibility(View.GONE);
                    }
                    break;
                }
                case 2: {
                    updateViewVisibility();
                    break;
                }
            }
        }
        state = newState;
    }
    
    /**
     * Base layout: progress bar, timers and speaker button visible, play button shown, pause,
     * loading and stop hidden. On entering state 2, updatePlayingState then swaps play for pause.
     */
    private void updateViewVisibility() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
        }

        if (elapsedText != null) {
            elapsedText.setVisibility(View.VISIBLE);
        }
        
        if (remainingText != null) {
            remainingText.setVisibility(View.VISIBLE);
        }
        
        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }
        
        if (speakerButton != null) {
            speakerButton.setVisibility(View.VISIBLE);
        }
    }
}
