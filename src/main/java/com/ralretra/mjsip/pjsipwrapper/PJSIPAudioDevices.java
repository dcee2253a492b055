/*
 * Picks per-handset audio settings for the SIP stack from a fixed table. A static initializer
 * fills a map keyed by Device (lower-case model plus OS release, or the "any" platform) with
 * Configuration objects built through chained setters. getConfigurationForThisDevice first looks
 * up the exact model and release, then the model with any platform, and otherwise falls back to a
 * shared default; it caches the result for later calls. Configuration stores raw choices and turns
 * them into Android AudioManager, MediaRecorder and AudioFormat constants in its get methods.
 * Where a platform constant may be absent, it probes for it by reflection.
 */
package com.ralretra.mjsip.pjsipwrapper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class PJSIPAudioDevices {

    /**
     * Holds three preprocessing values unchanged and has no setters, so one instance can be shared
     * by several Configuration entries, as SND_PREPROCESS_REDUCE_NOISE is.
     */
    public static class SoundPreprocessingConfig {
        private int mNoiseSuppression;
        private float mDereverbLevel;
        private float mDereverbDecay;

        public SoundPreprocessingConfig(int noiseSuppression, float dereverbLevel,
                                        float dereverbDecay) {
            mNoiseSuppression = noiseSuppression;
            mDereverbLevel = dereverbLevel;
            mDereverbDecay = dereverbDecay;
        }

        public int getNoiseSuppresion() {
            return mNoiseSuppression;
        }

        public float getDereverbLevel() {
            return mDereverbLevel;
        }

        public float getDereverbDecay() {
            return mDereverbDecay;
        }

        @Override
        public String toString() {
            return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f",
                    mNoiseSuppression, mDereverbLevel, mDereverbDecay);
        }
    }

    /**
     * Mutable settings for one handset. Setters return this, so a table entry can be built in one
     * chained expression. The get methods translate stored choices into platform constants, while
     * the package-private accessors without a prefix, such as audioMode(), return the raw stored
     * value, which may be an AUTO sentinel.
     */
    public static class Configuration {
        /**
         * Defines which sample rate should be used for sound driver
         */
        public static final int SAMPLE_RATE_DEFAULT = -1;
        public static final int SAMPLE_RATE_48K = 48000;
        public static final int SAMPLE_RATE_44K = 44100;
        public static final int SAMPLE_RATE_32K = 32000;
        public static final int SAMPLE_RATE_16K = 16000;
        public static final int SAMPLE_RATE_8K = 8000;

        private static final int[] SAMPLE_RATES = new int[]{
                SAMPLE_RATE_48K,
                SAMPLE_RATE_44K,
                SAMPLE_RATE_32K,
                22050,
                SAMPLE_RATE_16K,
                11025,
                SAMPLE_RATE_8K
        };

        /**
         * Set to 16000 by the constructor, then stored and returned as given, with no check
         * against the rates listed above.
         */
        private int mSampleRateFrequency;
        /**
         * Audio mode
         */
        public static final int AUDIO_MODE_AUTO = -1;
        public static final int AUDIO_MODE_NORMAL = AudioManager.MODE_NORMAL;
        public static final int AUDIO_MODE_IN_CALL = AudioManager.MODE_IN_CALL;

        /**
         * AUTO, or any value other than the two named modes, makes getAudioMode run
         * detectAudioMode.
         */
        private int mAudioMode = AUDIO_MODE_AUTO;

        /**
         * OpenSL ES
         */
        public static final int OPENSL_DONT_USE = 0;
        public static final int OPENSL_USE_IF_AVAIL = 1;
        public static final int OPENSL_FORCE_USE = 2;

        private int mOpenSL = OPENSL_USE_IF_AVAIL;

        /**
         * Mic gain levels
         */
        private float mMicLevel = 1.0f;

        /**
         * Hacks
         */
        public static final int HACK_SGS = 1;
        public static final int HACK_TONE = 2;
        public static final int HACK_SPEAKER = 4;
        public static final int HACK_SONY = 8;
        /**
         * Bit set of HACK_ flags; each flag is a distinct power of two, so several can be combined
         * with | and tested independently.
         */
        private int mHacks;

        /**
         * Audio source
         */
        public static final int AUDIO_SOURCE_AUTO = -1;
        public static final int AUDIO_SOURCE_MIC = 0;

        /**
         * Only AUTO triggers the reflective probe in getAudioSource; every other value, including
         * AUDIO_SOURCE_MIC, resolves to MediaRecorder.AudioSource.MIC.
         */
        private int mAudioSource = AUDIO_SOURCE_AUTO;

        /**
         * Rec channel
         */
        public static final int REC_CHANNEL_DEFAULT = 0;
        public static final int REC_CHANNEL_MONO = 1;

        private int mRecChannel = REC_CHANNEL_MONO;

        /**
         * Encoding
         */
        public static final int ENCODING_DEFAULT = 0;
        public static final int ENCODING_16BIT = 1;

        private int mEncoding = ENCODING_16BIT;

        private static final float HIGH_END_DEVICE_MIPS_THRESHOLD = 800.0f;

        /**
         * Audio preprocessing
         */
        private SoundPreprocessingConfig mSndPreprocessingConfig;

        /**
         * Audio focus
         */
        private boolean mAudioFocus;

        public Configuration() {
            mSampleRateFrequency = SAMPLE_RATE_16K;
            // The hack bits start from a vendor check in DeviceInfo, and table entries that call
            // addHacks build on top of it: where the check is true, the first gt-i9000 entry ends
            // up with HACK_SPEAKER | HACK_SGS | HACK_TONE = 4 | 1 | 2 = 7.
            mHacks = DeviceInfo.isSamsungDevice() ? HACK_SPEAKER : 0;
            mAudioFocus = false;
        }

        public Configuration openSL(int openSL) {
            mOpenSL = openSL;
            return this;
        }

        public Configuration audioMode(int audioMode) {
            mAudioMode = audioMode;
            return this;
        }

        int audioMode() {
            return mAudioMode;
        }

        public Configuration micLevel(float micLevel) {
            mMicLevel = micLevel;
            return this;
        }

        /**
         * ORs the given bits into the set; adding a bit that is already present changes nothing.
         */
        public Configuration addHacks(int hacks) {
            mHacks |= hacks;
            return this;
        }

        public Configuration removeHacks(int hacks) {
            // Clears the given bits; for example, a set of 7 after removeHacks(HACK_TONE) becomes
            // 7 & ~2 = 5. Clearing a bit that is not set has no effect.
            mHacks &= (~hacks);
            return this;
        }

        public Configuration sound(SoundPreprocessingConfig soundPreprocessingConfig) {
            mSndPreprocessingConfig = soundPreprocessingConfig;
            return this;
        }

        public Configuration audioSource(int audioSource) {
            mAudioSource = audioSource;
            return this;
        }

        public Configuration setSampleRateFrequency(int sampleRateFrequency) {
            mSampleRateFrequency = sampleRateFrequency;
            return this;
        }

        int audioSource() {
            return mAudioSource;
        }

        public int getAudioMode() {
            int audioMode;

            // Detection runs again on every call, including calls from toString; its result is not
            // cached.
            switch (mAudioMode) {
                case AUDIO_MODE_AUTO:
                    audioMode = detectAudioMode();
                    break;
                case AUDIO_MODE_NORMAL:
                    audioMode = AUDIO_MODE_NORMAL;
                    break;
                case AUDIO_MODE_IN_CALL:
                    audioMode = AUDIO_MODE_IN_CALL;
                    break;
                default:
                    audioMode = detectAudioMode();
                    break;
            }

            return audioMode;
        }

        public float getMicLevel() {
            return mMicLevel;
        }

        public boolean isHackEnabled(int hack) {
            // True if any bit of the argument is set, so isHackEnabled(HACK_SGS | HACK_TONE)
            // answers whether either flag is on, not whether both are.
            return (mHacks & hack) > 0;
        }

        public boolean supportsOpenSL() {
            // OpenSL support is judged only from the SDK level, version 9 or later.
            return DeviceInfo.getSdkVersion() >= 9;
        }

        public boolean useOpenSL() {
            // FORCE_USE gives true even below SDK 9, USE_IF_AVAIL gives true only from SDK 9 on,
            // and DONT_USE or any other value gives false.
            return (mOpenSL == OPENSL_FORCE_USE) || (supportsOpenSL() && mOpenSL ==
                    OPENSL_USE_IF_AVAIL);
        }

        int openSL() {
            return mOpenSL;
        }

        public SoundPreprocessingConfig getSoundPreprocessingConfig() {
            return mSndPreprocessingConfig;
        }

        /**
         * Prefers the platform's MODE_IN_COMMUNICATION, then MODE_IN_CALL_NETWORK. Each is read by
         * reflection so the code still runs on releases that lack the field, and the first one
         * found is returned directly.
         */
        private int detectAudioMode() {
            int audioMode;

            boolean isModeInCommunicationPresent = false;
            boolean isModeOCallnNetworkPresent = false;
            // Stays MODE_NORMAL unless one of the reflective reads succeeds.
            int inCall = AudioManager.MODE_NORMAL;

            try {
                inCall = getModeInCommunicationValue();
                isModeInCommunicationPresent = true;
                Log.d("PJSIPAudio MODE_IN_COMMUNICATION present");
            } catch (Exception e) {
                Log.w("Error while obtaining MODE_IN_COMMUNICATION: " + e);
            }

            // The second lookup runs only when the first one failed, so at most one value is ever
            // taken.
            if (isModeInCommunicationPresent == false) {
                try {
                    inCall = getModeInCallNetworkValue();
                    isModeOCallnNetworkPresent = true;
                    Log.d("PJSIPAudio MODE_IN_CALL_NETWORK present");
                } catch (Exception e) {
                    Log.w("Error while obtaining MODE_IN_CALL_NETWORK: " + e);
                }
            }

            // Without either mode constant: normal mode on Samsung devices not using OpenSL,
            // in-call mode on other devices
            if (isModeInCommunicationPresent || isModeOCallnNetworkPresent) {
                audioMode = inCall;
            } else {
                if (DeviceInfo.isSamsungDevice() && !useOpenSL()) {
                    audioMode = AUDIO_MODE_NORMAL;
                } else {
                    // Reaching here means neither lookup succeeded, so inCall still holds
                    // MODE_NORMAL and this branch also yields normal mode; only devices that fail
                    // the vendor check get AUDIO_MODE_IN_CALL.
                    if (DeviceInfo.isSamsungDevice())
                        audioMode = inCall;
                    else
                        audioMode = AUDIO_MODE_IN_CALL;
                }
            }

            return audioMode;
        }

        /**
         * Reads the static int field by name; for a static field, the object passed to getInt is
         * ignored. Any failure, such as NoSuchFieldException on a release without the field, is
         * logged and rethrown unchecked, and detectAudioMode catches it as its signal that the
         * mode is absent.
         */
        private static int getModeInCommunicationValue() {

            Class<?> audioManagerClass = AudioManager.class;
            Field modeInCommunicationField = null;
            int mode = 0;
            String modeInCommunicationFieldName = "MODE_IN_COMMUNICATION";
            try {
                modeInCommunicationField = audioManagerClass
                        .getDeclaredField(modeInCommunicationFieldName);
                mode = modeInCommunicationField.getInt(audioManagerClass);
            } catch (Exception e) {
                Log.w("PJSIPAudio " + modeInCommunicationFieldName + " obtain error: " + e);
                throw new RuntimeException(e);
            }
            return mode;
        }

        /**
         * Same reflective read as getModeInCommunicationValue but for the other field name; a
         * failure is rethrown for the caller to catch.
         */
        private static int getModeInCallNetworkValue() {

            Class<?> audioManagerClass = AudioManager.class;
            Field modeInCallNetworkField = null;
            int mode = 0;
            String modeInCallNetworkFieldName = "MODE_IN_CALL_NETWORK";
            try {
                modeInCallNetworkField = audioManagerClass.getDeclaredField(modeInCallNetworkFieldName);
                mode = modeInCallNetworkField.getInt(audioManagerClass);
            } catch (Exception e) {
                Log.w("PJSIPAudio " + modeInCallNetworkFieldName + " obtain error: " + e);
                throw new RuntimeException(e);
            }
            return mode;
        }

        public int getAudioSource() {
            int audioSource;

            switch (mAudioSource) {
                case AUDIO_SOURCE_AUTO:
                    audioSource = getVoiceCommunicationAudioSourceIfAvailable();
                    break;
                default:
                    audioSource = MediaRecorder.AudioSource.MIC;
                    break;
            }

            return audioSource;
        }

        /**
         * Unlike the mode lookups, this one never throws: a missing field leaves the MIC default
         * in place and is only logged at debug level.
         */
        private static int getVoiceCommunicationAudioSourceIfAvailable() {
            int audioSource = MediaRecorder.AudioSource.MIC;

            try {
                audioSource = MediaRecorder.AudioSource.class
                        .getDeclaredField("VOICE_COMMUNICATION")
                        .getInt(MediaRecorder.AudioSource.class);
            } catch (Exception e) {
                Log.d("PJSIPAudio VOICE_COMMUNICATION feature are not present. Use default. Reason:" + e.getMessage());
            }

            return audioSource;
        }

        public Configuration recChannel(int channel) {
            mRecChannel = channel;
            return this;
        }

        int recChannel() {
            return mRecChannel;
        }

        /**
         * Maps the stored choice to an AudioFormat input channel mask; values other than the two
         * known ones keep the CHANNEL_IN_DEFAULT initial value.
         */
        public int getRecChannel() {
            int channelConfiguration = AudioFormat.CHANNEL_IN_DEFAULT;

            switch (mRecChannel) {
                case REC_CHANNEL_DEFAULT:
                    channelConfiguration = AudioFormat.CHANNEL_IN_DEFAULT;
                    break;
                case REC_CHANNEL_MONO:
                    channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
                    break;
            }

            return channelConfiguration;
        }

        public Configuration encoding(int enc) {
            mEncoding = enc;
            return this;
        }

        /**
         * Values other than ENCODING_DEFAULT and ENCODING_16BIT fall through to
         * AudioFormat.ENCODING_DEFAULT.
         */
        public int getEncoding() {
            int encoding = AudioFormat.ENCODING_DEFAULT;

            switch (mEncoding) {
                case ENCODING_DEFAULT:
                    encoding = AudioFormat.ENCODING_DEFAULT;
                    break;
                case ENCODING_16BIT:
                    encoding = AudioFormat.ENCODING_PCM_16BIT;
                    break;
            }
            return encoding;
        }

        public Configuration audioFocus(boolean audioFocus) {
            mAudioFocus = audioFocus;
            return this;
        }

        public boolean isAudioFocusEnabled() {
            return mAudioFocus;
        }

        public int getSampleRateFrequency() {
            return mSampleRateFrequency;
        }

        @Override
        public String toString() {
            // Calling getAudioMode here can run reflective detection, with its log lines, each
            // time the object is printed.
            return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f",
                    getAudioMode(), supportsOpenSL(), mOpenSL, mHacks, mMicLevel);
        }
    }

    /**
     * Lookup key for the table: a model string and a platform release string, where "any" stands
     * for every release of that model.
     */
    public static class Device {
        private static final String PLATFORM_ANY = "any";
        private String mModel;
        private String mPlatform;

        public Device(String model) {
            mModel = model;
            mPlatform = PLATFORM_ANY;
        }

        public Device(String model, String mPlatform) {
            mModel = model;
            this.mPlatform = mPlatform;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Device) {
                if (obj == this)
                    return true;
                Device d = (Device) obj;
                // Both fields must match exactly, so a release of "2.3.5" does not match a "2.3.3"
                // entry. Case matters too, which is why lookups lower-case the model.
                return mModel.equals(d.mModel) && mPlatform.equals(d.mPlatform);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the model only. This stays consistent with equals, because equal devices
            // always share a model; entries for different releases of one model simply land in the
            // same bucket.
            return mModel.hashCode();
        }

        @Override
        public String toString() {
            return String.format("Model:%s Platform:%s", mModel, mPlatform);
        }
    }

    /**
     * Returned when neither lookup finds an entry; it is one shared instance, not a fresh one per
     * call.
     */
    private static final Configuration DEFUALT_CONFIGURATION = new Configuration();
    /**
     * Lazy cache, filled on the first call to getConfigurationForThisDevice and returned on every
     * call after that.
     */
    private static Configuration sConfiguration;

    /**
     * Filled once by init from the static initializer; a later add with an equal key replaces the
     * earlier entry.
     */
    private static HashMap<Device, Configuration> sConfigurations = new HashMap<>();

    /**
     * One instance shared by every entry that passes it to sound().
     */
    private static SoundPreprocessingConfig SND_PREPROCESS_REDUCE_NOISE = new
            SoundPreprocessingConfig(40, 0.8f, 0.6f);

    static {
        // Static initializers run in textual order, so this block must stay after sConfigurations
        // and SND_PREPROCESS_REDUCE_NOISE; if it were placed earlier, init would see them still
        // null.
        init();
    }

    private static void init() {
        // Each entry starts from a fresh Configuration. A release-specific entry replaces the
        // model's any-platform entry entirely rather than inheriting from it, so the release
        // entries below repeat every setting they still need.
        add(device("gt-i9000"),
                configuration()
                        .addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE)
                        .openSL(Configuration.OPENSL_DONT_USE));

        // Android 2.2
        add(
                device("gt-i9000", "2.2"),
                configuration()
                        .addHacks(Configuration.HACK_TONE)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        // Android 2.2.1
        add(
                device("gt-i9000", "2.2.1"),
                configuration()
                        .addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
                        .micLevel(0.8f)
        );

        // Android 2.3.3
        add(
                device("gt-i9000", "2.3.3"),
                configuration()
                        .addHacks(Configuration.HACK_SGS)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
                        .micLevel(0.2f)
                        .sound(SND_PREPROCESS_REDUCE_NOISE)
        );

        // Android 2.3.4
        add(
                device("gt-i9000", "2.3.4"),
                configuration()
                        .addHacks(Configuration.HACK_SGS | Configuration.HACK_TONE)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
                        .micLevel(0.8f)
        );

        // Android 2.3.6
        add(
                device("gt-i9000", "2.3.6"),
                configuration()
                        .removeHacks(Configuration.HACK_SGS)
                        .addHacks(Configuration.HACK_TONE)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
                        .micLevel(0.8f)
                        .sound(SND_PREPROCESS_REDUCE_NOISE)
        );

        add(
                device("shv-e110"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("shv-e160"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("gt-i9001"),
                configuration()
                        .addHacks(Configuration.HACK_SGS)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
                        .audioSource(Configuration.AUDIO_SOURCE_MIC)
        );

        // Android 2.3.3
        add(
                device("gt-i9001", "2.3.3"),
                configuration()
                        .addHacks(Configuration.HACK_SGS)
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
                        .audioSource(Configuration.AUDIO_SOURCE_MIC)
        );

        add(
                device("gt-i9003"),
                configuration()
                        .addHacks(Configuration.HACK_SGS)
        );

        add(
                device("gt-i9070"),
                configuration()
                        .setSampleRateFrequency(Configuration.SAMPLE_RATE_16K)
        );

        add(
                device("gt-i9100"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("shv-e110s"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        // Android 2.3.3

        add(
                device("gt-i9100", "2.3.3"),
                configuration()
                        .openSL(Configuration.OPENSL_FORCE_USE)
        );

        // Android 4.0.3

        add(
                device("gt-i9100", "4.0.3"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .micLevel(2.0f)
        );

        // Overrides the constructor's 16000 default with 44100.
        add(
                device("gt-s5300"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
                        .setSampleRateFrequency(Configuration.SAMPLE_RATE_44K)
        );

        add(
                device("gt-s5360"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
                        .setSampleRateFrequency(Configuration.SAMPLE_RATE_44K)
        );

        add(
                device("gt-s5361"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("gt-s5362"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("gt-s5363"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
        );

        add(
                device("gt-s6102"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
        );

        add(
                device("gt-p1000"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("gt-p1010"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("nexus s"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("nexus s 4g"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("desire"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        // Android 2.3.3

        add(
                device("desire hd", "2.3.3"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
                        .micLevel(0.4f)
                        .sound(SND_PREPROCESS_REDUCE_NOISE)
        );

        add(
                device("mb525"),
                configuration()
                        .removeHacks(Configuration.HACK_TONE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("mb860"),
                configuration()
                        .removeHacks(Configuration.HACK_TONE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("me860"),
                configuration()
                        .removeHacks(Configuration.HACK_TONE)
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("lt26i"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

        add(
                device("gt-i5800"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_IN_CALL)
        );


        add(
                device("m18a"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("sch-i510"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("sch-i520"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("adr6400l"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("thunderbolt"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        add(
                device("gt-p7510"),
                configuration()
                        .openSL(Configuration.OPENSL_DONT_USE)
        );

        // This model has only a release-specific entry, so its other releases get
        // DEFUALT_CONFIGURATION.
        add(
                device("htc one x", "4.0.4"),
                configuration()
                        .audioMode(Configuration.AUDIO_MODE_NORMAL)
        );

    }

    private static Device device(String model) {
        return new Device(model);
    }

    private static Device device(String model, String platform) {
        return new Device(model, platform);
    }

    private static Configuration configuration() {
        return new Configuration();
    }

    /**
     * A duplicate key is logged as an error but still stored, so the later entry wins.
     */
    private static void add(Device device, Configuration configuration) {
        if (sConfigurations.containsKey(device)) {
            Log.e("PJSIPAudioDevices duplicate configuration detected for " + device);
        }
        sConfigurations.put(device, configuration);
    }

    /**
     * Resolves once and caches the result. The returned object is the cached instance itself, so
     * setter calls on it change what every later call returns. For example, model "GT-I9000" on
     * release "2.3.3" becomes "gt-i9000" and matches the 2.3.3 entry directly; on "2.3.5" the
     * first lookup misses and the any-platform gt-i9000 entry is used.
     */
    public static Configuration getConfigurationForThisDevice() {
        if (sConfiguration == null) {
            String platform = DeviceInfo.getOsRelease();
            String model = DeviceInfo.getModel();
            // A null model is replaced so that toLowerCase below can run.
            if (model == null)
                model = "";

            model = model.toLowerCase(java.util.Locale.ROOT);
            Device d = new Device(model, platform);

            Configuration c = sConfigurations.get(d);
            if (c == null) {
                // Fall back to the configuration for any platform of this model
                d = new Device(model, Device.PLATFORM_ANY);
                c = sConfigurations.get(d);
            }

            sConfiguration = c != null ? c : DEFUALT_CONFIGURATION;
        }

        return sConfiguration;
    }
}
