package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.dialog.PasswordLoginDialog;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.providePasswordLoginDialog on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvidePasswordLoginDialogFactory implements Factory<PasswordLoginDialog> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvidePasswordLoginDialogFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final PasswordLoginDialog get() {
        PasswordLoginDialog provided = this.module.providePasswordLoginDialog(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PasswordLoginDialog> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvidePasswordLoginDialogFactory(daggerModule, contextProvider);
    }
}
