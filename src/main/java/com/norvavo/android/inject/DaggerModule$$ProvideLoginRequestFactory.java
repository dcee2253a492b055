package com.norvavo.android.inject;

import com.norvavo.android.protocol.login.LoginRequest;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideLoginRequest on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideLoginRequestFactory implements Factory<LoginRequest> {
    private final DaggerModule module;

    public DaggerModule$$ProvideLoginRequestFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final LoginRequest get() {
        LoginRequest provided = this.module.provideLoginRequest();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoginRequest> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideLoginRequestFactory(daggerModule);
    }
}
