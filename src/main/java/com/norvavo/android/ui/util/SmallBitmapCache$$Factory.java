/*
 * Builds SmallBitmapCache instances for injection. Each get() constructs a new cache using the
 * maximum size taken from the integer provider, then runs the members injector on it before
 * returning it.
 */
package com.norvavo.android.ui.util;

import dagger.internal.Factory;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SmallBitmapCache$$Factory implements Factory<SmallBitmapCache> {
  private final MembersInjector<SmallBitmapCache> membersInjector;
  private final Provider<Integer> maxsizeProvider;

  public SmallBitmapCache$$Factory(MembersInjector<SmallBitmapCache> membersInjector, Provider<Integer> maxsizeProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert maxsizeProvider != null;
    this.maxsizeProvider = maxsizeProvider;
  }

  @Override
  public final SmallBitmapCache get() {
    // The size provider is asked on every call, so each new cache gets whatever value the provider
    // yields at that moment.
    SmallBitmapCache instance = new SmallBitmapCache(
      maxsizeProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<SmallBitmapCache> create(MembersInjector<SmallBitmapCache> membersInjector, Provider<Integer> maxsizeProvider) {
    return new SmallBitmapCache$$Factory(membersInjector, maxsizeProvider);
  }
}
