package com.norvavo.android.dialog.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.report.ReportInterface;

/**
 * Main pane of the report dialog. Reporting needs the bootstrap's permission to report; the
 * settings exist only in QA mode.
 */
public class ReportView extends RelativeLayout implements View.OnClickListener {

	ReportInterface reportInterface;

	ApiResponseCache apiResponseCache;

	Configuration configuration;

	ReportDialog dialog;

	String screenshotPath;

	public ReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			DaggerInjector.get().inject(this);
		}
	}

	void setDialog(ReportDialog dialog, String screenshotPath) {
		this.dialog = dialog;
		this.screenshotPath = screenshotPath;
		boolean canReport = apiResponseCache.getBootstrap().permission.canReport();
		View problemButton = findViewById(R.id.applause_report_problem_btn);
		View feedbackButton = findViewById(R.id.applause_report_feedback_btn);
		View settingsButton = findViewById(R.id.applause_report_settings_btn);
		problemButton.setEnabled(canReport);
		feedbackButton.setEnabled(canReport);
		settingsButton.setVisibility(configuration.mode == Applause.Mode.QA ? View.VISIBLE : View.GONE);
		problemButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		findViewById(R.id.applause_generic_dialog_negative_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.applause_report_settings_btn) {
			dialog.showSettings(true);
			return;
		}
		dialog.dismiss();
		if (v.getId() == R.id.applause_report_problem_btn) {
			reportInterface.reportProblem(screenshotPath);
		} else if (v.getId() == R.id.applause_report_feedback_btn) {
			reportInterface.sendFeedback(screenshotPath);
		}
	}
}
