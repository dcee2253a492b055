/*
 * Downloads an image from a URL on a worker thread, decodes it, and stores it in the shared
 * SmallBitmapCache under the URL string. It then posts the bitmap to a LoadNotify through the
 * injected Handler. LocalAsyncImageLoader.loadNetwork submits one on each cache miss, so a later
 * request for the same URL is answered from the cache.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class NetworkBitmapLoaderRunnable implements Runnable {

    private WeakReference<LocalAsyncImageLoader.LoadNotify> loadNotifyWeakReference;

    String url;

    BitmapUtils bitmapUtils;

    Handler handler;

    SmallBitmapCache bitmapCache;

    public NetworkBitmapLoaderRunnable(String url, LocalAsyncImageLoader.LoadNotify loadNotify) {
        DaggerInjector.get().inject(this);
        this.loadNotifyWeakReference = new WeakReference<LocalAsyncImageLoader.LoadNotify>(loadNotify);
        this.url = url;
    }

    /**
     * Any Exception, such as a malformed URL or a failed connection, is swallowed and yields null.
     * The stream, if it was opened, is closed in finally in every case.
     */
    Bitmap downloadImageFromUrl(String url1) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(url1);
            is = url.openStream();
            bitmap = bitmapUtils.decode(is);
        } catch (Exception e) {
            //do nothing, return null
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;

    }

    Bitmap downloadImageIntoCache(String url1) {
        Bitmap bitmap = downloadImageFromUrl(url1);
        // A failed download is not cached, so a later loadNetwork for the same URL tries the
        // network again.
        if (bitmap != null) {
            bitmapCache.put(url1, bitmap);
        }
        return bitmap;
    }

    @Override
    public void run() {
        final Bitmap bitmap = downloadImageIntoCache(url);
        if (bitmap != null) {
            // The weak reference is read only after the download, so a listener collected while
            // the download ran gets no callback, though the bitmap stays cached.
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
