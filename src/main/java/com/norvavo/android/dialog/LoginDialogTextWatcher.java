package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Listens to changes in the text fields in each type of dialog and controls the state of the dialogs.
 */
public class LoginDialogTextWatcher implements TextWatcher {

	EditText emailEditText;
	
	EditText passwordEditText;
	
	Button loginBtn;
	
	/**
	 * Construct the watcher using the login button and email and password fields.
	 */
	
	public LoginDialogTextWatcher(EditText emailEditText, EditText passwordEditText, Button loginBtn) {
		this.emailEditText = emailEditText;
		this.passwordEditText = passwordEditText;
		this.loginBtn = loginBtn;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// LEAVE EMPTY
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// true when the email field has text.
		boolean hasEmail = !TextUtils.isEmpty(emailEditText.getText());
		boolean hasPassword = !TextUtils.isEmpty(passwordEditText.getText());
		// The button is enabled only while both fields have text. Clearing either one disables it.
		loginBtn.setEnabled(hasEmail && hasPassword);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// LEAVE EMPTY
	}

}
