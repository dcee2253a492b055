package com.norvavo.android.inject;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideConnectivityManager on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideConnectivityManagerFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final ConnectivityManager get() {
        ConnectivityManager provided = this.module.provideConnectivityManager(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ConnectivityManager> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideConnectivityManagerFactory(daggerModule, contextProvider);
    }
}
