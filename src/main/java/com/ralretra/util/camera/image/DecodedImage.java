package com.ralretra.util.camera.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.ralretra.commons.util.Log;
import com.ralretra.util.camera.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image file: its pixels, decoded at most 2560 px on the long side, and its EXIF orientation.
 */
public final class DecodedImage {

    private static final int MAX_SIDE = 2560;

    private final ContentResolver resolver;
    private final Uri uri;
    private final int width;
    private final int height;

    private DecodedImage(final ContentResolver resolver, final Uri uri, final int width, final int height) {
        this.resolver = resolver;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    /**
     * Null when the image can't be opened or isn't an image.
     */
    public static DecodedImage open(final ContentResolver resolver, final Uri uri) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            return bounds.outWidth > 0 && bounds.outHeight > 0 ? new DecodedImage(resolver, uri, bounds.outWidth, bounds.outHeight) : null;
        } catch (IOException | SecurityException e) {
            Log.e("Cannot open image: " + uri, e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public Bitmap getBitmap() {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(width, height) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e("Cannot decode image: " + uri, e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * The EXIF orientation value, ExifInterface.ORIENTATION_NORMAL when there is none.
     */
    public int getOrientation() {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return ExifInterface.ORIENTATION_NORMAL;
            }
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
