/*
 * Provides a SmallBitmapCache by resolving a Context from its provider and passing it to
 * DaggerModule.provideBitmapCache on every get(); create() wraps the constructor.
 */
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.ui.util.SmallBitmapCache;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideBitmapCacheFactory implements Factory<SmallBitmapCache> {
    private final Provider<Context> contextProvider;
    private final DaggerModule module;

    public DaggerModule$$ProvideBitmapCacheFactory(DaggerModule daggerModule, Provider<Context> provider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.contextProvider = provider;
    }

    @Override
    public final SmallBitmapCache get() {
        // Each call builds a new cache sized at one twenty-fourth of the app's heap memory class
        // in bytes, so a 64 MB class gives a size of 2796202.
        SmallBitmapCache provideBitmapCache = this.module.provideBitmapCache(this.contextProvider.get());
        if (provideBitmapCache != null) {
            return provideBitmapCache;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SmallBitmapCache> create(DaggerModule daggerModule, Provider<Context> provider) {
        return new DaggerModule$$ProvideBitmapCacheFactory(daggerModule, provider);
    }
}
