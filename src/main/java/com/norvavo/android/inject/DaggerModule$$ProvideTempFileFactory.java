/*
 * Produces a File for injection by fetching a Context from contextProvider and passing it to the
 * module's provideTempFile on every get call.
 */
package com.norvavo.android.inject;

import android.content.Context;

import dagger.internal.Factory;

import java.io.File;
import javax.inject.Provider;

public final class DaggerModule$$ProvideTempFileFactory implements Factory<File> {
  private final DaggerModule module;
  private final Provider<Context> contextProvider;

  public DaggerModule$$ProvideTempFileFactory(DaggerModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    // The Context is read from the provider at each call rather than stored at construction, so
    // the module sees whatever the provider returns at that moment.
    File provided = module.provideTempFile(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<File> create(DaggerModule module, Provider<Context> contextProvider) {
    return new DaggerModule$$ProvideTempFileFactory(module, contextProvider);
  }
}
