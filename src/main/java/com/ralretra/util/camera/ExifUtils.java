package com.ralretra.util.camera;

import android.media.ExifInterface;

/**
 * EXIF helpers for the image code.
 */
public final class ExifUtils {

    private ExifUtils() {
    }

    /**
     * The clockwise rotation, in degrees, that an EXIF orientation value asks for; 0 for normal or
     * unknown values.
     */
    public static int orientationToDegrees(final int orientation) {
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        default:
            return 0;
        }
    }
}
