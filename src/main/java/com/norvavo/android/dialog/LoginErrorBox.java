package com.norvavo.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;

/**
 * Error banner for the login dialog. It slides in on showError, slides out when closed, and is
 * hidden once the slide-out ends.
 */
public class LoginErrorBox extends LinearLayout
        implements View.OnClickListener, Animation.AnimationListener {

    TextView errorText;

    View closeButton;

    /**
     * Constructs a LinearLayout with the attributes.
     *
     * @param context  the Context that this LinearLayout is running in
     * @param attrs  the attributes for the LinearLayout
     */
    public LoginErrorBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a LinearLayout to run in the given Context.
     *
     * @param context  the Context that the dialog is running in
     */
    public LoginErrorBox(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up after inflation. The inflated XML must contain both ids, or
        // closeButton is null and this line throws.
        errorText = (TextView) findViewById(R.id.applause_login_error_text);
        closeButton = findViewById(R.id.applause_login_error_close);
        closeButton.setOnClickListener(this);
    }

    public void showError(int error) {
        showErrorWithoutAnimation(error);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_error_box_slide_in);
        startAnimation(anim);
    }

    /**
     * Used when restoring state, so a saved error reappears without replaying the slide-in.
     */
    public void showErrorWithoutAnimation(int error) {
        errorText.setText(error);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The box stays visible while the slide-out plays. It is hidden only in onAnimationEnd.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_error_box_slide_out);
        anim.setAnimationListener(this);
        startAnimation(anim);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Empty method
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After animation completes, hide view
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Empty method
    }
}
