package com.norvavo.android.inject;

import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.logic.AbstractClient;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideExceptionInterface on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideExceptionInterfaceFactory implements Factory<CaughtExceptionInterface> {
    private final DaggerModule module;
    private final Provider<AbstractClient> abstractClientProvider;

    public DaggerModule$$ProvideExceptionInterfaceFactory(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert abstractClientProvider != null;
        this.abstractClientProvider = abstractClientProvider;
    }

    @Override
    public final CaughtExceptionInterface get() {
        CaughtExceptionInterface provided = this.module.provideExceptionInterface(this.abstractClientProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CaughtExceptionInterface> create(DaggerModule daggerModule, Provider<AbstractClient> abstractClientProvider) {
        return new DaggerModule$$ProvideExceptionInterfaceFactory(daggerModule, abstractClientProvider);
    }
}
