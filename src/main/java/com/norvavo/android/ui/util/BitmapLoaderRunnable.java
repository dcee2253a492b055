/*
 * Decodes a full-size bitmap from a path on a worker thread and hands it to a LoadNotify on the
 * thread of the injected Handler. LocalAsyncImageLoader.loadOriginal creates one per request and
 * runs it on its pool; the result is not cached.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.BitmapUtils;

import java.lang.ref.WeakReference;

public class BitmapLoaderRunnable implements Runnable {

    /**
     * Held weakly so a queued load does not keep the listener alive; if the listener is collected
     * before decoding ends, the bitmap is dropped without a callback.
     */
    private WeakReference<LocalAsyncImageLoader.LoadNotify> loadNotifyWeakReference;

    String url;

    BitmapUtils bitmapUtils;

    Handler handler;

    public BitmapLoaderRunnable(String url, LocalAsyncImageLoader.LoadNotify loadNotify) {
        DaggerInjector.get().inject(this);
        this.loadNotifyWeakReference = new WeakReference<LocalAsyncImageLoader.LoadNotify>(loadNotify);
        this.url = url;
    }

    @Override
    public void run() {
        final Bitmap bitmap = bitmapUtils.decode(url);
        if (bitmap != null) {
            // The reference is read once into a final local, so the posted Runnable calls the same
            // listener that was checked for null.
            final LocalAsyncImageLoader.LoadNotify loadNotify = loadNotifyWeakReference.get();

            if (loadNotify != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNotify.onImageLoaded(bitmap, url);
                    }
                });
            }
        }

    }
}
