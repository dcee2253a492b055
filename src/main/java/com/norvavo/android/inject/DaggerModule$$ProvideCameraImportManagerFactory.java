package com.norvavo.android.inject;

import com.norvavo.android.report.camera.CameraImportManager;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideCameraImportManager on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideCameraImportManagerFactory implements Factory<CameraImportManager> {
    private final DaggerModule module;

    public DaggerModule$$ProvideCameraImportManagerFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final CameraImportManager get() {
        CameraImportManager provided = this.module.provideCameraImportManager();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CameraImportManager> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideCameraImportManagerFactory(daggerModule);
    }
}
