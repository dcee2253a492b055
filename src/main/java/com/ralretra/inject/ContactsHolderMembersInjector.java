package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;

/**
 * Sets contacts on a ContactsHolder from contactsProvider. One injector can serve any number of
 * holders.
 */
public final class ContactsHolderMembersInjector implements b.a_2 {
    private final d.a.a_2<ContactsRepository> contactsProvider;

    public static b.a_2<ContactsHolder> create(d.a.a_2<ContactsRepository> contactsProvider) {
        return new ContactsHolderMembersInjector(contactsProvider);
    }

    @Override
    public final void a(Object obj) {
        // The cast runs before the null check. Null passes the cast, but an object of another type
        // throws ClassCastException here.
        ContactsHolder contactsHolder = (ContactsHolder) obj;
        if (contactsHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        contactsHolder.contacts = this.contactsProvider.a();
    }

    private ContactsHolderMembersInjector(d.a.a_2<ContactsRepository> contactsProvider) {
        // Checked only when assertions are enabled. Otherwise a null provider is stored and fails
        // on the first injection.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
