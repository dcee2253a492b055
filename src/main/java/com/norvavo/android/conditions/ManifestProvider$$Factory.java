/*
 * Creates a new ManifestProvider on each get(), passing it the Context that the injected provider
 * returns at that moment.
 */
package com.norvavo.android.conditions;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManifestProvider$$Factory implements Factory<ManifestProvider> {
  private final Provider<Context> contextProvider;

  public ManifestProvider$$Factory(Provider<Context> contextProvider) {  
    // This null check applies only when Java assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public ManifestProvider get() {  
    return new ManifestProvider(contextProvider.get());
  }

  public static Factory<ManifestProvider> create(Provider<Context> contextProvider) {  
    return new ManifestProvider$$Factory(contextProvider);
  }
}
