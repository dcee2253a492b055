/*
 * Fills the package-private layoutInflater and bug fields of a StepsAdapter, calling get() on each
 * provider per injection. A null instance is rejected with NullPointerException before any
 * provider is touched.
 */
package com.norvavo.android.ui;

import android.view.LayoutInflater;

import com.norvavo.android.model.BugModel;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StepsAdapter$$MembersInjector implements MembersInjector<StepsAdapter> {
  private final Provider<LayoutInflater> layoutInflaterProvider;
  private final Provider<BugModel> bugProvider;

  public StepsAdapter$$MembersInjector(Provider<LayoutInflater> layoutInflaterProvider,
      Provider<BugModel> bugProvider) {
    assert layoutInflaterProvider != null;
    this.layoutInflaterProvider = layoutInflaterProvider;
    assert bugProvider != null;
    this.bugProvider = bugProvider;
  }

  @Override public final void injectMembers(StepsAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.layoutInflater = layoutInflaterProvider.get();
    instance.bug = bugProvider.get();
  }

  public static MembersInjector<StepsAdapter> create(
      Provider<LayoutInflater> layoutInflaterProvider,
      Provider<BugModel> bugProvider) {
    return new StepsAdapter$$MembersInjector(layoutInflaterProvider, bugProvider);
  }
}
