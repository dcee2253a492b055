package com.ralretra.contacts.avatar2;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Base for the avatar display strategies. The public final methods fix the null-bitmap fallback
 * and the return value, and subclasses supply only how each image is shown.
 */
public abstract class AvatarUpdater {

    /**
     * These values match the DeviceInfo.contactsSourceId values that AvatarUpdaterFactory switches
     * on.
     */
    public static final class Mode {
        public static final int CONTACT = 1;
        public static final int GROUP = 2;
        private static final int[] VALUES = new int[] { CONTACT, GROUP };

        public static int[] values() {
            // A copy is returned so callers cannot alter the shared array.
            return VALUES.clone();
        }

        protected Mode() {
        }
    }


    /**
     * Shows the given bitmap, or the default avatar when there is none.
     * Returns whether the bitmap was shown.
     */
    public final boolean setAvatar(ImageView imageView, Bitmap bitmap) {
        if (bitmap == null) {
            showDefaultAvatar(imageView);
            return false;
        }
        else {
            showBitmap(imageView, bitmap);
            return true;
        }
    }

    /**
     * Like setAvatar, but a null bitmap shows the group placeholder instead of the default avatar.
     */
    public final boolean setAvatarOrPlaceholder(ImageView imageView, Bitmap bitmap) {
        if (bitmap == null) {
            showGroupPlaceholder(imageView);
            return false;
        }
        else {
            showBitmap(imageView, bitmap);
            return true;
        }
    }


    /**
     * Always returns false, since no bitmap is shown.
     */
    public final boolean clearAvatar(ImageView imageView) {
        showPlaceholder(imageView);
        return false;
    }


    /**
     * Sets the default contact image.
     */
    abstract void showDefaultAvatar(ImageView imageView);

    /**
     * Shows the given bitmap in the given ImageView.
     */
    abstract void showBitmap(ImageView imageView, Bitmap bitmap);

    /**
     * Shows the placeholder for an avatar image.
     */
    protected abstract void showPlaceholder(ImageView imageView);

    protected abstract void showGroupPlaceholder(ImageView imageView);

}
