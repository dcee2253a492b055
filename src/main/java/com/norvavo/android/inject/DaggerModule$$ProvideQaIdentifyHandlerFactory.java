package com.norvavo.android.inject;

import com.norvavo.android.logic.QaIdentifyHandler;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideQaIdentifyHandler on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideQaIdentifyHandlerFactory implements Factory<QaIdentifyHandler> {
    private final DaggerModule module;

    public DaggerModule$$ProvideQaIdentifyHandlerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final QaIdentifyHandler get() {
        QaIdentifyHandler provided = this.module.provideQaIdentifyHandler();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<QaIdentifyHandler> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideQaIdentifyHandlerFactory(daggerModule);
    }
}
