/*
 * Dialog2 preset with cancel and save button labels; ContactInsertHandler uses it to prompt for a
 * new contact's name.
 */
package com.ralretra.contacts.phonebook;

import android.app.Activity;

import com.ralretra.connect.R;
import com.ralretra.ui.dialog.Dialog2;

public final class AddContactDialog extends Dialog2 {
	public AddContactDialog(final Activity activity) {
		super(activity);
		setNegativeButtonText(activity.getString(R.string.button_cancel));
		setPositiveButtonText(activity.getString(R.string.button_save));
	}
}
