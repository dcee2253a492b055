package com.norvavo.android.inject;

import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.session.Session;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideSession on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideSessionFactory implements Factory<Session> {
    private final DaggerModule module;
    private final Provider<AbstractClient> abstractClientProvider;

    public DaggerModule$$ProvideSessionFactory(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert abstractClientProvider != null;
        this.abstractClientProvider = abstractClientProvider;
    }

    @Override
    public final Session get() {
        Session provided = this.module.provideSession(this.abstractClientProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Session> create(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        return new DaggerModule$$ProvideSessionFactory(daggerModule, abstractClientProvider);
    }
}
