/*
 * Yields the Permission held in the cached bootstrap response: each get() resolves an
 * ApiResponseCache from its provider and asks DaggerModule.provideBootstrapPermission to read it,
 * while create() only forwards to the constructor.
 */
package com.norvavo.android.inject;

import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.model.Permission;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideBootstrapPermissionFactory implements Factory<Permission> {
    private final Provider<ApiResponseCache> apiResponseCacheProvider;
    private final DaggerModule module;

    public DaggerModule$$ProvideBootstrapPermissionFactory(DaggerModule daggerModule, Provider<ApiResponseCache> provider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.apiResponseCacheProvider = provider;
    }

    @Override
    public final Permission get() {
        // The value reflects the cache at the moment of the call; a null getBootstrap() result
        // throws inside the module, and a null permission throws here.
        Permission provideBootstrapPermission = this.module.provideBootstrapPermission(this.apiResponseCacheProvider.get());
        if (provideBootstrapPermission != null) {
            return provideBootstrapPermission;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Permission> create(DaggerModule daggerModule, Provider<ApiResponseCache> provider) {
        return new DaggerModule$$ProvideBootstrapPermissionFactory(daggerModule, provider);
    }
}
