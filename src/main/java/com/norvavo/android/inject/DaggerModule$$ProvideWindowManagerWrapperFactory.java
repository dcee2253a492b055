/*
 * Wraps a WindowManager for injection: get resolves windowManagerProvider, hands that manager to
 * the module's provideWindowManagerWrapper and returns the non-null result.
 */
package com.norvavo.android.inject;

import android.view.WindowManager;

import com.norvavo.android.util.monitor.WindowManagerWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideWindowManagerWrapperFactory implements Factory<WindowManagerWrapper> {
  private final DaggerModule module;
  private final Provider<WindowManager> windowManagerProvider;

  /**
   * Takes a Provider rather than a WindowManager, so the manager is only obtained when get runs,
   * and obtained again on each later call.
   */
  public DaggerModule$$ProvideWindowManagerWrapperFactory(DaggerModule module,
      Provider<WindowManager> windowManagerProvider) {
    assert module != null;
    this.module = module;
    assert windowManagerProvider != null;
    this.windowManagerProvider = windowManagerProvider;
  }

  @Override
  public WindowManagerWrapper get() {
    WindowManagerWrapper provided = module.provideWindowManagerWrapper(windowManagerProvider.get());
    // A null wrapper would otherwise be passed on silently to consumers; failing here points at
    // the module method.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WindowManagerWrapper> create(DaggerModule module,
      Provider<WindowManager> windowManagerProvider) {
    return new DaggerModule$$ProvideWindowManagerWrapperFactory(module, windowManagerProvider);
  }
}
