/*
 * Supplies an ApiResponseCache from DaggerModule.provideApiResponseCache on each get(), with
 * create() as a static shortcut to the constructor.
 */
package com.norvavo.android.inject;

import com.norvavo.android.protocol.ApiResponseCache;

import dagger.internal.Factory;

public final class DaggerModule$$ProvideApiResponseCacheFactory implements Factory<ApiResponseCache> {
    private final DaggerModule module;

    public DaggerModule$$ProvideApiResponseCacheFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ApiResponseCache get() {
        // The module makes a new cache per call, so two injections through this factory get
        // separate instances; a null result becomes a NullPointerException.
        ApiResponseCache provideApiResponseCache = this.module.provideApiResponseCache();
        if (provideApiResponseCache != null) {
            return provideApiResponseCache;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiResponseCache> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideApiResponseCacheFactory(daggerModule);
    }
}
