package com.norvavo.android.log;

import android.util.Log;

import com.norvavo.android.config.Defaults;

/**
 * The SDK's own logcat output. Unlike {@link com.norvavo.android.Log}, nothing written here is
 * recorded in the session; it is switched by {@link Defaults#CLIENT_LOGGING}.
 */
public final class LibLog {

    static boolean enabled = Defaults.CLIENT_LOGGING.getValue();

    private LibLog() { }

    public static void v(String tag, String message) {
        if (enabled) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
