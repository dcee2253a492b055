/*
 * Supplies a WifiManager: on each get it asks contextProvider for a Context, hands that to the
 * module's provideWifiManager, and returns the result unless it is null.
 */
package com.norvavo.android.inject;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideWifiManagerFactory implements Factory<WifiManager> {
  private final DaggerModule module;
  private final Provider<Context> contextProvider;

  public DaggerModule$$ProvideWifiManagerFactory(DaggerModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiManager get() {
    WifiManager provided = module.provideWifiManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    // Returning without storing means a second get repeats both the Context lookup and the module
    // call.
    return provided;
  }

  public static Factory<WifiManager> create(DaggerModule module,
      Provider<Context> contextProvider) {
    return new DaggerModule$$ProvideWifiManagerFactory(module, contextProvider);
  }
}
