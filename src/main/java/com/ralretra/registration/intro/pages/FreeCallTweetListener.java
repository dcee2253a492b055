/*
 * On click, calls shareOnTwitter on the fragment's TellFriendSender. The fragment sets that sender
 * in onActivityCreated only when it has an activity.
 */
package com.ralretra.registration.intro.pages;

import android.view.View;

/**
 * <p>This class can not be inherited.</p>
 */
final class FreeCallTweetListener implements View.OnClickListener {

    final FreeCallFragment fragment;

    FreeCallTweetListener(final FreeCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.tellFriend.shareOnTwitter(); 
    }

}
