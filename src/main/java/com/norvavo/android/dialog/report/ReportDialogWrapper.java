package com.norvavo.android.dialog.report;

import android.content.Context;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ScreenShotCallback;

/**
 * Entry point of shake and notification: takes a screenshot of the app's screen, then shows the
 * report dialog with it.
 */
public class ReportDialogWrapper implements ScreenShotCallback {

	Context context;

	public ReportDialogWrapper() {
		DaggerInjector.get().inject(this);
	}

	public void show() {
		// Without a screen to capture the dialog still opens, with no screenshot.
		if (!DaggerInjector.get().getScreenshotHelper().takeScreenshotImpl(this)) {
			screenShotTaken(null);
		}
	}

	@Override
	public void screenShotTaken(String screenShotPath) {
		new ReportDialog(context, screenShotPath).show();
	}
}
