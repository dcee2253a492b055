package com.norvavo.android.inject;

import android.graphics.Point;
import android.view.WindowManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Calls DaggerModule.provideScreenSizePortrait on every get(),
 * with the values its providers give at that moment; a null result throws.
 */
public final class DaggerModule$$ProvideScreenSizePortraitFactory implements Factory<Point> {
    private final DaggerModule module;
    private final Provider<WindowManager> windowManagerProvider;

    public DaggerModule$$ProvideScreenSizePortraitFactory(DaggerModule daggerModule, Provider<WindowManager> windowManagerProvider) {
        assert daggerModule != null;
        this.module = daggerModule;
        assert windowManagerProvider != null;
        this.windowManagerProvider = windowManagerProvider;
    }

    @Override
    public final Point get() {
        Point provided = this.module.provideScreenSizePortrait(this.windowManagerProvider.get());
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Point> create(DaggerModule daggerModule, Provider<WindowManager> windowManagerProvider) {
        return new DaggerModule$$ProvideScreenSizePortraitFactory(daggerModule, windowManagerProvider);
    }
}
