package com.norvavo.android.inject;

import android.hardware.SensorManager;

import com.norvavo.android.util.ShakeDetector;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideShakeDetector on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideShakeDetectorFactory implements Factory<ShakeDetector> {
    private final DaggerModule module;
    private final Provider<SensorManager> sensorManagerProvider;

    public DaggerModule$$ProvideShakeDetectorFactory(DaggerModule daggerModule, Provider<SensorManager> sensorManagerProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert sensorManagerProvider != null;
        this.sensorManagerProvider = sensorManagerProvider;
    }

    @Override
    public final ShakeDetector get() {
        ShakeDetector provided = this.module.provideShakeDetector(this.sensorManagerProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ShakeDetector> create(DaggerModule daggerModule, Provider<SensorManager> sensorManagerProvider) {
        return new DaggerModule$$ProvideShakeDetectorFactory(daggerModule, sensorManagerProvider);
    }
}
