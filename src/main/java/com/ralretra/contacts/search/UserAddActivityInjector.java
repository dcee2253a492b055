/*
 * Injects a UserAddActivity: the base activity fields are filled first through
 * BaseActionBarActivityMembersInjector, then the activity's own sipCallManager and
 * contactRepository are taken from the same two providers.
 */
package com.ralretra.contacts.search;

import com.ralretra.BaseActionBarActivityMembersInjector;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UserAddActivityInjector implements MembersInjector<UserAddActivity> {
    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;

    /**
     * Private, so instances come only from create. The asserts check the providers only when
     * assertions are enabled.
     */
    private UserAddActivityInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    @Override
    public final void injectMembers(UserAddActivity userAddActivity) {
        if (userAddActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        BaseActionBarActivityMembersInjector.injectSipService(userAddActivity, sipProvider);
        BaseActionBarActivityMembersInjector.injectContactsProvider(userAddActivity, contactsProvider);
        // Each get call asks the provider again, so whether these values match the base fields
        // depends on the provider's scope.
        userAddActivity.sipCallManager = sipProvider.get();
        userAddActivity.contactRepository = contactsProvider.get();
    }

    public static MembersInjector<UserAddActivity> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
        return new UserAddActivityInjector(sipProvider, contactsProvider);
    }
}
