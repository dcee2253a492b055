/*
 * Recolours an EditText and calls onValid or onInvalid as its text changes, using the subclass's
 * isValid rule.
 */
package com.ralretra.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralretra.connect.R;

public abstract class ValidatingTextWatcher implements TextWatcher {
	
	public abstract EditText getEditText();
	public abstract boolean isValid(String text);
	private Context context;
	public String errorMessage = "Something is wrong :)";
	/**
	 * Last reported state; it starts false, so the first valid text triggers onValid.
	 */
	private boolean valid;

	public ValidatingTextWatcher(Context context) {
		this.context = context;
	}

	public void afterTextChanged(Editable s) {}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A null EditText counts as invalid, so the valid branch can use it without a null check.
		boolean isCurrentlyValid = isValid(s.toString()) && getEditText() != null;

		// recolour for text of at most one character or when the validity changes
		if (s.length() <= 1 || isCurrentlyValid != valid) {
			if (isCurrentlyValid) {
				getEditText().setTextColor(getValidColor());
				onValid();
				valid = true;
			}
			else {
				if (getEditText() != null) {
					getEditText().setTextColor(context.getResources().getColor(R.color.text_watcher_default_invalid));
				}
				onInvalid();
				valid = false;
			}
		}
	}
	
	public int getValidColor() {
		return context.getResources().getColor(R.color.text_watcher_default_valid);
	}

	public abstract void onValid();
	public abstract void onInvalid();
}
