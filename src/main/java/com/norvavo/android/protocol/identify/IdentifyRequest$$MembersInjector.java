/*
 * Dagger members injector that sets the configuration, SDK properties and app info fields of an
 * IdentifyRequest from three providers. The static create builds one from the providers, and the
 * IdentifyRequest factory calls injectMembers on each instance it makes.
 */
package com.norvavo.android.protocol.identify;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.config.Configuration;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IdentifyRequest$$MembersInjector implements MembersInjector<IdentifyRequest> {
  private final Provider<Configuration> configurationProvider;
  private final Provider<SdkProperties> sdkPropertiesProvider;
  private final Provider<AppInfo> appInfoProvider;

  public IdentifyRequest$$MembersInjector(
      Provider<Configuration> configurationProvider,
      Provider<SdkProperties> sdkPropertiesProvider,
      Provider<AppInfo> appInfoProvider) {
    // These asserts check only when assertions are enabled. With them off, a null provider is
    // stored and fails at injection time.
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert sdkPropertiesProvider != null;
    this.sdkPropertiesProvider = sdkPropertiesProvider;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public final void injectMembers(IdentifyRequest instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Each call asks the providers again, so the request gets whatever instances they hand out at
    // that moment.
    instance.configuration = configurationProvider.get();
    instance.sdkProperties = sdkPropertiesProvider.get();
    instance.appInfo = appInfoProvider.get();
  }

  public static MembersInjector<IdentifyRequest> create(
      Provider<Configuration> configurationProvider,
      Provider<SdkProperties> sdkPropertiesProvider,
      Provider<AppInfo> appInfoProvider) {
    return new IdentifyRequest$$MembersInjector(
        configurationProvider, sdkPropertiesProvider, appInfoProvider);
  }
}
