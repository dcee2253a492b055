/*
 * Supplies BitmapUtils by resolving a Context from its provider and handing it to
 * DaggerModule.provideBitmapUtils whenever get() is called; create() is a shortcut for the
 * constructor.
 */
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.util.BitmapUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideBitmapUtilsFactory implements Factory<BitmapUtils> {
    private final Provider<Context> contextProvider;
    private final DaggerModule module;

    public DaggerModule$$ProvideBitmapUtilsFactory(DaggerModule daggerModule, Provider<Context> provider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert provider != null;
        this.contextProvider = provider;
    }

    @Override
    public final BitmapUtils get() {
        // The context is fetched anew on each call before the module delegates to
        // BitmapUtils.newInstance; a null from that path is turned into a NullPointerException.
        BitmapUtils provideBitmapUtils = this.module.provideBitmapUtils(this.contextProvider.get());
        if (provideBitmapUtils != null) {
            return provideBitmapUtils;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BitmapUtils> create(DaggerModule daggerModule, Provider<Context> provider) {
        return new DaggerModule$$ProvideBitmapUtilsFactory(daggerModule, provider);
    }
}
