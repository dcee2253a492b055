/*
 * Dagger MembersInjector that sets LocalAsyncImageLoader.bitmapCache from its Provider; the
 * loader's private constructor invokes it through DaggerInjector after building its thread pool.
 */
package com.norvavo.android.ui.util;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LocalAsyncImageLoader$$MembersInjector implements MembersInjector<LocalAsyncImageLoader> {
  private final Provider<SmallBitmapCache> bitmapCacheProvider;

  public LocalAsyncImageLoader$$MembersInjector(Provider<SmallBitmapCache> bitmapCacheProvider) {    
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
  }

  @Override
  public final void injectMembers(LocalAsyncImageLoader instance) {
    if (instance == null) {
      // Unlike the constructor's assert, this null guard runs on every call.
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }    
    instance.bitmapCache = bitmapCacheProvider.get();
  }

  public static MembersInjector<LocalAsyncImageLoader> create(Provider<SmallBitmapCache> bitmapCacheProvider) {    
    return new LocalAsyncImageLoader$$MembersInjector(bitmapCacheProvider);
  }
}
