package com.norvavo.android.inject;

import android.content.Context;
import android.view.WindowManager;

import ext.a.a_2;

/**
 * Supplies a WindowManager for a Context. No instance is kept, so each get() refetches the Context
 * and asks the module again.
 */
public final class DaggerModule$$ProvideWindowManagerFactory implements a_2<WindowManager> {
  private final DaggerModule module;
  private final ext.b.a.a_2<Context> contextProvider;

  public DaggerModule$$ProvideWindowManagerFactory(DaggerModule module,
      ext.b.a.a_2<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WindowManager get() {
    WindowManager provided = module.provideWindowManager(contextProvider.get());
    // A null manager fails fast with this message.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<WindowManager> create(DaggerModule module,
      ext.b.a.a_2<Context> contextProvider) {
    return new DaggerModule$$ProvideWindowManagerFactory(module, contextProvider);
  }
}
