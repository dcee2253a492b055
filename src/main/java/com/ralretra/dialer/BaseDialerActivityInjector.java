package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link BaseDialerActivity}: sets dialer, sipClient
 * and contacts.
 */
public final class BaseDialerActivityInjector implements MembersInjector<BaseDialerActivity> {
    private final Provider<PhoneCaller> phoneCallerProvider;
    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;

    @Override
    public final void injectMembers(BaseDialerActivity baseDialerActivity) {
        if (baseDialerActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        baseDialerActivity.dialer = this.phoneCallerProvider.get();
        baseDialerActivity.sipClient = this.sipProvider.get();
        baseDialerActivity.contacts = this.contactsProvider.get();
    }

    private BaseDialerActivityInjector(Provider<PhoneCaller> phoneCallerProvider, Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        assert phoneCallerProvider != null;
        this.phoneCallerProvider = phoneCallerProvider;
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<BaseDialerActivity> create(Provider<PhoneCaller> phoneCallerProvider, Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        return new BaseDialerActivityInjector(phoneCallerProvider, sipProvider, contactsProvider);
    }

}
