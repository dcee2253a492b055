package com.norvavo.android.inject;

import com.norvavo.android.logic.IdentifyFinishedListener;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideIdentifyFinishedListener on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideIdentifyFinishedListenerFactory implements Factory<IdentifyFinishedListener> {
    private final DaggerModule module;

    public DaggerModule$$ProvideIdentifyFinishedListenerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final IdentifyFinishedListener get() {
        IdentifyFinishedListener provided = this.module.provideIdentifyFinishedListener();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<IdentifyFinishedListener> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideIdentifyFinishedListenerFactory(daggerModule);
    }
}
