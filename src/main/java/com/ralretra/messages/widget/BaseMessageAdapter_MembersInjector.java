/*
 * Fills the two package-visible dependency fields of a BaseMessageAdapter, sipClient and
 * contactManager, from two providers. The static create method is the only way to build the
 * injector; each injectMembers call then asks both providers for a value and assigns it to the
 * given adapter.
 */
package com.ralretra.messages.widget;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BaseMessageAdapter_MembersInjector implements
    MembersInjector<BaseMessageAdapter> {

    @Override
    public final void injectMembers( final BaseMessageAdapter adapter ) {
        // A null adapter is rejected before either provider is queried.
        if ( adapter == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        adapter.sipClient = this.sipProvider.get();
        adapter.contactManager = this.contactsProvider.get();
    }

    private BaseMessageAdapter_MembersInjector(final Provider< SipManager2 > sipProvider,
        final Provider< ContactsRepository > contactsProvider ) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later, inside injectMembers.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector< BaseMessageAdapter > create( final Provider<SipManager2> sipProvider,
        final Provider<ContactsRepository> contactsProvider ) {
        return new BaseMessageAdapter_MembersInjector( sipProvider,
            contactsProvider );
    }

    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;
}
