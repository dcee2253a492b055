/*
 * Fills a LoginRequest's four package-visible dependency fields from Provider instances. The
 * providers are passed in through the constructor or the static create factory. Nothing is
 * resolved when the injector is built; each injectMembers call asks every provider afresh. Whether
 * requests share instances therefore depends on the providers, not on this class.
 */
package com.norvavo.android.protocol.login;

import android.content.Context;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.config.Configuration;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginRequest$$MembersInjector implements MembersInjector<LoginRequest> {
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<SdkProperties> sdkPropertiesProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Configuration> configurationProvider;

  public LoginRequest$$MembersInjector(Provider<AppInfo> appInfoProvider,
      Provider<SdkProperties> sdkPropertiesProvider, Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and throws a NullPointerException later, at get().
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert sdkPropertiesProvider != null;
    this.sdkPropertiesProvider = sdkPropertiesProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  /**
   * Assigns in the fixed order appInfo, sdkProperties, context, configuration, so a provider that
   * throws leaves the later fields unset.
   */
  @Override public final void injectMembers(LoginRequest instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.appInfo = appInfoProvider.get();
    instance.sdkProperties = sdkPropertiesProvider.get();
    instance.context = contextProvider.get();
    instance.configuration = configurationProvider.get();
  }

  public static MembersInjector<LoginRequest> create(Provider<AppInfo> appInfoProvider,
      Provider<SdkProperties> sdkPropertiesProvider, Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    return new LoginRequest$$MembersInjector(
        appInfoProvider, sdkPropertiesProvider, contextProvider, configurationProvider);
  }
}
