/*
 * Shakes a view over and over. shakeView loads the shake animation, sets itself as its listener
 * and posts itself to the handler. run starts the animation, and each time it ends, onAnimationEnd
 * posts run again after INTERVAL, so the shake repeats with a pause.
 */
package com.norvavo.android.ui.animation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;

public class ShakeAnimation implements Animation.AnimationListener, Runnable {
    /**
     * Pause in milliseconds between the end of one shake and the start of the next, as passed to
     * postDelayed.
     */
    public static final int INTERVAL = 5000;
    View view;
    Animation shakeAnimation;
    Context context = DaggerInjector.get().getContext();
    Handler handler = DaggerInjector.get().getHandler();

    public void shakeView(View view) {
        shakeAnimation = getAnimation();
        this.view = view;
        this.view.clearAnimation();
        shakeAnimation.setAnimationListener(this);
        handler.post(this);
    }

    Animation getAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.applause_shake);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        handler.postDelayed(this, INTERVAL);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void run() {
        view.startAnimation(shakeAnimation);
    }
}
