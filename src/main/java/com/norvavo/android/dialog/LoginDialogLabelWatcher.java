package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.norvavo.android.ui.MagicLabel;

/**
 * Shows a field's floating label as soon as the field gets text.
 */
public class LoginDialogLabelWatcher implements TextWatcher {

	MagicLabel label;

	public LoginDialogLabelWatcher(MagicLabel label) {
		this.label = label;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// LEAVE EMPTY
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			label.show();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// LEAVE EMPTY
	}
}
