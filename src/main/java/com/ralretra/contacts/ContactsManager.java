/*
 * Contract for finding a contact by address or id, with optional cache use, plus deleting from the
 * phone book, evicting avatars and mapping insert-extra keys.
 */
package com.ralretra.contacts;

public interface ContactsManager {
	Contact findContactByAddress(String contactAddress, boolean useCache);
	Contact findContactById(long contactId, boolean useCache);
	boolean deleteFromPhoneBook(Contact contact);
	boolean evictAvatar(String login);
	String getInsertExtraKey(String key);

	public interface ContactsChangeListener {
		void onContactsChanged();
	}
}
