package com.norvavo.android.inject;

import com.norvavo.android.executors.DatabaseExecutor;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideDatabaseExecutor on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideDatabaseExecutorFactory implements Factory<DatabaseExecutor> {
    private final DaggerModule module;

    public DaggerModule$$ProvideDatabaseExecutorFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final DatabaseExecutor get() {
        DatabaseExecutor provided = this.module.provideDatabaseExecutor();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DatabaseExecutor> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideDatabaseExecutorFactory(daggerModule);
    }
}
