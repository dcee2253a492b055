/*
 * Shows an untitled form that asks for a sender email and a description, with the email prefilled
 * from settings. Send goes ahead only when both fields are non-blank: it closes the screen and
 * stores the email for next time. Otherwise it shows an error toast and the form stays open.
 */
package com.ralretra.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.sip.service.util.TextUtils2;

public class LogCollectorInputActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // keep the keyboard hidden; on low-density screens the window also pans
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // ADJUST_PAN keeps the focused field visible by shifting the window rather than resizing
        // it.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }

		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_input_dialog);

        final EditText emailField = (EditText) findViewById(R.id.email);
        // The last stored sender address is shown, so it can be sent again without retyping.
        String saved = VippieApplication.getSettings().getLogSenderEmail();
        Log.v("Saved sender: "+ saved);
        emailField.setText(saved);

		final EditText descriptionField = (EditText) findViewById(R.id.description);

		final Button sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String senderEmail = emailField.getText().toString();
				String description = descriptionField.getText().toString();
				if (!TextUtils2.isBlank(senderEmail) && !TextUtils2.isBlank(description)) {
					// finish() only schedules the close, so the lines below still run and save the
					// email.
					finish();
					VippieApplication.getSettings().setLogSenderEmail(senderEmail);
					new UtilityConstants();
				} else {
					Toast.makeText(LogCollectorInputActivity.this, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
				}
			}
		});

	}
}
