package com.norvavo.android.inject;

import com.norvavo.android.report.ReportInterface;

import dagger.internal.Factory;

/**
 * Calls DaggerModule.provideReportInterface on every get(); a null result throws.
 */
public final class DaggerModule$$ProvideReportInterfaceFactory implements Factory<ReportInterface> {
    private final DaggerModule module;

    public DaggerModule$$ProvideReportInterfaceFactory(DaggerModule daggerModule) {
        assert daggerModule != null;
        this.module = daggerModule;
    }

    @Override
    public final ReportInterface get() {
        ReportInterface provided = this.module.provideReportInterface();
        if (provided != null) {
            return provided;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ReportInterface> create(DaggerModule daggerModule) {
        return new DaggerModule$$ProvideReportInterfaceFactory(daggerModule);
    }
}
