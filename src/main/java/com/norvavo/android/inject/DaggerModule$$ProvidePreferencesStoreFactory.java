package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.ui.util.PreferencesStore;

import dagger.internal.Factory;
import javax.inject.Provider;

import java.util.concurrent.ExecutorService;

/**
 * Calls DaggerModule.providePreferencesStore on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvidePreferencesStoreFactory implements Factory<PreferencesStore> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<AppInfo> appInfoProvider;
    private final Provider<ExecutorService> executorServiceProvider;

    public DaggerModule$$ProvidePreferencesStoreFactory(DaggerModule daggerModule, Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider, Provider<ExecutorService> executorServiceProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert appInfoProvider != null;
        this.appInfoProvider = appInfoProvider;
        assert executorServiceProvider != null;
        this.executorServiceProvider = executorServiceProvider;
    }

    @Override
    public final PreferencesStore get() {
        PreferencesStore provided = this.module.providePreferencesStore(this.contextProvider.get(), this.appInfoProvider.get(), this.executorServiceProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PreferencesStore> create(DaggerModule daggerModule, Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider, Provider<ExecutorService> executorServiceProvider) {
        return new DaggerModule$$ProvidePreferencesStoreFactory(daggerModule, contextProvider, appInfoProvider, executorServiceProvider);
    }
}
