package com.norvavo.android.inject;

import android.net.ConnectivityManager;

import com.norvavo.android.conditions.ManifestProvider;
import com.norvavo.android.util.WifiState;

import ext.a.a_2;

/**
 * Supplies a WifiState built from a ConnectivityManager and a ManifestProvider. Nothing is cached,
 * so every get() refetches both and calls the module.
 */
public final class DaggerModule$$ProvideWifiStateFactory implements a_2<WifiState> {
  private final DaggerModule module;
  private final ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider;
  private final ext.b.a.a_2<ManifestProvider> manifestProvider;

  public DaggerModule$$ProvideWifiStateFactory(DaggerModule module,
      ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider,
      ext.b.a.a_2<ManifestProvider> manifestProvider) {
    // These checks run only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert connectivityManagerProvider != null;
    this.connectivityManagerProvider = connectivityManagerProvider;
    assert manifestProvider != null;
    this.manifestProvider = manifestProvider;
  }

  @Override
  public WifiState get() {
    // The ConnectivityManager is fetched before the ManifestProvider because Java evaluates
    // arguments left to right.
    WifiState provided = module.provideWifiState(connectivityManagerProvider.get(), manifestProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<WifiState> create(DaggerModule module,
      ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider,
      ext.b.a.a_2<ManifestProvider> manifestProvider) {
    return new DaggerModule$$ProvideWifiStateFactory(module, connectivityManagerProvider, manifestProvider);
  }
}
