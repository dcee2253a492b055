/*
 * Avatar updater for contacts: bitmaps go straight into the ImageView, while the default avatar
 * and the placeholder pair a drawable with the avatar_bg background colour.
 */
package com.ralretra.contacts.avatar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralretra.connect.R;

public class ContactAvatarUpdater extends AvatarUpdater {

    @Override
    final void showDefaultAvatar(ImageView imageView) {
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.ic_list_contact);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    final void showBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void showPlaceholder(ImageView imageView) {
        Context context = imageView.getContext();
        // Uses the same background as the default avatar; only the drawable differs.
        imageView.setImageResource(R.drawable.calling_conference_image);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    public final void showGroupPlaceholder(ImageView imageView) {
        Context context = imageView.getContext();
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_avatar_groupchat));
    }

}
