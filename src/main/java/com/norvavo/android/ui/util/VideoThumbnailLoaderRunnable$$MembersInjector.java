/*
 * Fills the three package-visible fields of a VideoThumbnailLoaderRunnable from their providers:
 * bitmap utilities, the small bitmap cache and a handler. The constructor stores the providers,
 * and its null checks run only when assertions are enabled. create is a static factory for this
 * injector. injectMembers asks each provider once per call, so whether runnables share the same
 * objects depends on each provider's own scoping.
 */
package com.norvavo.android.ui.util;

import android.os.Handler;

import com.norvavo.android.util.BitmapUtils;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoThumbnailLoaderRunnable$$MembersInjector implements MembersInjector<VideoThumbnailLoaderRunnable> {
  private final Provider<BitmapUtils> bitmapUtilsProvider;
  private final Provider<SmallBitmapCache> bitmapCacheProvider;
  private final Provider<Handler> handlerProvider;

  public VideoThumbnailLoaderRunnable$$MembersInjector(Provider<BitmapUtils> bitmapUtilsProvider, Provider<SmallBitmapCache> bitmapCacheProvider, Provider<Handler> handlerProvider) {
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public final void injectMembers(VideoThumbnailLoaderRunnable instance) {
    // A null target fails with NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.bitmapCache = bitmapCacheProvider.get();
    instance.handler = handlerProvider.get();
  }

  public static MembersInjector<VideoThumbnailLoaderRunnable> create(Provider<BitmapUtils> bitmapUtilsProvider, Provider<SmallBitmapCache> bitmapCacheProvider, Provider<Handler> handlerProvider) {
    return new VideoThumbnailLoaderRunnable$$MembersInjector(bitmapUtilsProvider, bitmapCacheProvider, handlerProvider);
  }
}
