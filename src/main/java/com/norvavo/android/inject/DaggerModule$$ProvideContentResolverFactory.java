package com.norvavo.android.inject;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideContentResolver on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideContentResolverFactory implements Factory<ContentResolver> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideContentResolverFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final ContentResolver get() {
        ContentResolver provided = this.module.provideContentResolver(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContentResolver> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideContentResolverFactory(daggerModule, contextProvider);
    }
}
