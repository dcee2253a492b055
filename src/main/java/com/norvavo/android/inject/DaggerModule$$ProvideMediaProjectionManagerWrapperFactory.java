package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.util.MediaProjectionManagerWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideMediaProjectionManagerWrapper on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideMediaProjectionManagerWrapperFactory implements Factory<MediaProjectionManagerWrapper> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideMediaProjectionManagerWrapperFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final MediaProjectionManagerWrapper get() {
        MediaProjectionManagerWrapper provided = this.module.provideMediaProjectionManagerWrapper(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MediaProjectionManagerWrapper> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideMediaProjectionManagerWrapperFactory(daggerModule, contextProvider);
    }
}
