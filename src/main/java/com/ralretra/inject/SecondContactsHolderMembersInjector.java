/*
 * Dagger MembersInjector for SecondContactsHolder. It is built only through the static create
 * factory, because the constructor is private.
 */
package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets contacts on a SecondContactsHolder from contactsProvider, calling get() once per injected
 * holder.
 */
public final class SecondContactsHolderMembersInjector implements MembersInjector<SecondContactsHolder> {
    private final Provider<ContactsRepository> contactsProvider;

    public static MembersInjector<SecondContactsHolder> create(Provider<ContactsRepository> contactsProvider) {
        return new SecondContactsHolderMembersInjector(contactsProvider);
    }

    @Override
    public final void injectMembers(SecondContactsHolder secondContactsHolder) {
        // Rejects a null target before calling the provider, so a failed call never reaches
        // contactsProvider.get.
        if (secondContactsHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        secondContactsHolder.contacts = this.contactsProvider.get();
    }

    private SecondContactsHolderMembersInjector(Provider<ContactsRepository> contactsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider is stored and the
        // first injectMembers call throws NullPointerException.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
