/*
 * Dagger MembersInjector for ScaledBitmapLoaderRunnable. It holds Providers for BitmapUtils,
 * SmallBitmapCache and Handler, and copies one value from each into the runnable's fields on every
 * injectMembers call. ScaledBitmapLoaderRunnable's constructor invokes it through DaggerInjector
 * before storing its own arguments, so run finds all three dependencies set.
 */
package com.norvavo.android.ui.util;

import android.os.Handler;

import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ScaledBitmapLoaderRunnable$$MembersInjector implements MembersInjector<ScaledBitmapLoaderRunnable> {
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<SmallBitmapCache> bitmapCacheProvider;
  private final Provider<Handler> handlerProvider;

  public ScaledBitmapLoaderRunnable$$MembersInjector(Provider<BitmapUtils> bitmapUtilsProvider, Provider<SmallBitmapCache> bitmapCacheProvider, Provider<Handler> handlerProvider) {    
    // These null checks by assert apply only when assertions are enabled at runtime.
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;    
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;    
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public final void injectMembers(ScaledBitmapLoaderRunnable instance) {
    // This check always runs, so injecting into null fails here with a NullPointerException rather
    // than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }    
    instance.bitmapUtils = bitmapUtilsProvider.get();    
    instance.bitmapCache = bitmapCacheProvider.get();    
    instance.handler = handlerProvider.get();
  }

  public static MembersInjector<ScaledBitmapLoaderRunnable> create(Provider<BitmapUtils> bitmapUtilsProvider, Provider<SmallBitmapCache> bitmapCacheProvider, Provider<Handler> handlerProvider) {    
    return new ScaledBitmapLoaderRunnable$$MembersInjector(bitmapUtilsProvider, bitmapCacheProvider, handlerProvider);
  }
}
