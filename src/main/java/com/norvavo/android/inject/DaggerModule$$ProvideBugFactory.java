package com.norvavo.android.inject;

import com.norvavo.android.model.BugModel;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideBug on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideBugFactory implements Factory<BugModel> {
    private final DaggerModule module;

    public DaggerModule$$ProvideBugFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final BugModel get() {
        BugModel provided = this.module.provideBug();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BugModel> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideBugFactory(daggerModule);
    }
}
