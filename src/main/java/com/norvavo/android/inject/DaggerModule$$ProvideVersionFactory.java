package com.norvavo.android.inject;

import com.norvavo.android.util.VersionProvider;

import ext.a.a_2;

/**
 * Supplies the module's VersionProvider, calling the module on every get() since nothing is cached
 * here.
 */
public final class DaggerModule$$ProvideVersionFactory implements a_2<VersionProvider> {
  private final DaggerModule module;

  public DaggerModule$$ProvideVersionFactory(DaggerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VersionProvider get() {
    VersionProvider provided = module.provideVersion();
    // A null result is treated as an error and never passed on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<VersionProvider> create(DaggerModule module) {
    return new DaggerModule$$ProvideVersionFactory(module);
  }
}
