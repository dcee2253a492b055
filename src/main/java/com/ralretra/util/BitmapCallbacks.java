/*
 * Declares the callback through which loaded bitmaps reach their requesters.
 */
package com.ralretra.util;

import android.graphics.Bitmap;

public interface BitmapCallbacks<T>
{
    public interface BitmapCallback<T>
    {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
