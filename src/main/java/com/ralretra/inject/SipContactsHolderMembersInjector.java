/*
 * Dagger MembersInjector for SipContactsHolder. It is built only through create, because the
 * constructor is private.
 */
package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects SipContactsHolder objects. It sets sip, then contacts, each from its
 * own provider.
 */
public final class SipContactsHolderMembersInjector implements MembersInjector<SipContactsHolder> {
    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;

    public static MembersInjector<SipContactsHolder> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        return new SipContactsHolderMembersInjector(sipProvider, contactsProvider);
    }

    @Override
    public final void injectMembers(SipContactsHolder holder) {
        // A null holder throws here, before either provider is called.
        if (holder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // If sipProvider.get throws, neither field is set and contactsProvider is never called.
        holder.sip = this.sipProvider.get();
        holder.contacts = this.contactsProvider.get();
    }

    private SipContactsHolderMembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        // Both asserts run only when assertions are enabled, so a null provider otherwise fails
        // only when injectMembers calls it.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
