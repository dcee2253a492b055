package com.ralretra.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the animated view VISIBLE as its (showing) animation starts.
 */
public class ShowAnimationListener implements Animation.AnimationListener {

    private final View view;

    public ShowAnimationListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
