package com.ralretra.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the animated view GONE once its (hiding) animation ends.
 */
public class HideAnimationListener implements Animation.AnimationListener {

    private final View view;

    public HideAnimationListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
