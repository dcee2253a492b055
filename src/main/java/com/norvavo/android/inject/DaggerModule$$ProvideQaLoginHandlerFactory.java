package com.norvavo.android.inject;

import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.session.QaLoginHandler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideQaLoginHandler on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideQaLoginHandlerFactory implements Factory<QaLoginHandler> {
    private final DaggerModule module;
    private final Provider<AbstractClient> abstractClientProvider;

    public DaggerModule$$ProvideQaLoginHandlerFactory(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert abstractClientProvider != null;
        this.abstractClientProvider = abstractClientProvider;
    }

    @Override
    public final QaLoginHandler get() {
        QaLoginHandler provided = this.module.provideQaLoginHandler(this.abstractClientProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<QaLoginHandler> create(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        return new DaggerModule$$ProvideQaLoginHandlerFactory(daggerModule, abstractClientProvider);
    }
}
