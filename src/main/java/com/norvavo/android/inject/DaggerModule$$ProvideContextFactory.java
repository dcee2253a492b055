package com.norvavo.android.inject;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideContext on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideContextFactory implements Factory<Context> {
    private final DaggerModule module;

    public DaggerModule$$ProvideContextFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final Context get() {
        Context provided = this.module.provideContext();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideContextFactory(daggerModule);
    }
}
