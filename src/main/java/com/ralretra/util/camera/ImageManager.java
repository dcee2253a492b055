package com.ralretra.util.camera;

import android.content.ContentResolver;
import android.net.Uri;

import com.ralretra.util.camera.image.DecodedImage;

/**
 * Reads images from a content resolver.
 */
public final class ImageManager {

    private ImageManager() {
    }

    public static ImageList getImageList(final ContentResolver resolver, final Uri uri) {
        return new ImageList(resolver);
    }

    /**
     * The images a content resolver can open.
     */
    public static final class ImageList {

        private final ContentResolver resolver;

        ImageList(final ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * The image at uri, or null when it can't be opened.
         */
        public DecodedImage getImage(final Uri uri) {
            return DecodedImage.open(resolver, uri);
        }
    }
}
