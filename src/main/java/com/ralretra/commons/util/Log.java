/*
 * Static facade that sends every v/d/i/w/e call to one process-wide Logger2 held in sLogger.
 * sLogger starts as a NoOpLogger, so log calls made before setLogger do nothing. setLogger swaps
 * the target for all later calls. formatStackTrace is a separate string helper.
 */
package com.ralretra.commons.util;

public final class Log {
    private static Logger2 sLogger = new NoOpLogger();

    public static final void setLogger(Logger2 logger) {
        // Null falls back to a new NoOpLogger, so sLogger is never null and the delegating methods
        // need no checks.
        if (logger == null) {
            logger = new NoOpLogger();
        }
        sLogger = logger;
    }

    public static final void v(String msg) {
        sLogger.verbose(msg);
    }

    public static final void v(Throwable th) {
        sLogger.verbose(th);
    }

    public static final void v(String msg, Throwable th) {
        sLogger.verbose(msg, th);
    }

    public static final void d(String msg) {
        sLogger.debug(msg);
    }

    public static final void d(Throwable th) {
        sLogger.debug(th);
    }

    public static final void d(String msg, Throwable th) {
        sLogger.debug(msg, th);
    }

    public static final void i(String msg) {
        sLogger.info(msg);
    }

    public static final void i(Throwable th) {
        sLogger.info(th);
    }

    public static final void i(String msg, Throwable th) {
        sLogger.info(msg, th);
    }

    public static final void w(String msg) {
        sLogger.warn(msg);
    }

    public static final void w(Throwable th) {
        sLogger.warn(th);
    }

    public static final void w(String msg, Throwable th) {
        sLogger.warn(msg, th);
    }

    public static final void e(String msg) {
        sLogger.error(msg);
    }

    public static final void e(Throwable th) {
        sLogger.error(th);
    }

    public static final void e(String msg, Throwable th) {
        sLogger.error(msg, th);
    }

    public static String formatStackTrace(String prefix, Throwable th, String suffix) {
        String myPrefix;
        String myPostfix;

        // Null prefix becomes "empty" and null suffix becomes "null"; e.g. prefix null and suffix
        // "!" give "[empty]", then the full trace, then "!".
        if (prefix == null) {
            myPrefix = "empty";
        } else {
            myPrefix = prefix;
        }
        if (suffix == null) {
            myPostfix = "null";
        } else {
            myPostfix = suffix;
        }

        StringBuilder str = new StringBuilder();

        str.append("[").append(myPrefix).append("]");
        // Commons Lang ExceptionUtils.getStackTrace returns the throwable's printStackTrace output
        // as a String.
        str.append(org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(th));
        str.append(myPostfix);

        return str.toString();
    }
}
