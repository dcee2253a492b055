package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.dialog.QuickLoginDialog;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideQuickLoginDialog on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideQuickLoginDialogFactory implements Factory<QuickLoginDialog> {
    private final DaggerModule module;
    private final Provider<Context> contextProvider;

    public DaggerModule$$ProvideQuickLoginDialogFactory(DaggerModule daggerModule, Provider<Context> contextProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public final QuickLoginDialog get() {
        QuickLoginDialog provided = this.module.provideQuickLoginDialog(this.contextProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<QuickLoginDialog> create(DaggerModule daggerModule, Provider<Context> contextProvider) {
        return new DaggerModule$$ProvideQuickLoginDialogFactory(daggerModule, contextProvider);
    }
}
