package com.norvavo.android.inject;

import android.os.Handler;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideHandler on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideHandlerFactory implements Factory<Handler> {
    private final DaggerModule module;

    public DaggerModule$$ProvideHandlerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final Handler get() {
        Handler provided = this.module.provideHandler();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Handler> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideHandlerFactory(daggerModule);
    }
}
