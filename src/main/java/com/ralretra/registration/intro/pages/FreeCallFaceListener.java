/*
 * On click, calls shareOnFacebook on the fragment's TellFriendSender, which the fragment creates
 * in onActivityCreated.
 */
package com.ralretra.registration.intro.pages;

import android.view.View;

final class FreeCallFaceListener implements View.OnClickListener {

    final FreeCallFragment fragment;

    FreeCallFaceListener(final FreeCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.tellFriend.shareOnFacebook();
    }

}
