package com.ralretra.contacts.avatar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralretra.connect.R;

/**
 * Avatar display for AvatarUpdater.Mode.GROUP, the mode DeviceInfo.contactsSourceId selects
 * (written from AvatarUpdaterFactory, its only caller). Every fallback image sits on the avatar
 * background, the group placeholder included.
 */
public final class GroupAvatarUpdater extends AvatarUpdater {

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
        imageView.setImageResource(R.drawable.calling_conference_image);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

    @Override
    public final void showGroupPlaceholder(ImageView imageView) {
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.ic_avatar_groupchat);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
    }

}
