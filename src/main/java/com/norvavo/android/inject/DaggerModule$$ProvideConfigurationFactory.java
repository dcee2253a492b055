package com.norvavo.android.inject;

import com.norvavo.android.config.Configuration;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideConfiguration on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideConfigurationFactory implements Factory<Configuration> {
    private final DaggerModule module;

    public DaggerModule$$ProvideConfigurationFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final Configuration get() {
        Configuration provided = this.module.provideConfiguration();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Configuration> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideConfigurationFactory(daggerModule);
    }
}
