/*
 * Supplies a MessageThreadsAdapter with sipClient and contactManager from two providers. create is
 * the only way to build the injector, since the constructor is private; each injectMembers call
 * then assigns one value from each provider.
 */
package com.ralretra.messages.widget;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MessageThreadsAdapter_MembersInjector implements MembersInjector<MessageThreadsAdapter> {
    @Override
    public final void injectMembers(final MessageThreadsAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks both providers again, so whether adapters share instances depends on what
        // the providers return.
        instance.sipClient = sipProvider.get();
        instance.contactManager = contactsProvider.get();
    }

    private MessageThreadsAdapter_MembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        // The asserts act only with assertions enabled; otherwise a null provider surfaces later
        // as a failure in injectMembers.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<MessageThreadsAdapter> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        return new MessageThreadsAdapter_MembersInjector(sipProvider, contactsProvider);
    }

    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;
}
