/*
 * Supplies BuildCondition instances to Dagger: each get() creates a new one with the no-arg
 * constructor and then runs the members injector on it.
 */
package com.norvavo.android.conditions;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class BuildCondition$$Factory implements Factory<BuildCondition> {
  private final MembersInjector<BuildCondition> membersInjector;

  public BuildCondition$$Factory(MembersInjector<BuildCondition> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public BuildCondition get() {  
    BuildCondition instance = new BuildCondition();
    // This runs after the constructor has finished, including BuildCondition's own injection and
    // launch-count update, and assigns preferencesStore again.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<BuildCondition> create(MembersInjector<BuildCondition> membersInjector) {  
    return new BuildCondition$$Factory(membersInjector);
  }
}
