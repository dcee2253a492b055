package com.norvavo.android.inject;

import com.norvavo.android.logic.ImageOperationManager;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideImageOperationManager on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideImageOperationManagerFactory implements Factory<ImageOperationManager> {
    private final DaggerModule module;

    public DaggerModule$$ProvideImageOperationManagerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ImageOperationManager get() {
        ImageOperationManager provided = this.module.provideImageOperationManager();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ImageOperationManager> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideImageOperationManagerFactory(daggerModule);
    }
}
