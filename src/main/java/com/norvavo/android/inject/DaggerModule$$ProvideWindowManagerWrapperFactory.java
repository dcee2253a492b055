package com.norvavo.android.inject;

import android.view.WindowManager;

import com.norvavo.android.util.monitor.WindowManagerWrapper;

import ext.a.a_2;

/**
 * Supplies a WindowManagerWrapper around a WindowManager. Each get() fetches the WindowManager
 * first and then calls the module again, keeping no result.
 */
public final class DaggerModule$$ProvideWindowManagerWrapperFactory implements a_2<WindowManagerWrapper> {
  private final DaggerModule module;
  private final ext.b.a.a_2<WindowManager> windowManagerProvider;

  public DaggerModule$$ProvideWindowManagerWrapperFactory(DaggerModule module,
      ext.b.a.a_2<WindowManager> windowManagerProvider) {
    // These checks run only with assertions enabled. Otherwise a null input surfaces later as an
    // exception from get().
    assert module != null;
    this.module = module;
    assert windowManagerProvider != null;
    this.windowManagerProvider = windowManagerProvider;
  }

  @Override
  public WindowManagerWrapper get() {
    WindowManagerWrapper provided = module.provideWindowManagerWrapper(windowManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a_2<WindowManagerWrapper> create(DaggerModule module,
      ext.b.a.a_2<WindowManager> windowManagerProvider) {
    return new DaggerModule$$ProvideWindowManagerWrapperFactory(module, windowManagerProvider);
  }
}
