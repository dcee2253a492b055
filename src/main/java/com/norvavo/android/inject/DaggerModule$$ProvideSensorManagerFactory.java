package com.norvavo.android.inject;

import android.content.Context;
import android.hardware.SensorManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideSensorManager on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideSensorManagerFactory implements Factory<SensorManager> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideSensorManagerFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final SensorManager get() {
        SensorManager provided = this.module.provideSensorManager(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SensorManager> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideSensorManagerFactory(daggerModule, contextProvider);
    }
}
