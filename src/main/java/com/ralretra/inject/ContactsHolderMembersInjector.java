/*
 * Dagger MembersInjector that sets a ContactsHolder's contacts field from a Provider, calling get
 * once for each injection. It is built only through create because the constructor is private. A
 * null target throws NullPointerException, and a null provider is caught only when assertions are
 * enabled.
 */
package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactsHolderMembersInjector implements MembersInjector<ContactsHolder> {
    private final Provider<ContactsRepository> contactsProvider;

    public static MembersInjector<ContactsHolder> create(Provider<ContactsRepository> contactsProvider) {
        return new ContactsHolderMembersInjector(contactsProvider);
    }

    @Override
    public final void injectMembers(ContactsHolder contactsHolder) {
        if (contactsHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        contactsHolder.contacts = this.contactsProvider.get();
    }

    private ContactsHolderMembersInjector(Provider<ContactsRepository> contactsProvider) {
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
