package com.norvavo.android.inject;

import android.content.Context;
import android.net.wifi.WifiManager;

import ext.a.a_2;

/**
 * Supplies a WifiManager obtained through a Context. The Context is fetched on each get() and
 * passed straight to the module.
 */
public final class DaggerModule$$ProvideWifiManagerFactory implements a_2<WifiManager> {
  private final DaggerModule module;
  private final ext.b.a.a_2<Context> contextProvider;

  public DaggerModule$$ProvideWifiManagerFactory(DaggerModule module,
      ext.b.a.a_2<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiManager get() {
    WifiManager provided = module.provideWifiManager(contextProvider.get());
    // Null from the module throws here rather than handing callers a missing manager.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<WifiManager> create(DaggerModule module,
      ext.b.a.a_2<Context> contextProvider) {
    return new DaggerModule$$ProvideWifiManagerFactory(module, contextProvider);
  }
}
