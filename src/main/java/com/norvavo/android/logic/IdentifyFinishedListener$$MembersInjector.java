/*
 * Fills the four dependency fields of an IdentifyFinishedListener from providers held since
 * construction. The static create method builds the injector from those same four providers.
 * injectMembers then takes one value from each provider and assigns it straight to the listener's
 * package-private fields, which is why this class sits in the same package.
 */
package com.norvavo.android.logic;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.navigation.NavigationCenter;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.session.QaLoginHandler;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IdentifyFinishedListener$$MembersInjector implements MembersInjector<IdentifyFinishedListener> {
  private final Provider<NavigationCenter> navigationCenterProvider;
  private final Provider<ApiResponseCache> apiResponseCacheProvider;
  private final Provider<AuthStorage> authStorageProvider;
  private final Provider<QaLoginHandler> qaLoginHandlerProvider;

  /**
   * The null checks are assert statements, so they only run when Java assertions are enabled.
   * Without them a null provider is stored and fails later, with a NullPointerException when
   * injectMembers calls get().
   */
  public IdentifyFinishedListener$$MembersInjector(Provider<NavigationCenter> navigationCenterProvider, Provider<ApiResponseCache> apiResponseCacheProvider, Provider<AuthStorage> authStorageProvider, Provider<QaLoginHandler> qaLoginHandlerProvider) {
    assert navigationCenterProvider != null;
    this.navigationCenterProvider = navigationCenterProvider;
    assert apiResponseCacheProvider != null;
    this.apiResponseCacheProvider = apiResponseCacheProvider;
    assert authStorageProvider != null;
    this.authStorageProvider = authStorageProvider;
    assert qaLoginHandlerProvider != null;
    this.qaLoginHandlerProvider = qaLoginHandlerProvider;
  }

  /**
   * A null target is rejected explicitly. Each provider is called once per injection, in field
   * order.
   */
  @Override public final void injectMembers(IdentifyFinishedListener instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.navigationCenter = navigationCenterProvider.get();
    instance.apiResponseCache = apiResponseCacheProvider.get();
    instance.authStorage = authStorageProvider.get();
    instance.qaLoginHandler = qaLoginHandlerProvider.get();
  }

  public static MembersInjector<IdentifyFinishedListener> create(Provider<NavigationCenter> navigationCenterProvider, Provider<ApiResponseCache> apiResponseCacheProvider, Provider<AuthStorage> authStorageProvider, Provider<QaLoginHandler> qaLoginHandlerProvider) {
    return new IdentifyFinishedListener$$MembersInjector(navigationCenterProvider, apiResponseCacheProvider, authStorageProvider, qaLoginHandlerProvider);
  }
}
