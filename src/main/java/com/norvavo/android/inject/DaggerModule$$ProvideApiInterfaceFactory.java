/*
 * Produces an ApiInterface by resolving a Context and a NetworkInterface from its two providers
 * and passing both to DaggerModule.provideApiInterface on every get(); create() only forwards to
 * the constructor.
 */
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.NetworkInterface;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideApiInterfaceFactory implements Factory<ApiInterface> {
    private final Provider<Context> contextProvider;
    private final DaggerModule module;
    private final Provider<NetworkInterface> networkInterfaceProvider;

    /**
     * The asserts check arguments only when assertions are enabled; otherwise a null is stored and
     * surfaces as a NullPointerException in get().
     */
    public DaggerModule$$ProvideApiInterfaceFactory(DaggerModule daggerModule, Provider<Context> provider, Provider<NetworkInterface> provider2) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.contextProvider = provider;
        assert provider2 != null;
        this.networkInterfaceProvider = provider2;
    }

    @Override
    public final ApiInterface get() {
        // Providers are read on each call, context first, so each result reflects their current
        // values; the module answers with an ApiAdapter or the shared no-internet interface.
        ApiInterface provideApiInterface = this.module.provideApiInterface(this.contextProvider.get(), this.networkInterfaceProvider.get());
        if (provideApiInterface != null) {
            return provideApiInterface;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiInterface> create(DaggerModule daggerModule, Provider<Context> provider, Provider<NetworkInterface> provider2) {
        return new DaggerModule$$ProvideApiInterfaceFactory(daggerModule, provider, provider2);
    }
}
