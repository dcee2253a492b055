/*
 * Owns one MediaRecorder and one MediaPlayer and keeps at most one of them live, since each start
 * first calls stopRecording, which ends both. State goes through setState, which tells the
 * listener only when the value really changes. Errors go straight to notifyError. The recording
 * stays in the file at path until reset deletes it, and playback reads that same file.
 */
package com.ralretra.messages.attachment;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice file at path and plays it back, reporting state and errors to listener. Every
 * stop goes through stopRecording, which also ends playback.
 */
public final class VoiceRecorder
        implements
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

    public static interface VoiceRecorderListener {
        public void onStateChanged(int state);

        public void onError(int error);
    }

    // states: 0 idle, 1 recording, 2 playing; errors: 1 recording/playback/IO failure, 2 bad data source
    int state = 0;
    VoiceRecorderListener listener = null;
    /**
     * Set when recording or playback starts; stopRecording measures elapsedSeconds from it.
     */
    long startTime = 0;
    /**
     * Length of the last recording in whole seconds, set only when stopRecording ends a recording
     * and cleared by reset.
     */
    int elapsedSeconds = 0;
    File outputFile = null;
    MediaRecorder recorder = null;
    MediaPlayer player = null;
    String path = null;

    public VoiceRecorder(String path) {
        this.path = path;
    }

    /**
     * Calls notifyStateChanged directly rather than setState, so the listener hears state 0 even
     * if the recorder was already idle.
     */
    public void reset() {
        stopRecording();
        if (outputFile != null) {
            outputFile.delete();
        }
        outputFile = null;
        elapsedSeconds = 0;
        notifyStateChanged(0);
    }

    /**
     * Records from the microphone into path (3GPP, AMR narrowband) until stopRecording.
     */
    public void startRecording() {
        // Releases any earlier recorder or player before a new recorder is built.
        stopRecording();
        outputFile = new File(path);
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start. A
        // setter called out of order throws IllegalStateException, which is caught here as a
        // RuntimeException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // The failed recorder is released and cleared, so a later stopRecording skips it and
            // the state stays unchanged.
            recorder.release();
            recorder = null;
            notifyError(1);
            return;
        }
        startTime = System.currentTimeMillis();
        setState(1);
    }

    public void startPlayback() {
        stopRecording();
        player = new MediaPlayer();
        try {
            player.setDataSource(outputFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            notifyError(2);
            player.release();
            player = null;
            return;
        } catch (IOException e) {
            notifyError(1);
            player.release();
            player = null;
            return;
        }
        startTime = System.currentTimeMillis();
        setState(2);
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            setState(0);
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio data was captured; release the recorder anyway.
            }
            recorder.release();
            recorder = null;
            // Truncated to whole seconds: 4700 ms since startTime gives 4.
            elapsedSeconds =
                    (int) ((System.currentTimeMillis() - startTime) / 1000);
            setState(0);
        }
        // Called unconditionally, so a single stopRecording also ends playback.
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopRecording();
        notifyError(1);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback reaching its end goes through stopRecording, which releases the player and
        // moves to state 0.
        stopRecording();
    }

    void setState(int state) {
        // Only real changes are forwarded, so repeated stops notify the listener once.
        if (state != this.state) {
            this.state = state;
            notifyStateChanged(this.state);
        }
    }

    void notifyStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    void notifyError(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
