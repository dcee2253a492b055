package com.norvavo.android.dialog.report;

import android.widget.RelativeLayout;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.report.ReportInterface;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected fields of ReportView: reportInterface, apiResponseCache and configuration.
 */
public final class ReportView$$MembersInjector implements MembersInjector<ReportView> {
  private final MembersInjector<RelativeLayout> supertypeInjector;
  private final Provider<ReportInterface> reportInterfaceProvider;
  private final Provider<ApiResponseCache> apiResponseCacheProvider;
  private final Provider<Configuration> configurationProvider;

  public ReportView$$MembersInjector(MembersInjector<RelativeLayout> supertypeInjector,
      Provider<ReportInterface> reportInterfaceProvider, Provider<ApiResponseCache> apiResponseCacheProvider,
      Provider<Configuration> configurationProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert reportInterfaceProvider != null;
    this.reportInterfaceProvider = reportInterfaceProvider;
    assert apiResponseCacheProvider != null;
    this.apiResponseCacheProvider = apiResponseCacheProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  @Override public final void injectMembers(ReportView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.reportInterface = reportInterfaceProvider.get();
    instance.apiResponseCache = apiResponseCacheProvider.get();
    instance.configuration = configurationProvider.get();
  }

  public static MembersInjector<ReportView> create(MembersInjector<RelativeLayout> supertypeInjector,
      Provider<ReportInterface> reportInterfaceProvider, Provider<ApiResponseCache> apiResponseCacheProvider,
      Provider<Configuration> configurationProvider) {
    return new ReportView$$MembersInjector(supertypeInjector, reportInterfaceProvider, apiResponseCacheProvider, configurationProvider);
  }
}
