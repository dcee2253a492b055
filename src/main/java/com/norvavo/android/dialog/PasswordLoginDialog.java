package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvavo.android.R;

/**
 * Login form with email and password. The button is enabled while both fields have text.
 */
@SuppressLint("ViewConstructor")
public class PasswordLoginDialog extends LoginDialog {

	EditText emailEditText;

	EditText passwordEditText;

	Button loginButton;

	public PasswordLoginDialog(Context context) {
		super(context, R.layout.applause_login_password);
	}

	@Override
	public void show() {
		super.show();
		emailEditText = (EditText) findViewById(R.id.applause_login_email);
		passwordEditText = (EditText) findViewById(R.id.applause_login_password);
		loginButton = (Button) findViewById(R.id.applause_login_button);

		LoginDialogTextWatcher watcher = new LoginDialogTextWatcher(emailEditText, passwordEditText, loginButton);
		emailEditText.addTextChangedListener(watcher);
		passwordEditText.addTextChangedListener(watcher);
		loginButton.setEnabled(false);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(emailEditText.getText(), passwordEditText.getText());
			}
		});
	}
}
