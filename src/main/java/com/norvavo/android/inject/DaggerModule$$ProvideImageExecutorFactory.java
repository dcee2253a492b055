package com.norvavo.android.inject;

import com.norvavo.android.executors.ImageExecutor;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideImageExecutor on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideImageExecutorFactory implements Factory<ImageExecutor> {
    private final DaggerModule module;

    public DaggerModule$$ProvideImageExecutorFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ImageExecutor get() {
        ImageExecutor provided = this.module.provideImageExecutor();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ImageExecutor> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideImageExecutorFactory(daggerModule);
    }
}
