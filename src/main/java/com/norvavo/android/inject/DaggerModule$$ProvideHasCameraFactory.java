package com.norvavo.android.inject;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideHasCamera on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideHasCameraFactory implements Factory<Boolean> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideHasCameraFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Boolean get() {
        Boolean provided = this.module.provideHasCamera(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Boolean> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideHasCameraFactory(daggerModule, contextProvider);
    }
}
