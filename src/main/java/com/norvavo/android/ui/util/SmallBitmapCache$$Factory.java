package com.norvavo.android.ui.util;

import ext.a.a_2;
import ext.a.b_2;

public final class SmallBitmapCache$$Factory implements a_2<SmallBitmapCache> {
  private final b_2<SmallBitmapCache> membersInjector;
  private final ext.b.a.a_2<Integer> maxsizeProvider;

  public SmallBitmapCache$$Factory(b_2<SmallBitmapCache> membersInjector, ext.b.a.a_2<Integer> maxsizeProvider) {
    // Asserts only run when assertions are enabled, so a null here may otherwise surface later in
    // get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert maxsizeProvider != null;
    this.maxsizeProvider = maxsizeProvider;
  }

  @Override
  public final SmallBitmapCache get() {
    // Each get() builds a new cache sized by maxsizeProvider at that moment, and field injection
    // runs only after the constructor returns.
    SmallBitmapCache instance = new SmallBitmapCache(
      maxsizeProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static a_2<SmallBitmapCache> create(b_2<SmallBitmapCache> membersInjector, ext.b.a.a_2<Integer> maxsizeProvider) {
    return new SmallBitmapCache$$Factory(membersInjector, maxsizeProvider);
  }
}
