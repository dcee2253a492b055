/*
 * Supplies the VersionProvider binding: get returns whatever the module's provideVersion yields,
 * throwing NullPointerException if that is null.
 */
package com.norvavo.android.inject;

import com.norvavo.android.util.VersionProvider;

import dagger.internal.Factory;

public final class DaggerModule$$ProvideVersionFactory implements Factory<VersionProvider> {
  private final DaggerModule module;

  public DaggerModule$$ProvideVersionFactory(DaggerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VersionProvider get() {
    VersionProvider provided = module.provideVersion();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * create only wraps the constructor; either way a non-null module is needed for get to work.
   */
  public static Factory<VersionProvider> create(DaggerModule module) {
    return new DaggerModule$$ProvideVersionFactory(module);
  }
}
