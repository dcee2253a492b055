/*
 * Reads the BootstrapConfiguration out of an ApiResponseCache: get() resolves the cache from its
 * provider and passes it to DaggerModule.provideBootstrapConfiguration. The result therefore
 * depends on what the cache holds at call time, and create() merely forwards to the constructor.
 */
package com.norvavo.android.inject;

import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.model.BootstrapConfiguration;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideBootstrapConfigurationFactory implements Factory<BootstrapConfiguration> {
    private final Provider<ApiResponseCache> apiResponseCacheProvider;
    private final DaggerModule module;

    public DaggerModule$$ProvideBootstrapConfigurationFactory(DaggerModule daggerModule, Provider<ApiResponseCache> provider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.apiResponseCacheProvider = provider;
    }

    @Override
    public final BootstrapConfiguration get() {
        // If getBootstrap() returns null, the module call throws NullPointerException; a bootstrap
        // whose configuration is null is rejected just below.
        BootstrapConfiguration provideBootstrapConfiguration = this.module.provideBootstrapConfiguration(this.apiResponseCacheProvider.get());
        if (provideBootstrapConfiguration != null) {
            return provideBootstrapConfiguration;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BootstrapConfiguration> create(DaggerModule daggerModule, Provider<ApiResponseCache> provider) {
        return new DaggerModule$$ProvideBootstrapConfigurationFactory(daggerModule, provider);
    }
}
