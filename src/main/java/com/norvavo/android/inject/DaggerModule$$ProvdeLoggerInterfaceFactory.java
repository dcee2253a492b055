/*
 * Hands out a LoggerInterface by asking the DaggerModule given at construction on every get()
 * call; create() is a static alias for the constructor.
 */
package com.norvavo.android.inject;

import com.norvavo.android.log.LoggerInterface;

import dagger.internal.Factory;

public final class DaggerModule$$ProvdeLoggerInterfaceFactory implements Factory<LoggerInterface> {
    private final DaggerModule module;

    public DaggerModule$$ProvdeLoggerInterfaceFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final LoggerInterface get() {
        // DaggerModule builds a new Logger each time, so callers never share one through this
        // factory; a null result is turned into a NullPointerException.
        LoggerInterface provdeLoggerInterface = this.module.provdeLoggerInterface();
        if (provdeLoggerInterface != null) {
            return provdeLoggerInterface;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoggerInterface> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvdeLoggerInterfaceFactory(daggerModule);
    }
}
