/*
 * Chooses the handler for a contact: the IM-writing ContactInsertHandler when it has an IM entry,
 * otherwise the intent-based PhoneBookAddHandler.
 */
package com.ralretra.contacts.phonebook;

import com.ralretra.contacts.PhoneContact;

public final class PhoneBookHandlerFactory {
	public static PhoneBookHandler create(final PhoneContact contact) {
		return contact.hasImEntry() ? new ContactInsertHandler(contact) : new PhoneBookAddHandler(contact);
	}
}
