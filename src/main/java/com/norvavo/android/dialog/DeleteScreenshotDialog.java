package com.norvavo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.norvavo.android.R;

/**
 * Asks whether the attachment shown in the editor should be deleted. The negative button only
 * closes the dialog.
 */
public class DeleteScreenshotDialog extends Dialog implements View.OnClickListener {

	View positiveButton;

	public DeleteScreenshotDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applause_dialog_delete_screenshot);
		positiveButton = findViewById(R.id.applause_generic_dialog_positive_btn);
		findViewById(R.id.applause_generic_dialog_negative_btn).setOnClickListener(this);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
