/*
 * Input panel for picking several contacts. launchPicker starts the multi-pick screen for a
 * result, and onContactsPicked reads the returned entries, shows their names in the number field
 * and keeps the list in pickedContacts.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MultipleContactsPicker extends NumberInputPanel {

	/**
	 * Holds the entries from the last onContactsPicked call, and stays null until then.
	 */
	public List<ParacerableContactEntry> pickedContacts;

	public MultipleContactsPicker(final Activity activity) {
		super(activity);
	}

	@Override
	protected void launchPicker(final Bundle bundle) {
		final Intent intent = new Intent(activity, ContactsMultipleFragmentActivity.class);
		ContactsFragment.putFilter(intent, 1);
		ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_MULTIPLE_VIPPIE_NUMBER, intent);
		if (bundle != null) {
			MultipleContactsPickFragment.putBundleExtras(bundle, intent);
		}
		// The picked list comes back through the activity's onActivityResult under request code
		// 10001.
		activity.startActivityForResult(intent, 10001);
	}

	@Override
	public void onContactsPicked(final Intent data) {
		final ArrayList<ParacerableContactEntry> contactsExtra = data.getParcelableArrayListExtra("key_multiple_contacts_picked");
		Log.d("GroupChatContactInputPanel: Obtain contactsExtra:" + contactsExtra.toString());
		final StringBuilder builder = new StringBuilder();
		// Names are joined with ", " and no trailing separator; for example Ann, Bo and Cy give
		// "Ann, Bo, Cy".
		for (int i = 0, size = contactsExtra.size(); i < size; i ++) {
			final String contactEntry = contactsExtra.get(i).displayName;
			builder.append(contactEntry);
			if (i + 1 < size) {
				builder.append(", ");
			}
		}
		numberField.setText(builder);
		pickedContacts = contactsExtra;
	}
}
