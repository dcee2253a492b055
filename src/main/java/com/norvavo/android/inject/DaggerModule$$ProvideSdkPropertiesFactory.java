package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.common.SdkProperties;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideSdkProperties on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideSdkPropertiesFactory implements Factory<SdkProperties> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideSdkPropertiesFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final SdkProperties get() {
        SdkProperties provided = this.module.provideSdkProperties(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SdkProperties> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideSdkPropertiesFactory(daggerModule, contextProvider);
    }
}
