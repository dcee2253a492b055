/*
 * Ends the intro from the rates page's skip button by calling IntroActivity.finishIntro. The
 * fragment must be attached to an IntroActivity, or the cast throws.
 */
package com.ralretra.registration.intro.pages;

import android.view.View;

import com.ralretra.registration.intro.IntroActivity;

// **************************************************************************************************
/**
 * <p>Code: RatesSkipListener.java</p>
 */
final class RatesSkipListener implements View.OnClickListener {

    final RatesFragment fragment;

    RatesSkipListener(final RatesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * finishIntro saves was_intro, opens Main and closes the intro activity.
     */
    @Override
    public void onClick(final View v) {
        ((IntroActivity) this.fragment.getActivity()).finishIntro();
    }

}
