/*
 * Hands an ExecutorService to Dagger consumers: get calls the module's
 * provideSingleThreadExecutorService each time and passes its result through, with no caching in
 * this class.
 */
package com.norvavo.android.inject;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

public final class DaggerModule$$ProvideSingleThreadExecutorServiceFactory implements Factory<ExecutorService> {
  private final DaggerModule module;

  public DaggerModule$$ProvideSingleThreadExecutorServiceFactory(DaggerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    ExecutorService provided = module.provideSingleThreadExecutorService();
    // A null from the module is turned into a NullPointerException here, so callers of get never
    // receive null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExecutorService> create(DaggerModule module) {
    return new DaggerModule$$ProvideSingleThreadExecutorServiceFactory(module);
  }
}
