/*
 * Turns audio actions for calls into Android AudioManager settings. Ringing, in-call and normal
 * actions reach dispatchAction from the receiver, from bluetoothListener on disconnect, or from
 * code in the package. Each one runs as a task on the public executor, which must be assigned
 * before the first action. The task stores the action in currentAction and then applies that
 * state's branch, using the per-device AudioConfig for muting, focus, a tone and the audio mode.
 * Leaving a call also schedules a second reset to normal mode 5000 ms later.
 */
package com.jalvatra.media.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.CommonSettingsHolder;
import com.jalvatra.media.audio.AudioDeviceConfiguration.AudioConfig;
import com.jalvatra.media.audio.bluetooth.BluetoothManager;
import com.jalvatra.media.audio.bluetooth.BluetoothStateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Controls audio state on android device
 */
public final class AudioController {
    /**
     * Goes through sendBroadcast, so a failure to send is logged rather than thrown to the caller.
     */
    public static void sendRingingIntent(Context context) {
        Intent intent = new Intent(IN_RINGING_ACTION);
        sendBroadcast(context, intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // Any exception from the platform send is caught and logged with the intent's action.
        try {
            context.sendBroadcast(intent);
        } catch(Exception e) {
            Log.w(String.format("AudioController error sending broadcast:%s e:%s", intent.getAction(), e));
        }
    }

    /**
     * Any other non-null action string is stored as the current action but matches no branch in
     * dispatchAction, so no audio settings change.
     */
    public static final String IN_CALL_ACTION = "com.jalvatra.audio.IN_CALL";
    public static final String IN_RINGING_ACTION = "com.jalvatra.audio.RINGING";
    public static final String NORMAL_ACTION = "com.jalvatra.audio.NORMAL";

    /*package*/ AudioManager audioManager;
    /**
     * This class never assigns the executor; if it is still null when dispatchAction runs, submit
     * throws and the error is only logged.
     */
    public ScheduledExecutorService executor;
    public Context context;
    public BluetoothManager bluetoothManager;

    /*package*/ String currentAction;

    /**
     * Only logs changes. The same instance is passed to requestAudioFocus and abandonAudioFocus,
     * which lets the platform match the abandon to the earlier request.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d("AudioController onAudioFocusChange: " + focusChange);
        }
    };

    public AudioController(Context context) {
        this.context = context;
        bluetoothManager = new BluetoothManager(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action gives null here, which dispatchAction treats as a
            // request to re-apply the current state.
            String action = intent.getAction();

            Log.d("AudioController action: " + action);
            dispatchAction(action);
        }
    };

    public BluetoothStateListener bluetoothListener = new BluetoothStateListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            if(connected) {
                Log.i("AudioController handle bluetooth connected");
            } else {
                Log.w("AudioController handle bluetooth disconnected");
                // Dispatching null keeps the stored action and re-runs its branch. For example,
                // losing bluetooth during a call re-applies the in-call setup, and if isConnected
                // now returns false the audio mode is set as well.
                dispatchAction(null);
            }
        }
    };

    void dispatchAction(final String action) {
        try {
            executor.submit(new Runnable() {
                public void run() {
                    if(action != null) {
                        // Null never overwrites the stored action.
                        currentAction = action;
                    }

                    // This local shadows the field and falls back to NORMAL_ACTION before any
                    // action is stored. All three branches test this one value, so at most one of
                    // them runs.
                    String currentAction = AudioController.this.currentAction != null ? AudioController.this.currentAction : NORMAL_ACTION;

                    if(IN_CALL_ACTION.equals(currentAction)) {
                        AudioConfig config = AudioDeviceConfiguration.getCurrentConfig();

                        Log.i(String.format("AudioController device %s model: %s (%s)", DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsRelease()));
                        Log.i("AudioController configuration " + config);

                        applyConfig(config);

                        // With FLAG_ENABLE_SIP_VOLUME_EVENTS set, the microphone and stream mute
                        // states are left alone here, in applyConfig and in the normal branch.
                        if(!config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_ENABLE_SIP_VOLUME_EVENTS)) {
                            audioManager.setMicrophoneMute(false);
                        }

                        // Focus on STREAM_VOICE_CALL is requested only when the device config sets
                        // requestFocus. A failure is logged and the setup goes on.
                        if(config.requestFocus) {
                            try {
                                Log.d("AudioController requesting audio focus");
                                int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                                Log.d("AudioController requested audio focus result: " + result);
                            } catch (Exception e) {
                                Log.w("AudioController request audio focus error: " + e);
                            }
                        }

                        Log.d("AudioController set audio mode for configuration");
                        if(config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_INIT_SOUND_ON_OK)) {
                            // Starts and at once stops a confirm tone on the voice-call stream at
                            // volume 1 of ToneGenerator's 0 to 100 range, then releases the
                            // generator.
                            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 1);
                            int initSoundType = ToneGenerator.TONE_CDMA_CONFIRM;
                            toneG.startTone(initSoundType);
                            toneG.stopTone();
                            toneG.release();
                        }

                        // While bluetooth is connected, the audio mode is left as it is.
                        if(!bluetoothManager.isConnected()) {
                            int configuredMode = config.resolveAudioMode();
                            int mode = config.resolveAudioMode();
                            // Example: if the mode resolves to MODE_NORMAL and FLAG_GALAXY_S_HACK
                            // is set, setMode(MODE_IN_CALL) runs and then setMode(MODE_NORMAL). If
                            // it resolves to MODE_IN_CALL, only one setMode call is made.
                            boolean galaxyHack = config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_GALAXY_S_HACK);
                            // flagged devices pass through in-call mode before the configured one
                            if(mode != AudioManager.MODE_IN_CALL && galaxyHack) {
                                Log.i("AudioController applying galaxy hack");
                                setAudioMode(AudioManager.MODE_IN_CALL);
                            }

                            setAudioMode(configuredMode);
                        } else {
                            Log.d("AudioController set audio mode for configuration skipped (bluetooth connected)");
                        }

                        if(!config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_ENABLE_SIP_VOLUME_EVENTS)) {
                            // Unmutes the voice-call stream after the mode has been set.
                            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
                        }
                    }

                    // Leaving a call abandons focus only if the config requested it. It unmutes
                    // the music stream that applyConfig muted for ringing or the call, and marks
                    // bluetooth disconnected.
                    if(NORMAL_ACTION.equals(currentAction)) {
                        AudioConfig config = AudioDeviceConfiguration.getCurrentConfig();

                        if(config.requestFocus) {
                            int result = audioManager.abandonAudioFocus(focusListener);
                            Log.d("AudioController abandoned audio focus result: " + result);
                        }

                        // The mode is set to normal now and again 5000 ms later unless another
                        // action has arrived. The delayed task then checks getMode() and sets
                        // normal once more if it still differs.
                        setAudioMode(AudioManager.MODE_NORMAL);

                        if(!config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_ENABLE_SIP_VOLUME_EVENTS)) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }

                        executor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when the task runs rather than the value
                                // captured earlier. A null field also lets the reset proceed.
                                String latestAction = AudioController.this.currentAction;
                                if(latestAction != null && !NORMAL_ACTION.equals(latestAction)) {
                                    return;
                                }
                                setAudioMode(AudioManager.MODE_NORMAL);

                                if(audioManager.getMode() != AudioManager.MODE_NORMAL) {
                                    audioManager.setMode(AudioManager.MODE_NORMAL);
                                }
                            }
                        }, 5000, TimeUnit.MILLISECONDS);

                        // The ringing branch is the only place in this class that marks bluetooth
                        // connected, and this is the matching reset.
                        if(bluetoothManager.isConnected()) {
                            bluetoothManager.setConnected(false);
                        }
                    }

                    if(IN_RINGING_ACTION.equals(currentAction)) {
                        AudioConfig config = AudioDeviceConfiguration.getCurrentConfig();

                        // Ringing mutes the music stream (unless FLAG_ENABLE_SIP_VOLUME_EVENTS is
                        // set) but changes neither the audio mode nor focus.
                        applyConfig(config);

                        Log.d("Bluetooth checking...");
                        boolean bluetoothSupported = BluetoothManager.isSupported();
                        // If the settings holder has no settings yet, bluetooth counts as
                        // disabled.
                        boolean bluetoothEnable = CommonSettingsHolder.getInstance().getCommonSettings() != null
                                && CommonSettingsHolder.getInstance().getCommonSettings().isBluetoothEnable();
                        Log.d(String.format("Bluetooth supported:%b enabled:%b", bluetoothSupported, bluetoothEnable));
                        if(bluetoothSupported && bluetoothEnable) {
                            bluetoothManager.setConnected(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // If submitting fails, for example with a null executor or a shut-down one that
            // rejects the task, the action is dropped and currentAction keeps its old value.
            Log.w("AudioController submit action error: " + e);
        }
    }

    /*package*/ void applyConfig(final AudioConfig config) {
        // The music stream stays muted until the NORMAL_ACTION branch unmutes it under the same
        // flag condition.
        if (!config.hasHack(AudioDeviceConfiguration.AudioConfig.FLAG_ENABLE_SIP_VOLUME_EVENTS)) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    /*package*/ void setAudioMode(int mode) {
        Log.v("AudioController setting audio manager mode: " + mode);
        audioManager.setMode(mode);
    }
}
