package com.norvavo.android.inject;

import com.norvavo.android.dialog.LoginDialogWrapper;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideLoginDialogWrapper on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideLoginDialogWrapperFactory implements Factory<LoginDialogWrapper> {
    private final DaggerModule module;

    public DaggerModule$$ProvideLoginDialogWrapperFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final LoginDialogWrapper get() {
        LoginDialogWrapper provided = this.module.provideLoginDialogWrapper();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoginDialogWrapper> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideLoginDialogWrapperFactory(daggerModule);
    }
}
