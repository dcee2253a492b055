package com.ralretra.contacts.search;

import com.ralretra.sip.SipManager2;

/**
 * Sets UserSearch.sipManager from the given provider. Instances come only from create.
 */
public final class UserSearchInjector implements b.a_2 {
    private final d.a.a_2<SipManager2> sipProvider;

    private UserSearchInjector(d.a.a_2<SipManager2> sipProvider) {
        // The assert checks only when assertions are enabled.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }

    @Override
    public final void a(Object arg) {
        UserSearch userSearch = (UserSearch) arg;
        // A null target is rejected before the field is set.
        if (userSearch == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        userSearch.sipManager = sipProvider.a();
    }

    public static b.a_2<UserSearch> create(d.a.a_2<SipManager2> sipProvider) {
        return new UserSearchInjector(sipProvider);
    }
}
