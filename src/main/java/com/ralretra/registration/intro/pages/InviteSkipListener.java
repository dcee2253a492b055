/*
 * Ends the intro from the invite page's skip button through IntroActivity.finishIntro. The host
 * activity must be an IntroActivity, or the cast throws.
 */
package com.ralretra.registration.intro.pages;

import android.view.View;

import com.ralretra.registration.intro.IntroActivity;

// **************************************************************************************************
final class InviteSkipListener implements View.OnClickListener {

    final InviteFragment fragment;

    InviteSkipListener(final InviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        ((IntroActivity) this.fragment.getActivity()).finishIntro();
    }

}
