package com.norvavo.android.inject;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.norvavo.android.conditions.network.WifiNetworkingCondition;

import ext.a.a_2;

/**
 * Supplies a WifiNetworkingCondition built from a WifiManager and a ConnectivityManager. Both
 * inputs are fetched anew and the module is called again on every get().
 */
public final class DaggerModule$$ProvideWifiNetworkConditionFactory implements a_2<WifiNetworkingCondition> {
  private final DaggerModule module;
  private final ext.b.a.a_2<WifiManager> wifiManagerProvider;
  private final ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider;

  public DaggerModule$$ProvideWifiNetworkConditionFactory(DaggerModule module,
      ext.b.a.a_2<WifiManager> wifiManagerProvider,
      ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider) {
    assert module != null;
    this.module = module;
    assert wifiManagerProvider != null;
    this.wifiManagerProvider = wifiManagerProvider;
    assert connectivityManagerProvider != null;
    this.connectivityManagerProvider = connectivityManagerProvider;
  }

  @Override
  public WifiNetworkingCondition get() {
    // Java evaluates arguments left to right, so the WifiManager is fetched before the
    // ConnectivityManager. Keep that order if either fetch has side effects.
    WifiNetworkingCondition provided = module.provideWifiNetworkCondition(wifiManagerProvider.get(), connectivityManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<WifiNetworkingCondition> create(DaggerModule module,
      ext.b.a.a_2<WifiManager> wifiManagerProvider,
      ext.b.a.a_2<ConnectivityManager> connectivityManagerProvider) {
    return new DaggerModule$$ProvideWifiNetworkConditionFactory(module, wifiManagerProvider, connectivityManagerProvider);
  }
}
