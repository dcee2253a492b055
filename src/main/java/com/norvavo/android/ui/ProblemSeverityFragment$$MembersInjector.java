package com.norvavo.android.ui;

import android.app.Fragment;

import com.norvavo.android.model.BugModel;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects ProblemSeverityFragment. The Fragment members go in first, then the bug model.
 */
public final class ProblemSeverityFragment$$MembersInjector implements MembersInjector<ProblemSeverityFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<BugModel> bugProvider;

  public ProblemSeverityFragment$$MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<BugModel> bugProvider) {
    // These asserts only run when the JVM has assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bugProvider != null;
    this.bugProvider = bugProvider;
  }

  @Override
  public final void injectMembers(ProblemSeverityFragment instance) {
    // A null fragment fails immediately instead of partway through injection.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The bug model is taken from the provider once per injection.
    instance.bug = bugProvider.get();
  }

  public static MembersInjector<ProblemSeverityFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<BugModel> bugProvider) {
    return new ProblemSeverityFragment$$MembersInjector(supertypeInjector, bugProvider);
  }
}
