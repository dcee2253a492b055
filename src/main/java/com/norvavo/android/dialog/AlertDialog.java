package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.R;

/**
 * A simple SDK dialog with a title, a body text and one positive button.
 */
@SuppressLint("ViewConstructor")
public class AlertDialog extends ApplauseDialog {

	TextView titleText;

	TextView bodyText;

	Button positiveButton;

	public AlertDialog(Context context) {
		super(context, R.layout.applause_dialog_alert);
		titleText = (TextView) findViewById(R.id.applause_alert_title);
		bodyText = (TextView) findViewById(R.id.applause_alert_body);
		positiveButton = (Button) findViewById(R.id.applause_generic_dialog_positive_btn);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setBodyText(int resId) {
		bodyText.setText(resId);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		positiveButton.setText(resId);
		positiveButton.setOnClickListener(listener);
	}
}
