/*
 * Builds the TestCycleDialog bound in the graph: get asks contextProvider for a Context, passes it
 * to the module's provideTestCycleDialog and refuses a null result.
 */
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.dialog.TestCycleDialog;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DaggerModule$$ProvideTestCycleDialogFactory implements Factory<TestCycleDialog> {
  private final DaggerModule module;
  private final Provider<Context> contextProvider;

  public DaggerModule$$ProvideTestCycleDialogFactory(DaggerModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TestCycleDialog get() {
    TestCycleDialog provided = module.provideTestCycleDialog(contextProvider.get());
    // Without this check a null dialog would reach whatever injects it; throwing here reports the
    // module method as the source instead.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TestCycleDialog> create(DaggerModule module,
      Provider<Context> contextProvider) {
    return new DaggerModule$$ProvideTestCycleDialogFactory(module, contextProvider);
  }
}
