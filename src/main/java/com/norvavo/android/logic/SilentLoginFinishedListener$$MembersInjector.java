/*
 * Sets the navigation field of a SilentLoginFinishedListener from a single provider. injectMembers
 * throws on a null target and otherwise takes one value from the provider per call.
 */
package com.norvavo.android.logic;

import com.norvavo.android.navigation.NavigationCenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SilentLoginFinishedListener$$MembersInjector implements MembersInjector<SilentLoginFinishedListener> {
  private final Provider<NavigationCenter> navigationCenterProvider;

  /**
   * The null check is an assert, so it only applies when assertions are enabled.
   */
  public SilentLoginFinishedListener$$MembersInjector(Provider<NavigationCenter> navigationCenterProvider) {
    assert navigationCenterProvider != null;
    this.navigationCenterProvider = navigationCenterProvider;
  }

  @Override public final void injectMembers(SilentLoginFinishedListener instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.navigationCenter = navigationCenterProvider.get();
  }

  public static MembersInjector<SilentLoginFinishedListener> create(Provider<NavigationCenter> navigationCenterProvider) {
    return new SilentLoginFinishedListener$$MembersInjector(navigationCenterProvider);
  }
}
