/*
 * Supplies AuthStorage through DaggerModule.provideAuth on each get(), with create() as a static
 * form of the constructor.
 */
package com.norvavo.android.inject;

import com.norvavo.android.auth.AuthStorage;

import dagger.internal.Factory;

public final class DaggerModule$$ProvideAuthFactory implements Factory<AuthStorage> {
    private final DaggerModule module;

    public DaggerModule$$ProvideAuthFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final AuthStorage get() {
        // The module builds a new AuthStorage per call, so this factory never hands two callers
        // the same object.
        AuthStorage provideAuth = this.module.provideAuth();
        if (provideAuth != null) {
            return provideAuth;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AuthStorage> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideAuthFactory(daggerModule);
    }
}
