package com.norvavo.android.inject;

import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.logic.AbstractClient;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideClient on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideClientFactory implements Factory<AbstractClient> {
    private final DaggerModule module;
    private final Provider<SdkProperties> sdkProvider;

    public DaggerModule$$ProvideClientFactory(DaggerModule daggerModule, Provider<SdkProperties> sdkProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert sdkProvider != null;
        this.sdkProvider = sdkProvider;
    }

    @Override
    public final AbstractClient get() {
        AbstractClient provided = this.module.provideClient(this.sdkProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AbstractClient> create(DaggerModule daggerModule, Provider<SdkProperties> sdkProvider) {
        return new DaggerModule$$ProvideClientFactory(daggerModule, sdkProvider);
    }
}
