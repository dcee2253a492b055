package com.norvavo.android.inject;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.providePackageManager on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvidePackageManagerFactory implements Factory<PackageManager> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvidePackageManagerFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final PackageManager get() {
        PackageManager provided = this.module.providePackageManager(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PackageManager> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvidePackageManagerFactory(daggerModule, contextProvider);
    }
}
