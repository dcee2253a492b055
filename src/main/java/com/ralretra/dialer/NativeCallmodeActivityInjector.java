package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

/**
 * Fills the activity's sipClient, callHandler and contactRepository fields from the three
 * providers fixed at creation.
 */
public final class NativeCallmodeActivityInjector implements b.a_2 {
    private final d.a.a_2<SipManager2> sipProvider;
    private final d.a.a_2<PhoneCaller> settingsProvider;
    private final d.a.a_2<ContactsRepository> contactsProvider;

    @Override
    public final void a(Object instance) {
        NativeCallmodeActivity nativeCallmodeActivity = (NativeCallmodeActivity) instance;
        // A null instance throws before any field is set, and an instance of another type fails at
        // the cast.
        if (nativeCallmodeActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        nativeCallmodeActivity.sipClient = this.sipProvider.a();
        nativeCallmodeActivity.callHandler = this.settingsProvider.a();
        nativeCallmodeActivity.contactRepository = this.contactsProvider.a();
    }

    private NativeCallmodeActivityInjector(d.a.a_2<SipManager2> sipProvider, d.a.a_2<PhoneCaller> settingsProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        // These asserts run only with assertions enabled. Without them, a null provider is
        // accepted here and fails later in a().
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    /**
     * The only way to construct this class, since the constructor is private.
     */
    public static b.a_2<NativeCallmodeActivity> create(d.a.a_2<SipManager2> sipProvider, d.a.a_2<PhoneCaller> settingsProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        return new NativeCallmodeActivityInjector(sipProvider, settingsProvider, contactsProvider);
    }

}
