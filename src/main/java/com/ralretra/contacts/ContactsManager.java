package com.ralretra.contacts;

/**
 * Looks up, checks and normalises contacts by address, id or number.
 */
public interface ContactsManager {
	Contact findContactByAddress(String contactAddress, boolean includeAgressive);
	Contact findContactById(long contactId, boolean includeAgressive);
	boolean canAddContact(Contact contact);
	boolean hasContact(String uri);
	String normalizeNumber(String phoneNumber);

	public interface ContactsChangeListener {
		void onContactsChanged();
	}
}
