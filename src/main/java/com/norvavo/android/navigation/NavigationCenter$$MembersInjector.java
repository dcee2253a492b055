/*
 * Fills the dependency fields of an existing NavigationCenter from ten javax.inject Providers.
 * create or the constructor stores one provider per field, and each injectMembers call then asks
 * every provider for a value and assigns it to the matching field. Whether a field gets a new
 * object or a shared one on each call depends on the provider passed in. The object must already
 * exist, which is why NavigationCenter$$Factory constructs first and injects second.
 */
package com.norvavo.android.navigation;

import android.content.Context;
import android.os.Handler;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.notification.Notifier;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.ui.util.PreferencesStore;
import com.norvavo.android.util.ShakeDetector;
import com.norvavo.android.util.monitor.WindowManagerWrapper;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NavigationCenter$$MembersInjector implements MembersInjector<NavigationCenter> {
  /**
   * Each provider is kept rather than its value, so every injectMembers call fetches again instead
   * of reusing the first result.
   */
  private final Provider<Notifier> notifierProvider;
  private final Provider<AuthStorage> authStorageProvider;
  private final Provider<Context> contextProvider;
  private final Provider<ShakeDetector> shakeDetectorProvider;
  private final Provider<Configuration> configurationProvider;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<Handler> handlerProvider;
  private final Provider<WindowManagerWrapper> windowManagerWrapperProvider;
  private final Provider<PreferencesStore> preferencesStoreProvider;
  private final Provider<ApiResponseCache> apiResponseCacheProvider;
  /**
   * Each null check is an assert, so it applies only with assertions enabled; otherwise a null
   * provider is stored and fails at the first injectMembers call.
   */
  public NavigationCenter$$MembersInjector(Provider<Notifier> notifierProvider, Provider<AuthStorage> authStorageProvider, Provider<Context> contextProvider, Provider<ShakeDetector> shakeDetectorProvider, Provider<Configuration> configurationProvider, Provider<AppInfo> appInfoProvider, Provider<Handler> handlerProvider, Provider<WindowManagerWrapper> windowManagerWrapperProvider, Provider<PreferencesStore> preferencesStoreProvider, Provider<ApiResponseCache> apiResponseCacheProvider) {
    assert notifierProvider != null;
    this.notifierProvider = notifierProvider;
    assert authStorageProvider != null;
    this.authStorageProvider = authStorageProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert shakeDetectorProvider != null;
    this.shakeDetectorProvider = shakeDetectorProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert windowManagerWrapperProvider != null;
    this.windowManagerWrapperProvider = windowManagerWrapperProvider;
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
    assert apiResponseCacheProvider != null;
    this.apiResponseCacheProvider = apiResponseCacheProvider;
  }

  @Override
  public final void injectMembers(NavigationCenter instance) {
    // A null target fails at once with a clear message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // The assignments run in field order and write the fields directly, which needs
    // package-private fields in NavigationCenter. If one provider throws, the fields already set
    // keep their values and the fields after it are left as they were.
    instance.notifier = notifierProvider.get();
    instance.authStorage = authStorageProvider.get();
    instance.context = contextProvider.get();
    instance.shakeDetector = shakeDetectorProvider.get();
    instance.configuration = configurationProvider.get();
    instance.appInfo = appInfoProvider.get();
    instance.handler = handlerProvider.get();
    instance.windowManagerWrapper = windowManagerWrapperProvider.get();
    instance.preferencesStore = preferencesStoreProvider.get();
    instance.apiResponseCache = apiResponseCacheProvider.get();
  }

  /**
   * Static entry point that returns the same thing as calling the constructor with the ten
   * providers in this order.
   */
  public static MembersInjector<NavigationCenter> create(Provider<Notifier> notifierProvider, Provider<AuthStorage> authStorageProvider, Provider<Context> contextProvider, Provider<ShakeDetector> shakeDetectorProvider, Provider<Configuration> configurationProvider, Provider<AppInfo> appInfoProvider, Provider<Handler> handlerProvider, Provider<WindowManagerWrapper> windowManagerWrapperProvider, Provider<PreferencesStore> preferencesStoreProvider, Provider<ApiResponseCache> apiResponseCacheProvider) {
    return new NavigationCenter$$MembersInjector(notifierProvider, authStorageProvider, contextProvider, shakeDetectorProvider, configurationProvider, appInfoProvider, handlerProvider, windowManagerWrapperProvider, preferencesStoreProvider, apiResponseCacheProvider);
  }

}
