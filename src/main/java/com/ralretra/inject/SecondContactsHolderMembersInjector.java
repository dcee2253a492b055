package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;

/**
 * Sets contacts on a SecondContactsHolder from contactsProvider, calling a() once per injected
 * holder.
 */
public final class SecondContactsHolderMembersInjector implements b.a_2 {
    private final d.a.a_2<ContactsRepository> contactsProvider;

    public static b.a_2<SecondContactsHolder> create(d.a.a_2<ContactsRepository> contactsProvider) {
        return new SecondContactsHolderMembersInjector(contactsProvider);
    }

    @Override
    public final void a(Object obj) {
        // Null passes this cast and is rejected below. Any other wrong type throws
        // ClassCastException first.
        SecondContactsHolder secondContactsHolder = (SecondContactsHolder) obj;
        if (secondContactsHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        secondContactsHolder.contacts = this.contactsProvider.a();
    }

    private SecondContactsHolderMembersInjector(d.a.a_2<ContactsRepository> contactsProvider) {
        // Only enforced with assertions enabled. A null provider otherwise surfaces as a
        // NullPointerException on injection.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
