/*
 * Caches bitmaps by key and loads missing ones in the background. fetchBitmap answers from the map
 * at once, or it queues a LoadTask on a single worker thread and returns the default bitmap. The
 * task tries each loader in order, stores the first result if its loader is cacheable, and passes
 * it to the callback. removeByNumber drops entries whose contact keys map to a given number. Every
 * access to the shared map locks on the map itself.
 */
package com.ralretra.util;

import android.graphics.Bitmap;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.contacts.Contact;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapCache<T> implements BitmapCallbacks<T>
{
    private static final class CacheEntry
    {
        public Bitmap bitmap;
        boolean cacheable;

        public CacheEntry(Bitmap bitmap, boolean cacheable)
        {
            this.bitmap = bitmap;
            this.cacheable = cacheable;
        }
    }

    public final Map<T, CacheEntry> cache = new HashMap<T, CacheEntry>();

    private Bitmap defaultBitmap;
    private final ExecutorService executor;
    BitmapLoader<T>[] loaders;
    SipManager2 sip;

    public BitmapCache(BitmapLoader<T>[] loaders)
    {
        this.sip = VippieApplication.getInstance().sipManager;

        // One worker thread runs loads one at a time in submission order, so two requests for the
        // same key never load in parallel.
        executor = Executors.newSingleThreadExecutor();
        this.loaders = loaders;
    }

    public final Bitmap fetchBitmap(T key, BitmapCallback<T> callback)
    {
        Bitmap result = null;
        CacheEntry cached = getCached(key);
        if (cached != null)
        {
            result = cached.bitmap;
        }
        else
        {
            // A miss queues a load even if one for the same key is already pending; the queued
            // task checks the cache again before loading.
            LoadTask t = new LoadTask(key, callback);
            try
            {
                executor.submit(t);
            }
            catch (Exception e)
            {
                Log.w(e);
            }
            result = defaultBitmap;
        }
        return result;
    }

    protected final CacheEntry getCached(T key)
    {
        synchronized (cache)
        {
            return cache.get(key);
        }
    }

    private final class LoadTask implements Runnable
    {
        private T key;
        private BitmapCallback<T> callback;

        public LoadTask(T key, BitmapCallback<T> callback)
        {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            // An earlier queued task for the same key may have filled the cache already, in which
            // case no loader runs.
            CacheEntry entry = getCached(key);
            if (entry == null)
            {
                entry = loadFromLoaders();
                if (entry != null)
                {
                    // Results from non-cacheable loaders reach the callback but are not stored, so
                    // each later fetch for that key loads again.
                    if (entry.cacheable)
                    {
                        synchronized (cache)
                        {
                            cache.put(key, entry);
                        }
                    }
                }
            }

            // The callback runs on the worker thread, and only when a bitmap was found; if no
            // loader yields one, it is not called at all.
            if (callback != null)
            {
                Bitmap b = entry != null ? entry.bitmap : null;
                if (b != null)
                {
                    callback.onBitmapLoaded(b);
                }
            }
        }

        private CacheEntry loadFromLoaders()
        {
            CacheEntry result = null;
            // Loaders are tried in array order and the first non-null bitmap wins; a loader that
            // throws is logged and the next one is tried. The result is null if none yields a
            // bitmap.
            for (BitmapLoader<T> loader : loaders)
            {
                try
                {
                    Bitmap b = loader.loadBitmap(key);
                    if (b != null)
                    {
                        result = new CacheEntry(b, loader.isCacheable());
                        break;
                    }
                }
                catch (Throwable t)
                {
                    Log.e(String.format("Error while loading bitmap: %s", t));
                }
            }
            return result;
        }
    }

    public static interface BitmapLoader<T>
    {
        Bitmap loadBitmap(T key);

        boolean isCacheable();
    }

    /**
     * Under the cache lock, maps each contact entry URI of every key through the contacts
     * manager's normalizer and number cache, and removes the entry when a result equals number;
     * returns true if any entry was removed.
     */
    public final boolean removeByNumber(String number)
    {
        boolean found = false;

        synchronized (cache)
        {
            Iterator<Map.Entry<T, CacheEntry>> it = cache.entrySet()
                    .iterator();

            while (it.hasNext())
            {
                Map.Entry<T, CacheEntry> curr = it.next();
                try
                {
                    // TODO: lookup by key if possible
                    Contact key = (Contact) curr.getKey();
                    SipContactsSyncManager contMan = sip.getContactsManager();
                    if (contMan != null)
                    {
                        java.util.List<String> numbers = new ArrayList<String>();
                        java.util.List<Contact.Entry> entries = key.getEntries();
                        for (Contact.Entry e : entries)
                        {
                            String n = contMan.normalizeNumber(e.uri.getDisplayString());
                            n = contMan.numberCache.get(n);
                            if (n != null)
                            {
                                numbers.add(n);
                            }
                        }
                        if (numbers.size() > 0)
                        {
                            for (String n : numbers)
                            {
                                if (number.equals(n))
                                {
                                    it.remove();
                                    found = true;
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A key that is not a Contact fails the cast here and is skipped, leaving its
                    // entry in place.
                    Log.i("Error casting map item to Contact", e);
                }
            }
        }

        return found;
    }
}
