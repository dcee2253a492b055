/*
 * Loads a video thumbnail for a url. run decodes and scales a frame, caches it under the url, and
 * then posts it through the injected handler to the listener. The constructor injects the fields
 * first, so they are set before run can use them.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.BitmapUtils;

import java.lang.ref.WeakReference;

public class VideoThumbnailLoaderRunnable implements Runnable {
    BitmapUtils bitmapUtils;
    SmallBitmapCache bitmapCache;
    Handler handler;

    private String url;
    /**
     * Held weakly so a pending load does not keep the listener alive. If the listener has been
     * collected, the bitmap is still cached but nobody is told.
     */
    private WeakReference<LocalAsyncImageLoader.LoadNotify> loadNotifyWeakReference;

    public VideoThumbnailLoaderRunnable(LocalAsyncImageLoader.LoadNotify loadNotify, String url) {
        DaggerInjector.get().inject(this);

        this.loadNotifyWeakReference = new WeakReference<LocalAsyncImageLoader.LoadNotify>(loadNotify);
        this.url = url;
    }

    @Override
    public void run() {
        final Bitmap scaledBitmap = bitmapUtils.decodeVideo(url);
        // A failed decode is neither cached nor reported.
        if (scaledBitmap != null) {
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
