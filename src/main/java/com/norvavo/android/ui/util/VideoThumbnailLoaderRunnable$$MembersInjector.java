package com.norvavo.android.ui.util;

import android.os.Handler;

import com.norvavo.android.util.BitmapUtils;

import ext.a.b_2;
import ext.b.a.a_2;

public final class VideoThumbnailLoaderRunnable$$MembersInjector implements b_2<VideoThumbnailLoaderRunnable> {
  private final a_2<BitmapUtils> bitmapUtilsProvider;
  private final a_2<SmallBitmapCache> bitmapCacheProvider;
  private final a_2<Handler> handlerProvider;

  public VideoThumbnailLoaderRunnable$$MembersInjector(a_2<BitmapUtils> bitmapUtilsProvider, a_2<SmallBitmapCache> bitmapCacheProvider, a_2<Handler> handlerProvider) {
    // Asserts run only when enabled; otherwise a null argument is stored and fails in
    // injectMembers.
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    assert bitmapCacheProvider != null;
    this.bitmapCacheProvider = bitmapCacheProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public final void injectMembers(VideoThumbnailLoaderRunnable instance) {
    // Fails with a clear message instead of on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Every call takes new values from each field's get(), so injecting the same instance twice
    // replaces all three fields.
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.bitmapCache = bitmapCacheProvider.get();
    instance.handler = handlerProvider.get();
  }

  public static b_2<VideoThumbnailLoaderRunnable> create(a_2<BitmapUtils> bitmapUtilsProvider, a_2<SmallBitmapCache> bitmapCacheProvider, a_2<Handler> handlerProvider) {
    return new VideoThumbnailLoaderRunnable$$MembersInjector(bitmapUtilsProvider, bitmapCacheProvider, handlerProvider);
  }
}
