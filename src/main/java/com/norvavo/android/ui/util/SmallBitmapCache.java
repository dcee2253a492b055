package com.norvavo.android.ui.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache for decoded thumbnails and avatars, keyed by path or URL and bounded by the total
 * byte count of the bitmaps it holds.
 */
public class SmallBitmapCache extends LruCache<String, Bitmap> {

    public SmallBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
