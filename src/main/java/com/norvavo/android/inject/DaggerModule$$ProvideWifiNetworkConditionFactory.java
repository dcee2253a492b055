/*
 * Builds a WifiNetworkingCondition from two system services. get first resolves the WifiManager
 * provider, then the ConnectivityManager provider, in that argument order, and passes both to the
 * module's provideWifiNetworkCondition. A null result is turned into a NullPointerException;
 * nothing is cached, so every get resolves both providers again.
 */
package com.norvavo.android.inject;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.norvavo.android.conditions.network.WifiNetworkingCondition;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideWifiNetworkConditionFactory implements Factory<WifiNetworkingCondition> {
  private final DaggerModule module;
  private final Provider<WifiManager> wifiManagerProvider;
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * The two service providers are stored unresolved; if either provider later throws on get, the
   * exception surfaces from this factory's get, not from construction.
   */
  public DaggerModule$$ProvideWifiNetworkConditionFactory(DaggerModule module,
      Provider<WifiManager> wifiManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    assert module != null;
    this.module = module;
    assert wifiManagerProvider != null;
    this.wifiManagerProvider = wifiManagerProvider;
    assert connectivityManagerProvider != null;
    this.connectivityManagerProvider = connectivityManagerProvider;
  }

  @Override
  public WifiNetworkingCondition get() {
    WifiNetworkingCondition provided = module.provideWifiNetworkCondition(wifiManagerProvider.get(), connectivityManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WifiNetworkingCondition> create(DaggerModule module,
      Provider<WifiManager> wifiManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    return new DaggerModule$$ProvideWifiNetworkConditionFactory(module, wifiManagerProvider, connectivityManagerProvider);
  }
}
