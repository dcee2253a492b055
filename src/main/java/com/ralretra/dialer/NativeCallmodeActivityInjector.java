/*
 * Built only through the static create(), since the constructor is private. An activity is filled
 * after construction by calling injectMembers, which queries each provider again on every call.
 * Whether an activity receives shared or new instances therefore depends on how each provider is
 * scoped.
 */
package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the activity's sipClient, phoneCaller and contactRepository fields from the three
 * providers fixed at creation.
 */
public final class NativeCallmodeActivityInjector implements MembersInjector<NativeCallmodeActivity> {
    private final Provider<SipManager2> sipProvider;
    private final Provider<PhoneCaller> settingsProvider;
    private final Provider<ContactsRepository> contactsProvider;

    @Override
    public final void injectMembers(NativeCallmodeActivity nativeCallmodeActivity) {
        // A null activity throws before any provider is queried.
        if (nativeCallmodeActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        nativeCallmodeActivity.sipClient = this.sipProvider.get();
        // settingsProvider is the one that supplies phoneCaller.
        nativeCallmodeActivity.phoneCaller = this.settingsProvider.get();
        nativeCallmodeActivity.contactRepository = this.contactsProvider.get();
    }

    private NativeCallmodeActivityInjector(Provider<SipManager2> sipProvider, Provider<PhoneCaller> settingsProvider, Provider<ContactsRepository> contactsProvider) {
        // These asserts run only with assertions enabled. Without them, a null provider is
        // accepted here and fails later in injectMembers().
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    /**
     * The only way to obtain an instance; it passes the three providers straight to the private
     * constructor.
     */
    public static MembersInjector<NativeCallmodeActivity> create(Provider<SipManager2> sipProvider, Provider<PhoneCaller> settingsProvider, Provider<ContactsRepository> contactsProvider) {
        return new NativeCallmodeActivityInjector(sipProvider, settingsProvider, contactsProvider);
    }

}
