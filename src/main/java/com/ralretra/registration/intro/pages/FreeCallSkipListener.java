/*
 * Ends the intro from the free-call page's skip button by calling IntroActivity.finishIntro. The
 * cast only works while the fragment is attached to an IntroActivity.
 */
package com.ralretra.registration.intro.pages;

import android.view.View;

import com.ralretra.registration.intro.IntroActivity;

/**
 * <p>This class can not be inherited.</p>
 */
final class FreeCallSkipListener implements View.OnClickListener {

    final FreeCallFragment fragment;

    FreeCallSkipListener(final FreeCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // getActivity gives the host, which must be an IntroActivity or the cast throws.
        final IntroActivity activity = (IntroActivity) this.fragment.getActivity();
        activity.finishIntro();
    }

}
