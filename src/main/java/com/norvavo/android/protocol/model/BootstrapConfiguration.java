/*
 * Parses, defaults, serialises and compares the client settings carried inside the bootstrap:
 * emulator logging, minimum log level, condition categories to report, upload mode, video bitrate,
 * image quality and tutorial display. fromJSONObject reads each key with a fallback constant, and
 * parseFilters turns a map of booleans into an ordered set of Filter values. toJson writes the
 * same keys back. isLevelAtLeast compares a level string against a minimum by enum position.
 */
package com.norvavo.android.protocol.model;

import com.norvavo.android.util.Protocol.MC.LogLevel;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapConfiguration {

    /**
     * Each constant carries the key used for it inside condition_filter; NETWORK is stored under
     * "networking".
     */
    public static enum Filter {

        SCREEN("screen"),
        POWER("power"),
        LOCATION("location"),
        NETWORK("networking"),
        TELEPHONY("telephony"),
        SYSTEM("system"),
        CUSTOM("custom");

        private String jsonKey;

        private Filter(String jsonKey) {
            this.jsonKey = jsonKey;
        }

        public final String getKey() {
            return jsonKey;
        }
    }

    static final boolean DEFAULT_LOG_EMULATOR = true;
    static final boolean DEFAULT_API_V2_UPLOAD = false;
    static final int DEFAULT_ENCODING_BIT_RATE = 0;
    static final int DEFAULT_IMAGE_COMPRESS_QUALITY = 80;
    static final boolean DEFAULT_SHOW_TUTORIAL = true;

    public static final String TAG = BootstrapConfiguration.class.getSimpleName();
    boolean logEmulator;
    LogLevel logLevel;
    Set<Filter> conditionFilter;
    /**
     * The only constructor always overwrites these initial values, so the DEFAULT constants take
     * effect only through fromJSONObject and getDefault.
     */
    boolean apiV2Upload = DEFAULT_API_V2_UPLOAD;
    int videoBitrate = DEFAULT_ENCODING_BIT_RATE;
    int imageQuality = DEFAULT_IMAGE_COMPRESS_QUALITY;
    boolean showTutorial;

    public BootstrapConfiguration(boolean logEmulator, LogLevel logLevel, Set<Filter> conditionFilter, boolean apiV2Upload, int videoBitrate, int imageQuality, boolean showTutorial) {
        this.logEmulator = logEmulator;
        this.logLevel = logLevel;
        this.conditionFilter = conditionFilter;
        this.apiV2Upload = apiV2Upload;
        this.videoBitrate = videoBitrate;
        this.imageQuality = imageQuality;
        this.showTutorial = showTutorial;
    }

    public static BootstrapConfiguration fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return BootstrapConfiguration.getDefault();
        } else {
            // Each key falls back to its DEFAULT constant when missing, e.g. an object without
            // image_quality gives 80 and one without video_bitrate gives 0.
            boolean logEmulator = jsonObject.optBoolean("log_emulator", DEFAULT_LOG_EMULATOR);
            LogLevel logLevel = LogLevel.fromString(jsonObject.optString("logging_level", null));
            // A configuration object without condition_filter gives an empty set here, not the
            // three filters of getDefault.
            Set<Filter> conditionFilter = parseFilters(jsonObject.optJSONObject("condition_filter"));
            boolean apiV2Upload = jsonObject.optBoolean("api_v2_uploads", DEFAULT_API_V2_UPLOAD);
            int videoBitrate = jsonObject.optInt("video_bitrate", DEFAULT_ENCODING_BIT_RATE);
            int imageQuality = jsonObject.optInt("image_quality", DEFAULT_IMAGE_COMPRESS_QUALITY);
            boolean showTutorial = jsonObject.optBoolean("show_tutorial", DEFAULT_SHOW_TUTORIAL);
            return new BootstrapConfiguration(logEmulator, logLevel, conditionFilter, apiV2Upload, videoBitrate, imageQuality, showTutorial);
        }
    }

    /**
     * Walks the Filter constants in declaration order and keeps those whose key is true, so the
     * set follows enum order whatever the JSON key order;
     * {"power":true,"screen":true,"system":false} gives [SCREEN, POWER]. Absent keys count as
     * false.
     */
    static Set<Filter> parseFilters(JSONObject jsonFilters) {
        Set<Filter> filters = new LinkedHashSet<Filter>();
        if (jsonFilters != null) {
            for (Filter filter : Filter.values()) {
                boolean enabled = jsonFilters.optBoolean(filter.getKey(), false);
                if (enabled) {
                    filters.add(filter);
                }
            }
        }
        return filters;
    }

    /**
     * Defaults to screen, location and networking conditions at INFO level, with every other
     * setting taken from the DEFAULT constants.
     */
    public static BootstrapConfiguration getDefault() {
        Set<Filter> filters = new LinkedHashSet<Filter>();
        filters.add(Filter.SCREEN);
        filters.add(Filter.LOCATION);
        filters.add(Filter.NETWORK);

        return new BootstrapConfiguration(
                DEFAULT_LOG_EMULATOR,
                LogLevel.INFO,
                filters,
                DEFAULT_API_V2_UPLOAD,
                DEFAULT_ENCODING_BIT_RATE,
                DEFAULT_IMAGE_COMPRESS_QUALITY,
                DEFAULT_SHOW_TUTORIAL
        );
    }

    /**
     * If the parsed string maps to ordinal 1 and minLogLevel has ordinal 2, then 1 <= 2 and the
     * result is true; equal levels also return true.
     */
    public static boolean isLevelAtLeast(String logLevel, LogLevel minLogLevel) {
        int logLevelValue = LogLevel.fromString(logLevel).ordinal();
        int minLogLevelValue = minLogLevel.ordinal();

        return logLevelValue <= minLogLevelValue; // the less index in enum, the more important is log level
    }

    public LogLevel getMinLogLevel() {
        return logLevel;
    }

    /**
     * Returns the stored set itself, so a caller that changes it also changes this configuration's
     * equals and hashCode.
     */
    public Set<Filter> getConditionFilter() {
        return conditionFilter;
    }

    public boolean isApiV2Upload() {
        return apiV2Upload;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public boolean getShowTutorial() {
        return showTutorial;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("log_emulator", logEmulator);
            json.put("logging_level", logLevel.level);
            JSONObject jsonFilter = new JSONObject();
            // Only enabled filters are written, each as true; parseFilters treats the missing ones
            // as false, so the filter set survives a round trip.
            for (Filter f : conditionFilter) {
                jsonFilter.put(f.getKey(), true);
            }
            json.put("condition_filter", jsonFilter);
            json.put("api_v2_uploads", apiV2Upload);
            json.put("video_bitrate", videoBitrate);
            json.put("image_quality", imageQuality);
            json.put("show_tutorial", showTutorial);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BootstrapConfiguration that = (BootstrapConfiguration) o;

        if (logEmulator != that.logEmulator) return false;
        if (apiV2Upload != that.apiV2Upload) return false;
        if (videoBitrate != that.videoBitrate) return false;
        if (imageQuality != that.imageQuality) return false;
        if (logLevel != that.logLevel) return false;
        if (showTutorial != that.showTutorial) return false;
        return conditionFilter.equals(that.conditionFilter);

    }

    @Override
    public int hashCode() {
        int result = (logEmulator ? 1 : 0);
        result = 31 * result + logLevel.hashCode();
        result = 31 * result + conditionFilter.hashCode();
        result = 31 * result + (apiV2Upload ? 1 : 0);
        result = 31 * result + videoBitrate;
        result = 31 * result + imageQuality;
        result = 31 * result + (showTutorial ? 1 : 0);

        return result;
    }
}
