package com.norvavo.android.inject;

import com.norvavo.android.notification.Notifier;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideNotifier on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideNotifierFactory implements Factory<Notifier> {
    private final DaggerModule module;

    public DaggerModule$$ProvideNotifierFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final Notifier get() {
        Notifier provided = this.module.provideNotifier();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Notifier> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideNotifierFactory(daggerModule);
    }
}
