/*
 * Exposes the app's AssetManager by calling DaggerModule.provideAssetManager on each get();
 * create() wraps the constructor.
 */
package com.norvavo.android.inject;

import android.content.res.AssetManager;

import dagger.internal.Factory;

public final class DaggerModule$$ProvideAssetManagerFactory implements Factory<AssetManager> {
    private final DaggerModule module;

    public DaggerModule$$ProvideAssetManagerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final AssetManager get() {
        // The module takes the assets from its own application context, not from any injected
        // Context; a null result throws NullPointerException.
        AssetManager provideAssetManager = this.module.provideAssetManager();
        if (provideAssetManager != null) {
            return provideAssetManager;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AssetManager> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideAssetManagerFactory(daggerModule);
    }
}
