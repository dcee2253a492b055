/*
 * Supplies a WindowManager by taking a Context from contextProvider on each get and passing it to
 * the module's provideWindowManager, failing with NullPointerException if the module returns null.
 */
package com.norvavo.android.inject;

import android.content.Context;
import android.view.WindowManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideWindowManagerFactory implements Factory<WindowManager> {
  private final DaggerModule module;
  private final Provider<Context> contextProvider;

  public DaggerModule$$ProvideWindowManagerFactory(DaggerModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WindowManager get() {
    // Because the Context is fetched per call, a provider that returns different Contexts over
    // time makes the module receive different Contexts too.
    WindowManager provided = module.provideWindowManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WindowManager> create(DaggerModule module,
      Provider<Context> contextProvider) {
    return new DaggerModule$$ProvideWindowManagerFactory(module, contextProvider);
  }
}
