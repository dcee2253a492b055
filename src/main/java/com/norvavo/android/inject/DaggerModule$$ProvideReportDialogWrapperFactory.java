package com.norvavo.android.inject;

import com.norvavo.android.dialog.report.ReportDialogWrapper;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideReportDialogWrapper on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideReportDialogWrapperFactory implements Factory<ReportDialogWrapper> {
    private final DaggerModule module;

    public DaggerModule$$ProvideReportDialogWrapperFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ReportDialogWrapper get() {
        ReportDialogWrapper provided = this.module.provideReportDialogWrapper();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ReportDialogWrapper> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideReportDialogWrapperFactory(daggerModule);
    }
}
