/*
 * Decodes a downscaled bitmap from a path on a pool thread, caches it under that path, and posts
 * it to a LoadNotify through the injected Handler. LocalAsyncImageLoader.loadScaled runs one on
 * each cache miss, so later requests for the same path are served from the cache without decoding.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.BitmapUtils;

import java.lang.ref.WeakReference;

public class ScaledBitmapLoaderRunnable implements Runnable {

    private WeakReference<LocalAsyncImageLoader.LoadNotify> loadNotifyWeakReference;

    String url;

    BitmapUtils bitmapUtils;

    SmallBitmapCache bitmapCache;

    Handler handler;

    public ScaledBitmapLoaderRunnable(String url, LocalAsyncImageLoader.LoadNotify loadNotify) {
        DaggerInjector.get().inject(this);
        this.loadNotifyWeakReference = new WeakReference<LocalAsyncImageLoader.LoadNotify>(loadNotify);
        this.url = url;
    }

    @Override
    public void run() {
        final Bitmap scaledBitmap = bitmapUtils.decodeScaled(url);
        if (scaledBitmap != null) {
            // The bitmap is cached before the listener is checked, so it is kept even if the
            // listener has already been collected.
            bitmapCache.put(url, scaledBitmap);
            final LocalAsyncImageLoader.LoadNotify loadNotify = loadNotifyWeakReference.get();

            if (loadNotify != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNotify.onImageLoaded(scaledBitmap, url);
                    }
                });
            }
        }

    }
}
