package com.norvavo.android.inject;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideResources on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideResourcesFactory implements Factory<Resources> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideResourcesFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Resources get() {
        Resources provided = this.module.provideResources(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Resources> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideResourcesFactory(daggerModule, contextProvider);
    }
}
