/*
 * Logger2 in which every method returns at once without touching its arguments, so null messages
 * and null throwables are both accepted. Log starts with one and installs a new one whenever
 * setLogger receives null, which keeps its delegate non-null.
 */
package com.ralretra.commons.util;

public final class NoOpLogger implements Logger2 {
    @Override
    public final void verbose(String msg) {
    }

    @Override
    public final void verbose(Throwable th) {
    }

    @Override
    public final void verbose(String msg, Throwable th) {
    }

    @Override
    public final void debug(String msg) {
    }

    @Override
    public final void debug(Throwable th) {
    }

    @Override
    public final void debug(String msg, Throwable th) {
    }

    @Override
    public final void info(String msg) {
    }

    @Override
    public final void info(Throwable th) {
    }

    @Override
    public final void info(String msg, Throwable th) {
    }

    @Override
    public final void warn(String msg) {
    }

    @Override
    public final void warn(Throwable th) {
    }

    @Override
    public final void warn(String msg, Throwable th) {
    }

    @Override
    public final void error(String msg) {
    }

    @Override
    public final void error(Throwable th) {
    }

    @Override
    public final void error(String msg, Throwable th) {
    }
}
