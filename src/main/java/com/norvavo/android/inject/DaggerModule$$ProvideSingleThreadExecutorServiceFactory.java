package com.norvavo.android.inject;

import ext.a.a_2;

import java.util.concurrent.ExecutorService;

/**
 * Supplies the module's single-thread ExecutorService. No result is kept here, so every get()
 * calls the module again.
 */
public final class DaggerModule$$ProvideSingleThreadExecutorServiceFactory implements a_2<ExecutorService> {
  private final DaggerModule module;

  public DaggerModule$$ProvideSingleThreadExecutorServiceFactory(DaggerModule module) {
    // This check runs only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    ExecutorService provided = module.provideSingleThreadExecutorService();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<ExecutorService> create(DaggerModule module) {
    return new DaggerModule$$ProvideSingleThreadExecutorServiceFactory(module);
  }
}
