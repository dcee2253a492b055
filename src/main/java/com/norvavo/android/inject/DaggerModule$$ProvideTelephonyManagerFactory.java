/*
 * Supplies a TelephonyManager: each get first obtains a Context from the injected provider, then
 * hands it to the module's provideTelephonyManager and returns the result if it is not null.
 */
package com.norvavo.android.inject;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideTelephonyManagerFactory implements Factory<TelephonyManager> {
  private final DaggerModule module;
  private final Provider<Context> contextProvider;

  public DaggerModule$$ProvideTelephonyManagerFactory(DaggerModule module,
      Provider<Context> contextProvider) {
    // Java asserts run only when assertions are enabled, so these constructor null checks are not
    // guaranteed at run time.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    TelephonyManager provided = module.provideTelephonyManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TelephonyManager> create(DaggerModule module,
      Provider<Context> contextProvider) {
    return new DaggerModule$$ProvideTelephonyManagerFactory(module, contextProvider);
  }
}
