/*
 * Supplies NavigationCenter instances to the dependency graph. get builds one with the no-argument
 * constructor and then hands it to the stored MembersInjector, so the injector fills its fields
 * only after the constructor has run.
 */
package com.norvavo.android.navigation;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class NavigationCenter$$Factory implements Factory<NavigationCenter> {
  private final MembersInjector<NavigationCenter> navigationCenterMembersInjector;
  public NavigationCenter$$Factory(MembersInjector<NavigationCenter> navigationCenterMembersInjector) {
    // The assert runs only when Java assertions are enabled, so a null injector may be stored here
    // and fail later in get.
    assert navigationCenterMembersInjector != null;
    this.navigationCenterMembersInjector = navigationCenterMembersInjector;
  }
  @Override public final NavigationCenter get() {
    NavigationCenter instance = new NavigationCenter();
    navigationCenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<NavigationCenter> create(MembersInjector<NavigationCenter> navigationCenterMembersInjector) {
    return new NavigationCenter$$Factory(navigationCenterMembersInjector);
  }

}
