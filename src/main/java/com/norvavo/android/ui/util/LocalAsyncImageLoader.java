/*
 * Dispatches image loads to a fixed pool of five threads and answers from the shared
 * SmallBitmapCache when it can. Each load method wraps the request in a loader Runnable that runs
 * on the pool and reports back through a LoadNotify. On a cache hit, the scaled, network and
 * thumbnail loads call the listener synchronously on the caller's thread instead. Only network
 * loads are tracked as Futures, so cancel can interrupt them, and it then replaces the pool so the
 * instance stays usable.
 */
package com.norvavo.android.ui.util;

import android.graphics.Bitmap;

import com.norvavo.android.inject.DaggerInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class LocalAsyncImageLoader {

    public static interface LoadNotify {
        /**
         * A listener that ignores every result it is given.
         */
        public final static LoadNotify EMPTY = new LoadNotify() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String filePath) {
                // do nothing
            }
        };

        void onImageLoaded(Bitmap bitmap, String uri);
    }

    private static final String TAG = LocalAsyncImageLoader.class.getSimpleName();

    SmallBitmapCache bitmapCache;

    ThreadPoolExecutor executor;
    /**
     * Holds the Futures of network loads only; loads passed to execute are not recorded here.
     */
    List<Future> spooledTasks;

    private LocalAsyncImageLoader() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        spooledTasks = new ArrayList<>();
        DaggerInjector.get().inject(this);
    }

    public static LocalAsyncImageLoader newInstance() {
        return new LocalAsyncImageLoader();
    }

    /**
     * Clears the cache and interrupts the tracked network loads. It then shuts down the old pool,
     * which still runs tasks already queued on it, and swaps in a fresh five-thread pool for later
     * loads.
     */
    public void cancel() {
        bitmapCache.evictAll();
        cancelTasks();
        executor.shutdown();
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    }

    private void cancelTasks() {
        Iterator<Future> itr = spooledTasks.iterator();
        while (itr.hasNext()) {
            Future f = itr.next();
            f.cancel(true);
            itr.remove();
        }
        // purge removes the cancelled Futures still waiting in the pool's queue.
        executor.purge();
    }

    public void loadOriginal(String filePath, LoadNotify loadNotify) {
        if (filePath != null) {
            executor.execute(new BitmapLoaderRunnable(filePath, loadNotify));
        }

    }

    public void loadScaled(String filePath, LoadNotify loadNotify) {
        if (filePath != null) {
            Bitmap bitmap = bitmapCache.get(filePath);

            if (bitmap == null) {
                executor.execute(new ScaledBitmapLoaderRunnable(filePath, loadNotify));

            } else {
                loadNotify.onImageLoaded(bitmap, filePath);
            }
        }

    }

    public void loadNetwork(String url, LoadNotify loadNotify) {
        if (url != null) {
            Bitmap bitmap = bitmapCache.get(url);

            if (bitmap == null) {
                spoolTask(new NetworkBitmapLoaderRunnable(url, loadNotify));

            } else {
                loadNotify.onImageLoaded(bitmap, url);
            }
        }

    }

    public void loadThumbnail(String filePath, LoadNotify loadNotify) {
        Bitmap bitmap = bitmapCache.get(filePath);

        if (bitmap == null) {
            executor.execute(new VideoThumbnailLoaderRunnable(loadNotify, filePath));
        } else {
            loadNotify.onImageLoaded(bitmap, filePath);
        }

    }

    /**
     * submit, unlike execute, returns a Future, which is what lets cancelTasks reach this load
     * later.
     */
    private void spoolTask(Runnable runnable) {
        Future f = executor.submit(runnable);
        spooledTasks.add(f);
    }




}
