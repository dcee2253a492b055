package com.norvavo.android.inject;

import com.norvavo.android.conditions.ManifestProvider;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideManifest on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideManifestFactory implements Factory<ManifestProvider> {
    private final DaggerModule module;

    public DaggerModule$$ProvideManifestFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ManifestProvider get() {
        ManifestProvider provided = this.module.provideManifest();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ManifestProvider> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideManifestFactory(daggerModule);
    }
}
