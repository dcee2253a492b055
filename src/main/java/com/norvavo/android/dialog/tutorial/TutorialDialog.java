package com.norvavo.android.dialog.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.ui.animation.ShakeAnimation;
import com.norvavo.android.ui.util.PreferencesStore;

/**
 * Explains how to report: shake the device or tap the notification. Shown once after login when
 * the server asks for it, and any time from the settings.
 */
@SuppressLint("ViewConstructor")
public class TutorialDialog extends ApplauseDialog implements View.OnClickListener {

	Configuration configuration;

	PreferencesStore preferencesStore;

	BootstrapConfiguration bootstrapConfiguration;

	ApiResponseCache apiResponseCache;

	/**
	 * Keeps shaking the picture every few seconds once started; one per dialog.
	 */
	ShakeAnimation shakeAnimation;

	public TutorialDialog(Context context) {
		super(context, R.layout.applause_dialog_tutorial);
		DaggerInjector.get().inject(this);
		findViewById(R.id.applause_generic_dialog_positive_btn).setOnClickListener(this);
	}

	/**
	 * Shows the tutorial when the bootstrap asks for it, reporting is allowed and the user has not
	 * seen it yet.
	 */
	public void showIfNeeded() {
		if (bootstrapConfiguration.getShowTutorial()
				&& apiResponseCache.getBootstrap().permission.canLog()
				&& !preferencesStore.getSeenTutorial()) {
			show();
		}
	}

	@Override
	public void show() {
		super.show();
		if (shakeAnimation == null) {
			shakeAnimation = new ShakeAnimation();
			shakeAnimation.shakeView(findViewById(R.id.applause_tutorial_shake_image));
		}
	}

	@Override
	public void onCancelled() {
		preferencesStore.putSeenTutorial(true);
	}

	@Override
	public void onClick(View v) {
		preferencesStore.putSeenTutorial(true);
		dismiss();
	}
}
