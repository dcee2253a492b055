package com.norvavo.android.inject;

import com.norvavo.android.ui.util.LocalAsyncImageLoader;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideLocalAsyncTaskLoader on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideLocalAsyncTaskLoaderFactory implements Factory<LocalAsyncImageLoader> {
    private final DaggerModule module;

    public DaggerModule$$ProvideLocalAsyncTaskLoaderFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final LocalAsyncImageLoader get() {
        LocalAsyncImageLoader provided = this.module.provideLocalAsyncTaskLoader();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LocalAsyncImageLoader> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideLocalAsyncTaskLoaderFactory(daggerModule);
    }
}
