/*
 * Chooses the audio settings for the running device from a table filled once in the static
 * initializer. Each entry maps a lowercase model name, for either one OS release or any release,
 * to an AudioConfig built from the defaults plus per-device changes. getCurrentConfig tries the
 * exact model and release first, then the model with "any", then a default config. It caches the
 * result for all later calls. AudioConfig also turns its audioMode setting into a concrete
 * AudioManager mode, reading newer mode constants by reflection when the mode is left automatic.
 */
package com.jalvatra.media.audio;

import android.media.AudioManager;

import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Holds per-device audio configuration overrides, keyed by model and platform.
 */
public final class AudioDeviceConfiguration {
    /**
     * Returned when no table entry matches the device; it carries only the constructor defaults.
     */
    private static final AudioConfig defaultConfig;
    /**
     * Filled only by register during class initialization and read by getCurrentConfig.
     */
    private static HashMap<DeviceKey, AudioConfig> configs;

    /**
     * One instance shared by every config in the table that sets noiseSuppression.
     */
    private static NoiseSuppressionConfig noiseSuppressionConfig;

    static {
        // Runs once when the class loads, so the table is complete before getCurrentConfig can
        // read it.
        defaultConfig = new AudioConfig();
        configs = new HashMap<DeviceKey, AudioConfig>();
        noiseSuppressionConfig = new NoiseSuppressionConfig();

        AudioConfig config;

        // A model can have entries for specific releases and one for "any". The exact release
        // wins, and other releases use the "any" entry. For example, gt-i9000 on release 2.3.5
        // gets this config, with FLAG_GALAXY_S_HACK set and the audio mode left automatic.
        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK | AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("gt-i9000"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_NORMAL;
        // On release 2.2 this model drops FLAG_GALAXY_S_HACK and fixes the mode to MODE_NORMAL, so
        // AudioController makes a single setMode call for it.
        register(deviceKeyWithPlatform("gt-i9000", "2.2"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK | AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_IN_CALL;
        config.micGain = 0.8F;
        register(deviceKeyWithPlatform("gt-i9000", "2.2.1"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_IN_CALL;
        config.micGain = 0.2F;
        config.noiseSuppression = noiseSuppressionConfig;
        register(deviceKeyWithPlatform("gt-i9000", "2.3.3"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK | AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_IN_CALL;
        config.micGain = 0.8F;
        register(deviceKeyWithPlatform("gt-i9000", "2.3.4"), config);

        // FLAG_GALAXY_S_HACK is never set by the constructor, so here only FLAG_INIT_SOUND_ON_OK
        // is added.
        config = new AudioConfig().removeHacks(AudioConfig.FLAG_GALAXY_S_HACK).addHacks(AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_NORMAL;
        config.micGain = 0.8F;
        config.noiseSuppression = noiseSuppressionConfig;
        register(deviceKeyWithPlatform("gt-i9000", "2.3.6"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("shv-e110"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("shv-e160"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK);
        config.audioMode = AudioManager.MODE_NORMAL;
        config.streamType = AudioManager.STREAM_VOICE_CALL;
        // Unlike the 2.3.3 entry for the same model, this one keeps the default
        // OPENSL_USE_IF_AVAIL.
        register(deviceKey("gt-i9001"), config);

        config = new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK);
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.audioMode = AudioManager.MODE_NORMAL;
        config.streamType = AudioManager.STREAM_VOICE_CALL;
        register(deviceKeyWithPlatform("gt-i9001", "2.3.3"), config);

        register(deviceKey("gt-i9003"), new AudioConfig().addHacks(AudioConfig.FLAG_GALAXY_S_HACK));

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_16K;
        register(deviceKey("gt-i9070"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("shv-e110s"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_FORCE_USE;
        // Release 2.3.3 forces OpenSL, and 4.0.3 disables it and sets mic gain to 2.0. Other
        // releases of this model fall to the "any" entry registered further down, which uses a
        // 32000 Hz sample rate.
        register(deviceKeyWithPlatform("gt-i9100", "2.3.3"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.micGain = 2.0F;
        register(deviceKeyWithPlatform("gt-i9100", "4.0.3"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_IN_CALL;
        config.sampleRate = AudioConfig.SAMPLE_RATE_44K;
        register(deviceKey("gt-s5300"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_IN_CALL;
        config.sampleRate = AudioConfig.SAMPLE_RATE_44K;
        register(deviceKey("gt-s5360"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("gt-s5361"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("gt-s5362"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_IN_CALL;
        register(deviceKey("gt-s5363"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_IN_CALL;
        register(deviceKey("gt-s6102"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("gt-p1000"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("gt-p1010"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("nexus s"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("nexus s 4g"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("desire"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        config.micGain = 0.4F;
        config.noiseSuppression = noiseSuppressionConfig;
        register(deviceKeyWithPlatform("desire hd", "2.3.3"), config);

        config = new AudioConfig().removeHacks(AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("mb525"), config);

        config = new AudioConfig().removeHacks(AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("mb860"), config);

        config = new AudioConfig().removeHacks(AudioConfig.FLAG_INIT_SOUND_ON_OK);
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("me860"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKey("lt26i"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_IN_CALL;
        register(deviceKey("gt-i5800"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("m18a"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("sch-i510"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("sch-i520"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("adr6400l"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("thunderbolt"), config);

        config = new AudioConfig();
        config.openSlMode = AudioConfig.OPENSL_DONT_USE;
        register(deviceKey("gt-p7510"), config);

        config = new AudioConfig();
        config.audioMode = AudioManager.MODE_NORMAL;
        register(deviceKeyWithPlatform("htc one x", "4.0.4"), config);

        config = new AudioConfig();
        // Entries from here to the end change only the sample rate, to 32000 Hz.
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("huawei y300-0100"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("huawei g510-0200"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("combo"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("lg-e610"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("gt-i9100"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("st26i"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("mt500"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("n818"), config);

        config = new AudioConfig();
        config.sampleRate = AudioConfig.SAMPLE_RATE_32K;
        register(deviceKey("swipe sonic"), config);
    }

    /**
     * A key without a platform uses the literal "any", the same string getCurrentConfig uses for
     * its second lookup.
     */
    private static DeviceKey deviceKey(String model) {
        return new DeviceKey(model);
    }

    private static DeviceKey deviceKeyWithPlatform(String model, String platform) {
        return new DeviceKey(model, platform);
    }

    private static void register(DeviceKey key, AudioConfig config) {
        // A duplicate only logs an error. put still replaces the earlier config, so the later
        // registration wins.
        if (configs.containsKey(key)) {
            Log.e("PJSIPAudioDevices duplicate configuration detected for " + key);
        }

        configs.put(key, config);
    }

    public static AudioConfig getCurrentConfig() {
        // Both possible results are non-null, so after the first call the cached config is
        // returned without another lookup.
        if (currentConfig == null) {
            String platform = DeviceInfo.getOsRelease();
            String model = DeviceInfo.getModel();

            // A null model becomes empty, which matches no registered key and so ends at the
            // default config.
            if (model == null) {
                model = "";
            }
            // Registered models are all lowercase, so a reported "GT-I9000" must become "gt-i9000"
            // before the lookup.
            model = model.toLowerCase();
            
            // If the model has no entry for the reported release, the lookup misses and continues
            // to the "any" entry below.
            DeviceKey key = new DeviceKey(model, platform);
            Log.d("AudioDeviceConfiguration Current device:" + key);
            
            AudioConfig config = configs.get(key);
            if(config==null) {
                // if device says about platform not in our database
                // try to find it with any platform.
                
                DeviceKey anyPlatformk = new DeviceKey(model, "any");
                config = configs.get(anyPlatformk);
            }
            
            currentConfig = config != null ? config : defaultConfig;
        }
        return currentConfig;
    }

    /**
     * Private and assigned only in getCurrentConfig; it is null until the first call.
     */
    private static AudioConfig currentConfig;

    /**
     * Key used to select device configuration
     */
    public static final class DeviceKey {
        private String model;
        private String platform;

        public DeviceKey(String model) {
            this.model = model;
            this.platform = "any";
        }

        public DeviceKey(String model, String platform) {
            this.model = model;
            this.platform = platform;
        }

        /**
         * Both strings must match exactly. "any" is compared as plain text here; it acts as a
         * wildcard only because getCurrentConfig does a second get with it.
         */
        public boolean equals(Object object) {
            if (!(object instanceof DeviceKey)) {
                return false;
            }

            if (object == this) {
                return true;
            }

            DeviceKey key = (DeviceKey) object;

            return model.equals(key.model) && platform.equals(key.platform);
        }

        public int hashCode() {
            // Uses only the model, so all platform variants of a model share a bucket and equals
            // picks the one with the matching platform. This stays consistent with equals, because
            // equal keys always have the same model.
            return model.hashCode();
        }

        public String toString() {
            return String.format("Model:%s Platform:%s", model, platform);
        }
    }

    /**
     * Contains coded audio configuration.
     */
    public static final class AudioConfig {
        /**
         * Bit flags combined in hacks. On devices where DeviceInfo.isSamsungDevice() is true the
         * constructor sets FLAG_GT_I9000_MEDIA_FIX; the others are set only through addHacks.
         */
        public static final int FLAG_GALAXY_S_HACK = 1;
        public static final int FLAG_INIT_SOUND_ON_OK = 2;
        public static final int FLAG_GT_I9000_MEDIA_FIX = 4;
        public static final int FLAG_ENABLE_SIP_VOLUME_EVENTS = 8;

        /**
         * Ordered from highest to lowest rate. The constants are compile-time values declared
         * further down, so they already hold their numbers when this array is built.
         */
        private static final int[] sampleRates = new int[]{AudioConfig.SAMPLE_RATE_48K, AudioConfig.SAMPLE_RATE_44K, AudioConfig.SAMPLE_RATE_32K, AudioConfig.SAMPLE_RATE_22K, AudioConfig.SAMPLE_RATE_16K, AudioConfig.SAMPLE_RATE_11K, AudioConfig.SAMPLE_RATE_8K};

        public int sampleRate;
        NoiseSuppressionConfig noiseSuppression;

        int audioMode;
        float micGain;
        int openSlMode;
        boolean requestFocus;
        int streamType;
        private int hacks;

        private int bluetoothFlag;
        private int modeFlag;
        
        public AudioConfig() {
            // Defaults: 16000 Hz, mic gain 1.0, OpenSL mode OPENSL_USE_IF_AVAIL, no audio focus, and the
            // mode detected at run time.
            sampleRate = SAMPLE_RATE_16K;

            bluetoothFlag = 1;

            modeFlag = 1;
            
            micGain = 1.0F;
            // With OPENSL_USE_IF_AVAIL, detectMode treats OpenSL as in use on SDK 9 or later.
            openSlMode = OPENSL_USE_IF_AVAIL;
            requestFocus = false;
            audioMode = MODE_AUTO;
            // Stays -1 unless an entry sets it; in the table, only the gt-i9001 entries do.
            streamType = -1;

            // The table is built on the running device, so whether this flag is present depends on
            // that device, not on the model an entry is registered for.
            hacks = DeviceInfo.isSamsungDevice() ? FLAG_GT_I9000_MEDIA_FIX : 0;
        }

        public AudioConfig addHacks(int hacks) {
            // OR adds the bits, and returning this allows chains such as new
            // AudioConfig().addHacks(FLAG_GALAXY_S_HACK | FLAG_INIT_SOUND_ON_OK).
            this.hacks = this.hacks | hacks;
            return this;
        }

        public AudioConfig removeHacks(int hacks) {
            // Clears only the given bits; for example, hacks 6 with removeHacks(2) leaves 4.
            this.hacks = this.hacks & ~hacks;
            return this;
        }

        public boolean hasHack(int hack) {
            // True if any bit of the argument is set: with hacks 6, hasHack(1) is false and
            // hasHack(3) is true.
            return (hacks & hack) > 0;
        }

        /**
         * @return Currently resolved mode of operation
         */
        public int resolveAudioMode() {
            // Fixed MODE_NORMAL and MODE_IN_CALL values are returned as they are. MODE_AUTO and
            // any other value, including other AudioManager modes, go to detectMode, which uses
            // reflection and logs on every call.
            switch (audioMode) {
                case MODE_AUTO:
                    return detectMode();
                case AudioManager.MODE_NORMAL:
                    return AudioManager.MODE_NORMAL;
                case AudioManager.MODE_IN_CALL:
                    return AudioManager.MODE_IN_CALL;
                default:
                    return detectMode();
            }
        }

        /**
         * @return true when the SDK version is at least 9.
         */
        private static boolean isOpenSlSupported() {
            return DeviceInfo.getSdkVersion() >= 9;
        }

        private int detectMode() {
            boolean result = false;
            int value = 0;

            try {
                // MODE_IN_COMMUNICATION is tried first and MODE_IN_CALL_NETWORK second; the first
                // constant that can be read is returned as the mode.
                value = readInCommunicationMode();
                Log.d("PJSIPAudio MODE_IN_COMMUNICATION present");
                result = true;
            } catch (Exception ex) {
                Log.w("Error while obtaining MODE_IN_COMMUNICATION: " + ex);
            }

            if (!result) {
                try {
                    value = readInCallNetworkMode();
                    Log.d("PJSIPAudio MODE_IN_CALL_NETWORK present");
                    result = true;
                } catch (Exception ex) {
                    Log.w("Error while obtaining MODE_IN_CALL_NETWORK: " + ex);
                }
            }


            if (!result) {
                // neither mode could be read: Samsung devices use normal mode, others in-call mode
                if (DeviceInfo.isSamsungDevice() && !(openSlMode == OPENSL_FORCE_USE || (isOpenSlSupported() && openSlMode == OPENSL_USE_IF_AVAIL))) {
                    return AudioManager.MODE_NORMAL;
                }
                if (!DeviceInfo.isSamsungDevice()) {
                    return AudioManager.MODE_IN_CALL;
                }
            } 
            
            // If neither constant was read, this is reached only when isSamsungDevice() is true
            // and OpenSL is in use. value is then still 0, which is AudioManager.MODE_NORMAL.
            return value;
        }

        private static int readInCommunicationMode() {
            try {
                // The field is static, so getInt ignores its object argument. A missing field or
                // an access failure is wrapped in RuntimeException, which detectMode catches.
                Field field = AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION");
                return field.getInt(AudioManager.class);
            } catch (Exception ex) {
                Log.w("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + ex);
                throw new RuntimeException(ex);
            }
        }

        private static int readInCallNetworkMode() {
            try {
                // Same lookup as readInCommunicationMode, for the second constant.
                Field field = AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK");
                return field.getInt(AudioManager.class);
            } catch (Exception ex) {
                Log.w("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + ex);
                throw new RuntimeException(ex);
            }
        }

        public static final int SAMPLE_RATE_16K = 16000;
        public static final int SAMPLE_RATE_44K = 44100;
        public static final int SAMPLE_RATE_48K = 48000;
        public static final int SAMPLE_RATE_8K = 8000;
        public static final int SAMPLE_RATE_22K = 22050;
        public static final int SAMPLE_RATE_32K = 32000;
        public static final int SAMPLE_RATE_11K = 11025;

        /**
         * Value of audioMode that makes resolveAudioMode call detectMode; the constructor uses it
         * as the default.
         */
        public static final int MODE_AUTO = -1;

        /**
         * Values for openSlMode. OPENSL_FORCE_USE and OPENSL_USE_IF_AVAIL change which mode
         * detectMode falls back to.
         */
        public static final int OPENSL_FORCE_USE = 2;
        public static final int OPENSL_USE_IF_AVAIL = 1;
        public static final int OPENSL_DONT_USE = 0;

        public String toString() {
            // Calls resolveAudioMode, so logging a config can run detectMode with its reflection
            // and log output.
            return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f", resolveAudioMode(), isOpenSlSupported(), openSlMode, hacks, micGain);
        }
    }

    public static final class NoiseSuppressionConfig {
        private int noiseSuppressionLevel;
        private float dereverbLevel;
        private float dereverbDecay;

        public NoiseSuppressionConfig() {
            // Sets the defaults 40, 0.8 and 0.6 that toString reports; nothing in this class
            // assigns these fields elsewhere.
            noiseSuppressionLevel = 40;
            dereverbLevel = 0.8F;
            dereverbDecay = 0.6F;
        }

        public String toString() {
            return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f", noiseSuppressionLevel, dereverbLevel, dereverbDecay);
        }
    }
}
