/*
 * Fills the bug field of a StepsTextWatcher from a Provider of BugModel, taking a value from the
 * provider on each injectMembers call.
 */
package com.norvavo.android.ui;

import com.norvavo.android.model.BugModel;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StepsTextWatcher$$MembersInjector implements MembersInjector<StepsTextWatcher> {
  private final Provider<BugModel> bugProvider;

  public StepsTextWatcher$$MembersInjector(Provider<BugModel> bugProvider) {
    assert bugProvider != null;
    this.bugProvider = bugProvider;
  }

  @Override public final void injectMembers(StepsTextWatcher instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // The field is assigned directly, so StepsTextWatcher.bug must stay non-private and in this
    // package.
    instance.bug = bugProvider.get();
  }

  public static MembersInjector<StepsTextWatcher> create(Provider<BugModel> bugProvider) {  
    return new StepsTextWatcher$$MembersInjector(bugProvider);
  }
}
