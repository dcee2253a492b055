/*
 * Sets UserSearch.sipManager from a SipManager2 provider and rejects a null target with
 * NullPointerException; instances are built only through create.
 */
package com.ralretra.contacts.search;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UserSearchInjector implements MembersInjector<UserSearch> {
    private final Provider<SipManager2> sipProvider;

    private UserSearchInjector(Provider<SipManager2> sipProvider) {
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }

    @Override
    public final void injectMembers(UserSearch userSearch) {
        if (userSearch == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The field is package-private, so this injector in the same package sets it directly.
        userSearch.sipManager = sipProvider.get();
    }

    public static MembersInjector<UserSearch> create(Provider<SipManager2> sipProvider) {
        return new UserSearchInjector(sipProvider);
    }
}
