package com.norvavo.android.inject;

import com.norvavo.android.executors.NetworkExecutor;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideNetworkExecutor on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideNetworkExecutorFactory implements Factory<NetworkExecutor> {
    private final DaggerModule module;

    public DaggerModule$$ProvideNetworkExecutorFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final NetworkExecutor get() {
        NetworkExecutor provided = this.module.provideNetworkExecutor();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NetworkExecutor> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideNetworkExecutorFactory(daggerModule);
    }
}
