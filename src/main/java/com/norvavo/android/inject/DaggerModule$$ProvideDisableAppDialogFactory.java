package com.norvavo.android.inject;

import com.norvavo.android.dialog.DisableAppDialog;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideDisableAppDialog on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideDisableAppDialogFactory implements Factory<DisableAppDialog> {
    private final DaggerModule module;

    public DaggerModule$$ProvideDisableAppDialogFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final DisableAppDialog get() {
        DisableAppDialog provided = this.module.provideDisableAppDialog();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DisableAppDialog> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideDisableAppDialogFactory(daggerModule);
    }
}
