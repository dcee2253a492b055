/*
 * Dagger MembersInjector for NetworkBitmapLoaderRunnable. Its constructor stores one Provider each
 * for BitmapUtils, Handler and SmallBitmapCache, and injectMembers assigns a value from each to
 * the matching package-private field. The runnable calls this from its own constructor through
 * DaggerInjector, so a download can decode, cache and post its result.
 */
package com.norvavo.android.ui.util;

import android.os.Handler;

import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NetworkBitmapLoaderRunnable$$MembersInjector implements MembersInjector<NetworkBitmapLoaderRunnable> {
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<Handler> handlerProvider;
  private final Provider<SmallBitmapCache> bitmapCacheProvider;

  public NetworkBitmapLoaderRunnable$$MembersInjector(Provider<BitmapUtils> bitmapUtilsProvider, Provider<Handler> handlerProvider, Provider<SmallBitmapCache> bitmapCacheProvider) {    
    // These asserts are checked only when assertions are enabled; with them off, a null provider
    // is accepted here.
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;    
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;    
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
  }

  @Override
  public final void injectMembers(NetworkBitmapLoaderRunnable instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }    
    // get() is called once per injected instance; whether it returns a shared object depends on
    // the Provider's binding.
    instance.bitmapUtils = bitmapUtilsProvider.get();    
    instance.handler = handlerProvider.get();    
    instance.bitmapCache = bitmapCacheProvider.get();
  }

  public static MembersInjector<NetworkBitmapLoaderRunnable> create(Provider<BitmapUtils> bitmapUtilsProvider, Provider<Handler> handlerProvider, Provider<SmallBitmapCache> bitmapCacheProvider) {    
    return new NetworkBitmapLoaderRunnable$$MembersInjector(bitmapUtilsProvider, handlerProvider, bitmapCacheProvider);
  }
}
