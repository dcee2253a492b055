/*
 * Builds AppInfo by resolving a Context and a Configuration from its providers and handing them to
 * DaggerModule.provideAppInfo each time get() runs; create() just calls the constructor.
 */
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.config.Configuration;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideAppInfoFactory implements Factory<AppInfo> {
    private final Provider<Configuration> configurationProvider;
    private final Provider<Context> contextProvider;
    private final DaggerModule module;

    /**
     * The argument checks are asserts, active only when assertions are enabled at run time.
     */
    public DaggerModule$$ProvideAppInfoFactory(DaggerModule daggerModule, Provider<Context> provider, Provider<Configuration> provider2) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.contextProvider = provider;
        assert provider2 != null;
        this.configurationProvider = provider2;
    }

    @Override
    public final AppInfo get() {
        // The module reads the app's version and name from the context's package and the API key
        // from this configuration, and returns a new AppInfo per call.
        AppInfo provideAppInfo = this.module.provideAppInfo(this.contextProvider.get(), this.configurationProvider.get());
        if (provideAppInfo != null) {
            return provideAppInfo;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AppInfo> create(DaggerModule daggerModule, Provider<Context> provider, Provider<Configuration> provider2) {
        return new DaggerModule$$ProvideAppInfoFactory(daggerModule, provider, provider2);
    }
}
