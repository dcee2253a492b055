/*
 * Builds an abstract push-notification panel that inflates the layout its subclass names into
 * itself and then gets its SIP manager and contact repository injected. Each constructor runs the
 * same setup: inflate, then inject, so both injected fields are still unset while the layout is
 * being inflated. Subclasses fill their views from an Intent through
 * setNotificationContentFromIntent. They can call loadAvatar, which prefers a cached thumbnail
 * file and otherwise asks the contact repository for the contact's photo.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.StorageUtils;

public abstract class PushNotificationContent extends RelativeLayout {
    /**
     * Set by the members injector right after inflation; used for number normalization, thumbnail
     * names and the media manager.
     */
    SipManager2 sip;
    /**
     * Set by the members injector; looks up contacts by address and loads their photos.
     */
    ContactsRepository avatarLoader;

    public PushNotificationContent(Context context) {
        super(context);
        initView(context);
    }

    public PushNotificationContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PushNotificationContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getNotificationLayout(), this);

        // inject
        VippieApplication.getInstance().components.inject(this);
    }

    /**
     * Called from the base constructor before the subclass's field initializers run, so
     * implementations should return a constant resource id and not read their own fields.
     */
    protected abstract int getNotificationLayout();

    public int getDefaultAvatar() {
        return R.drawable.ic_contact_round;
    }

    /**
     * Implementations write into views found in onFinishInflate, so this must be called after
     * inflation and before the panel is detached.
     */
    public abstract void setNotificationContentFromIntent(Intent intent);

    /**
     * Passed to loadContactPhoto with an empty onBitmapLoaded, so the avatar shown is only the
     * bitmap that loadContactPhoto returns directly.
     */
    BitmapCallbacks.BitmapCallback<Contact> bitmapCallback = new BitmapCallbacks.BitmapCallback<Contact>() {

        @Override
        public void onBitmapLoaded(Bitmap result) {

        }
    };

    /**
     * Prefers the cached thumbnail file. It falls back to the contact photo when the key equals
     * the text "null" or when setAvatar reports failure.
     */
    protected final void loadAvatar(ImageView view, String number) {
        Bitmap bmp;
        // The normalized form is used both to look up the thumbnail name and to build the file
        // path, so both refer to the same number.
        String normalizedNumber = sip.getContactsManager().normalizeNumber(number);
        String key = sip.getAvatarManager().getThumbnailFilename(normalizedNumber);
        if (!"null".equals(key)) {
            // The path comes from the normalized number, not from key: a number normalizing to 123
            // reads avatars/123_thumbnail.jpg under the resolved storage root, and decodeFile
            // yields null if that file is missing or can't be decoded.
            bmp = BitmapFactory.decodeFile(StorageUtils.resolvePath("avatars/") + normalizedNumber + "_thumbnail.jpg");
            if (!AvatarUpdaterFactory.create().setAvatar(view, bmp)) {
                // The fallback receives the raw number, not the normalized one.
                loadContactAvatar(view, number);
            }
        } else {
            loadContactAvatar(view, number);
        }
    }

    /**
     * Shows the contact's photo for the number; with a null number no lookup is done and
     * loadContactPhoto receives a null contact.
     */
    private void loadContactAvatar(ImageView view, String number) {
        Contact c = null;
        if (number != null) {
            c = avatarLoader.findContactByAddress(number, true);
        }
        Bitmap bmp = avatarLoader.loadContactPhoto(c, bitmapCallback);
        AvatarUpdaterFactory.create().setAvatar(view, bmp);
    }
}
