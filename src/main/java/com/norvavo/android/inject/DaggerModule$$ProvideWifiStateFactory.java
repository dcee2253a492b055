/*
 * Produces a WifiState from a ConnectivityManager and a ManifestProvider. get resolves
 * connectivityManagerProvider first and manifestProvider second, hands both to the module's
 * provideWifiState, and returns the result once it is checked for null. Neither provider is
 * queried before get, and no result is kept between calls.
 */
package com.norvavo.android.inject;

import android.net.ConnectivityManager;

import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.util.WifiState;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideWifiStateFactory implements Factory<WifiState> {
  private final DaggerModule module;
  private final Provider<ConnectivityManager> connectivityManagerProvider;
  private final Provider<ManifestProvider> manifestProvider;

  public DaggerModule$$ProvideWifiStateFactory(DaggerModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ManifestProvider> manifestProvider) {
    assert module != null;
    this.module = module;
    assert connectivityManagerProvider != null;
    this.connectivityManagerProvider = connectivityManagerProvider;
    assert manifestProvider != null;
    this.manifestProvider = manifestProvider;
  }

  @Override
  public WifiState get() {
    // Java evaluates arguments left to right, so an exception from connectivityManagerProvider
    // stops the call before manifestProvider is asked.
    WifiState provided = module.provideWifiState(connectivityManagerProvider.get(), manifestProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WifiState> create(DaggerModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ManifestProvider> manifestProvider) {
    return new DaggerModule$$ProvideWifiStateFactory(module, connectivityManagerProvider, manifestProvider);
  }
}
