package com.norvavo.android.inject;

import com.norvavo.android.protocol.NetworkInterface;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideNetworkInterface on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideNetworkInterfaceFactory implements Factory<NetworkInterface> {
    private final DaggerModule module;

    public DaggerModule$$ProvideNetworkInterfaceFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final NetworkInterface get() {
        NetworkInterface provided = this.module.provideNetworkInterface();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NetworkInterface> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideNetworkInterfaceFactory(daggerModule);
    }
}
