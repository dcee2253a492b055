package com.norvavo.android.inject;

import com.norvavo.android.report.ScreenshotHelper;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideScreenshotHelper on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideScreenshotHelperFactory implements Factory<ScreenshotHelper> {
    private final DaggerModule module;

    public DaggerModule$$ProvideScreenshotHelperFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ScreenshotHelper get() {
        ScreenshotHelper provided = this.module.provideScreenshotHelper();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ScreenshotHelper> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideScreenshotHelperFactory(daggerModule);
    }
}
