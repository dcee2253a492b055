/*
 * Mirrors the android.util.Log static API so that each message also goes to the SDK's injected
 * logger. Each public v/d/i/w/e/wtf overload first calls a package-private log helper, which
 * passes a level string, tag, message and optional throwable to DaggerInjector.getLogger().putLog.
 * It then writes the same message to the platform log and returns the platform's result. The
 * logger is fetched anew on every call rather than cached.
 */
package com.norvavo.android;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.Logger;
import com.norvavo.android.util.Protocol;
import com.norvavo.android.util.Strings;

public class Log {
    /**
     * Level names handed to putLog; the platform priority itself is not sent, so the logger sees
     * only these labels, or the mapped level string in println.
     */
    public static final String APPLAUSE_FATAL = "FATAL";
    public static final String APPLAUSE_ERROR = "ERROR";
    public static final String APPLAUSE_WARNING = "WARNING";
    public static final String APPLAUSE_INFO = "INFO";
    public static final String APPLAUSE_VERBOSE = "VERBOSE";

    public static int v(String tag, String msg, Throwable tr) {
        log(APPLAUSE_VERBOSE, tag, msg, tr);
        return android.util.Log.v(tag, msg, tr);
    }

    public static int v(String tag, String msg) {
        log(APPLAUSE_VERBOSE, tag, msg);
        return android.util.Log.v(tag, msg);
    }

    /**
     * Debug messages reach the SDK logger under VERBOSE, since there is no separate debug
     * constant; only the platform log keeps the debug priority.
     */
    public static int d(String tag, String msg, Throwable tr) {
        log(APPLAUSE_VERBOSE, tag, msg, tr);
        return android.util.Log.d(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        log(APPLAUSE_VERBOSE, tag, msg);
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        log(APPLAUSE_INFO, tag, msg, tr);
        return android.util.Log.i(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        log(APPLAUSE_INFO, tag, msg);
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        log(APPLAUSE_WARNING, tag, msg, tr);
        return android.util.Log.w(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        log(APPLAUSE_WARNING, tag, msg);
        return android.util.Log.w(tag, msg);
    }

    /**
     * The SDK logger receives a null message here, while the platform overload takes its text from
     * the throwable.
     */
    public static int w(String tag, Throwable tr) {
        log(APPLAUSE_WARNING, tag, null, tr);
        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        log(APPLAUSE_ERROR, tag, msg, tr);
        return android.util.Log.e(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        log(APPLAUSE_ERROR, tag, msg);
        return android.util.Log.e(tag, msg);
    }

    /**
     * The logger gets a null message, but the platform call gets an empty string as its message.
     */
    public static int e(String tag, Throwable tr) {
        log(APPLAUSE_ERROR, tag, null, tr);
        return android.util.Log.e(tag, "", tr);
    }

    /**
     * wtf is recorded as FATAL for the SDK logger but written to the platform log through Log.e,
     * so android.util.Log.wtf is never called.
     */
    public static int wtf(String tag, String msg, Throwable tr) {
        log(APPLAUSE_FATAL, tag, msg, tr);
        return android.util.Log.e(tag, msg, tr);
    }

    public static int wtf(String tag, String msg) {
        log(APPLAUSE_FATAL, tag, msg);
        return android.util.Log.e(tag, msg);
    }

    /**
     * The platform message text comes from the throwable's own message.
     */
    public static int wtf(String tag, Throwable tr) {
        log(APPLAUSE_FATAL, tag, null, tr);
        return android.util.Log.e(tag, tr.getMessage(), tr);
    }

    /**
     * Unlike the other methods, this returns the byte count of tag plus message from
     * Strings.countBytes instead of the platform's return value; if logging throws
     * IllegalStateException, the count stays 0.
     */
    public static int println(int priority, String tag, String msg) {
        int sizeAppended = 0;
        // The Android priority, such as android.util.Log.WARN, is mapped to the SDK's LogLevel,
        // and its level string is what putLog receives.
        Protocol.MC.LogLevel logLevel = Logger.mapLogLevelFromInt(priority);
        try {
            log(logLevel.level, tag, msg);
            android.util.Log.println(priority, tag, msg);
            // The count is set only after both writes succeed.
            sizeAppended = Strings.countBytes(tag) + Strings.countBytes(msg);
        } catch (IllegalStateException ignored) {
        }
        return sizeAppended;
    }

    /**
     * Asks the injected logger rather than android.util.Log.isLoggable, so the answer follows the
     * SDK logger's rules.
     */
    public static boolean isLoggable(String tag, int level) {
        return DaggerInjector.getLogger().isLoggable(tag, level);
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Shared sink for every overload that has a throwable.
     */
    static void log(String level, String tag, String message, Throwable t) {
        DaggerInjector.getLogger().putLog(level, tag, message, t);
    }

    /**
     * Same as above, with no throwable.
     */
    static void log(String level, String tag, String message) {
        DaggerInjector.getLogger().putLog(level, tag, message, null);
    }
}
