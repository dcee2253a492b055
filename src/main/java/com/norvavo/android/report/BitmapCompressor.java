package com.norvavo.android.report;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file off the UI thread. Overlays are written as PNG so their transparency
 * stays; photos and screenshots go through rotateAndCompress as JPEG at the bootstrap's image
 * quality.
 */
public class BitmapCompressor implements Runnable {

    private static final String TAG = BitmapCompressor.class.getSimpleName();

    private final Bitmap bitmap;
    private final File file;

    public BitmapCompressor(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    public void run() {
        if (!DaggerInjector.get().getBitmapUtils().writeBitmap(bitmap, file)) {
            LibLog.e(TAG, "Cannot write bitmap to " + file);
        }
    }

    /**
     * Rotates the bitmap by the given degrees (0 keeps it) and writes it to target. The bitmap is
     * recycled afterwards.
     */
    public static boolean rotateAndCompress(File target, int rotation, Bitmap bitmap) {
        Bitmap rotated = bitmap;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        }
        int quality = DaggerInjector.get().getBootstrapConfiguration().getImageQuality();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(target);
            return rotated.compress(Bitmap.CompressFormat.JPEG, quality, output);
        } catch (IOException e) {
            LibLog.e(TAG, "Cannot write bitmap to " + target);
            return false;
        } finally {
            rotated.recycle();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
