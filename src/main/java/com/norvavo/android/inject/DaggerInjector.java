package com.norvavo.android.inject;

import android.util.Log;

import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.log.LoggerInterface;

public class DaggerInjector {
    /**
     * Null until start runs; the helper methods check it, but get does not.
     */
    static DaggerAppComponent component;

    /**
     * A second call replaces the graph; objects injected earlier keep what the previous one gave
     * them.
     */
    public static void start (DaggerModule daggerModule) {
        component = DaggerAppComponent.Initializer.init(daggerModule);
    }

    /**
     * Returns null before start; callers should check isReady first.
     */
    public static DaggerAppComponent get () {
        return component;
    }

    /**
     * Helper method to retrieve the logger. If we do not have an injector, this returns
     * {@link LoggerInterface#NULL_LOGGER}
     * @return the configured instance of {@link LoggerInterface}
     */
    public static LoggerInterface getLogger() {
        // The no-op fallbacks let logging and crash reporting be called before start without null
        // checks.
        LoggerInterface logger = LoggerInterface.NULL_LOGGER;
        if (component != null) {
            logger = get().getLoggerInterface();
        }
        return logger;
    }

    /**
     * Helper method to retrieve the exception reporter. If we do not have an injector, this returns
     * {@link CaughtExceptionInterface#NULL}
     * @return the configured instance of {@link CaughtExceptionInterface}
     */
    public static CaughtExceptionInterface getExceptionInterface() {
        CaughtExceptionInterface exceptionInterface = CaughtExceptionInterface.NULL;
        if (component != null) {
            exceptionInterface = get().getCaughtExceptionInterface();
        }
        return exceptionInterface;
    }

    /**
     * Used to determine if the {@link #get()} is available to call and inject fields.
     * @return true if the injector can be used -- false otherwise.
     */
    public static boolean isReady() {
        boolean ready = true;
        if (component == null) {
            Log.d("APPLAUSE", "Guice injector is not ready");
            ready = false;
        }
        return ready;
    }
}
