/*
 * Logging contract with five levels, each taking a message, a throwable, or both; Log delegates to
 * it, and AndroidLogger and NoOpLogger implement it.
 */
package com.ralretra.commons.util;

public interface Logger2 {
    void verbose(String msg);

    void verbose(String msg, Throwable th);

    void verbose(Throwable th);

    void debug(String msg);

    void debug(String msg, Throwable th);

    void debug(Throwable th);

    void info(String msg);

    void info(String msg, Throwable th);

    void info(Throwable th);

    void warn(String msg);

    void warn(String msg, Throwable th);

    void warn(Throwable th);

    void error(String msg);

    void error(String msg, Throwable th);

    void error(Throwable th);
}
