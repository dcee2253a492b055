package com.norvavo.android.dialog.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.dialog.ApplauseDialog;
import com.norvavo.android.inject.DaggerInjector;

/**
 * The report chooser: report a problem, send feedback, or open the settings pane.
 */
@SuppressLint("ViewConstructor")
public class ReportDialog extends ApplauseDialog {

	static final String SETTINGS_VISIBLE_KEY = "settings_visible";

	ReportView reportView;

	SettingsView settingsView;

	public ReportDialog(Context context, String screenshotPath) {
		super(context, R.layout.applause_dialog_report);
		DaggerInjector.get().inject(this);
		reportView = (ReportView) findViewById(R.id.applause_report_view);
		settingsView = (SettingsView) findViewById(R.id.applause_settings_view);
		reportView.setDialog(this, screenshotPath);
		settingsView.setDialog(this);
		showSettings(false);
	}

	void showSettings(boolean show) {
		reportView.setVisibility(show ? View.GONE : View.VISIBLE);
		settingsView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public Bundle saveState() {
		Bundle bundle = super.saveState();
		bundle.putBoolean(SETTINGS_VISIBLE_KEY, settingsView.getVisibility() == View.VISIBLE);
		return bundle;
	}

	@Override
	public void restoreState(Bundle bundle) {
		super.restoreState(bundle);
		showSettings(bundle.getBoolean(SETTINGS_VISIBLE_KEY, false));
	}
}
