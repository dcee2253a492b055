package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.logic.ConditionWatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideConditionWatcher on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideConditionWatcherFactory implements Factory<ConditionWatcher> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideConditionWatcherFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final ConditionWatcher get() {
        ConditionWatcher provided = this.module.provideConditionWatcher(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ConditionWatcher> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideConditionWatcherFactory(daggerModule, contextProvider);
    }
}
