/*
 * Pairs a group member with an address-book contact. The constructor copies the member's fields,
 * injects a ContactsRepository, and then looks up the display name as a contact address.
 */
package com.ralretra.messages.groupchat;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;

public final class ContactMember extends GroupMember {

    ContactsRepository contactsManager;

    public long contactId;

    public String contactName;

    /**
     * Convenience constructor to create a ContactMember from a GroupMember (base class object)
     */
    public ContactMember(final GroupMember member) {
        super(member.login, member.name, member.date, member.status, member.admin);

        // Must run before the lookup below, since contactsManager is unset until injection.
        VippieApplication.getInstance().components.inject(this);

        final Contact contact = contactsManager.findContactByAddress(name, true);

        if (contact != null && contact.getId() != -1L) {
            contactId = contact.getId();
            contactName = contact.getName();
        } else {
            // With no contact found, or a contact id of -1, the id stays -1 and the display name
            // is used as-is.
            contactId = -1L;
            contactName = name;
        }
    }
}
