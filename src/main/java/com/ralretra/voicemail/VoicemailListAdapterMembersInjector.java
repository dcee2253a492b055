/*
 * Dagger members injector that fills the adapter's sipService and contactDirectory fields from two
 * providers; instances are built only through the static create factory.
 */
package com.ralretra.voicemail;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VoicemailListAdapterMembersInjector implements MembersInjector<VoicemailListAdapter> {
    private final Provider<SipManager2> sipServiceProvider;
    private final Provider<ContactsRepository> contactDirectoryProvider;

    @Override
    public final void injectMembers(VoicemailListAdapter instance) {
        // A null adapter fails fast with a NullPointerException; otherwise each injection asks
        // both providers for an instance, so how often a new one is made depends on the providers.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ((VoicemailListAdapter) instance).sipService = this.sipServiceProvider.get();
        ((VoicemailListAdapter) instance).contactDirectory = (this.contactDirectoryProvider.get());
    }

    public static MembersInjector<VoicemailListAdapter> create(Provider<SipManager2> sipServiceProvider,
            Provider<ContactsRepository> contactDirectoryProvider) {
        return new VoicemailListAdapterMembersInjector(sipServiceProvider, contactDirectoryProvider);
    }

    private VoicemailListAdapterMembersInjector(Provider<SipManager2> sipServiceProvider,
            Provider<ContactsRepository> contactDirectoryProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider fails
        // later, at get during injection.
        assert (sipServiceProvider != null);
        this.sipServiceProvider = sipServiceProvider;
        assert (contactDirectoryProvider != null);
        this.contactDirectoryProvider = contactDirectoryProvider;
    }
}
