package com.norvavo.android.inject;

import com.norvavo.android.navigation.NavigationCenter;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideNavigationCenter on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideNavigationCenterFactory implements Factory<NavigationCenter> {
    private final DaggerModule module;

    public DaggerModule$$ProvideNavigationCenterFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final NavigationCenter get() {
        NavigationCenter provided = this.module.provideNavigationCenter();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NavigationCenter> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideNavigationCenterFactory(daggerModule);
    }
}
