/*
 * Callback through which a chosen contact list item is reported to its listener.
 */
package com.ralretra.contacts;

public interface ContactSelectionListener {

	void onEntrySelected(ContactListItem adapter);

}
