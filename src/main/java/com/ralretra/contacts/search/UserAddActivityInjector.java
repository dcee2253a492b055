package com.ralretra.contacts.search;

import com.ralretra.BaseActionBarActivityMembersInjector;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

/**
 * Fills the injected fields of a UserAddActivity from the two given providers.
 */
public final class UserAddActivityInjector implements b.a_2 {
    private final d.a.a_2<SipManager2> sipProvider;
    private final d.a.a_2<ContactsRepository> contactsProvider;

    private UserAddActivityInjector(d.a.a_2<SipManager2> sipProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        // The asserts check only when assertions are enabled. Otherwise a null provider is stored
        // as is.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    @Override
    public final void a(Object arg) {
        UserAddActivity userAddActivity = (UserAddActivity) arg;
        // A null target is rejected before any member is set.
        if (userAddActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base-class members are filled first, then the activity's own fields.
        BaseActionBarActivityMembersInjector.injectSipService(userAddActivity, sipProvider);
        BaseActionBarActivityMembersInjector.injectContactsProvider(userAddActivity, contactsProvider);
        userAddActivity.sipCallManager = sipProvider.a();
        userAddActivity.contactRepository = contactsProvider.a();
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static b.a_2<UserAddActivity> create(d.a.a_2<SipManager2> sipProvider, d.a.a_2<ContactsRepository> contactsProvider) {
        return new UserAddActivityInjector(sipProvider, contactsProvider);
    }
}
