package com.ralretra.inject;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipService2;

/**
 * Despite its name, this injects CountryLookup objects. It sets sip, then contacts, each from its
 * own provider.
 */
public final class SipContactsHolderMembersInjector implements b.a_2 {
    private final d.a.a_2<SipService2> sipProvider;
    private final d.a.a_2<ContactsRepository> contactsProvider;

    public static b.a_2<CountryLookup> create(d.a.a_2<SipService2> sipProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        return new SipContactsHolderMembersInjector(sipProvider, contactsProvider);
    }

    @Override
    public final void a(Object obj) {
        // Null passes the cast and is rejected below. An object that is not a CountryLookup throws
        // ClassCastException here.
        CountryLookup countryLookup = (CountryLookup) obj;
        if (countryLookup == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        countryLookup.sip = this.sipProvider.a();
        countryLookup.contacts = this.contactsProvider.a();
    }

    private SipContactsHolderMembersInjector(d.a.a_2<SipService2> sipProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        // Both asserts run only with assertions enabled. Without them a null provider is accepted
        // and fails at injection time.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }
}
