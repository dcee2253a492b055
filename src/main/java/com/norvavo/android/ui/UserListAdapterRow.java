/*
 * A list row showing a user's name and avatar. setUser puts the name and the default avatar in
 * place and, when there is both a URL and a loader, requests the network image. The loader's
 * callback swaps the image in only if it still belongs to the current user.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.common.User;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.ui.util.LocalAsyncImageLoader;

public class UserListAdapterRow extends LinearLayout implements LocalAsyncImageLoader.LoadNotify {
    RoundImageView avatar;
    TextView userName;
    LocalAsyncImageLoader imageLoader;
    User user;

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips injection in the layout editor preview, which leaves imageLoader null; setUser
        // checks for that.
        if (isInEditMode() == false) {
            DaggerInjector.get().inject(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (RoundImageView) findViewById(R.id.applause_user_avatar);
        userName = (TextView)findViewById(R.id.applause_user_name);
    }

    /**
     * Needs onFinishInflate to have run first, because userName and avatar come from findViewById
     * there.
     */
    public void setUser(User user) {
        this.user = user;
        userName.setText(user.getName());
        avatar.setImageResource(R.drawable.applause_avatar);
        if (user.getAvatarUrl() != null && imageLoader != null) {
            imageLoader.loadNetwork(user.getAvatarUrl(), this);
        }
    }

	@Override
	public void onImageLoaded(Bitmap bitmap, String identifier) {
		// The URL check drops images that arrive after the row has been rebound to another user.
		if (bitmap != null && identifier.equals(user.getAvatarUrl())) {
			avatar.setImageBitmap(bitmap);
		}
	}
}
