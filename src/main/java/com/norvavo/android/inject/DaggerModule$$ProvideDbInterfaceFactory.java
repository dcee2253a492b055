package com.norvavo.android.inject;

import com.norvavo.android.db.DbInterface;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideDbInterface on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideDbInterfaceFactory implements Factory<DbInterface> {
    private final DaggerModule module;

    public DaggerModule$$ProvideDbInterfaceFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final DbInterface get() {
        DbInterface provided = this.module.provideDbInterface();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DbInterface> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideDbInterfaceFactory(daggerModule);
    }
}
