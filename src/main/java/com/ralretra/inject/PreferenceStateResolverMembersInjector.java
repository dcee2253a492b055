package com.ralretra.inject;

import com.ralretra.sip.SipService2;

/**
 * Sets sipService on a PreferenceStateResolver, calling sipProvider.a() once per injection.
 */
public final class PreferenceStateResolverMembersInjector implements b.a_2 {
    private final d.a.a_2<SipService2> sipProvider;

    public static b.a_2<PreferenceStateResolver> create(d.a.a_2<SipService2> sipProvider) {
        return new PreferenceStateResolverMembersInjector(sipProvider);
    }

    @Override
    public final void a(Object obj) {
        // Null passes the cast and is rejected below. A wrong type throws ClassCastException
        // instead.
        PreferenceStateResolver preferenceStateResolver = (PreferenceStateResolver) obj;
        if (preferenceStateResolver == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        preferenceStateResolver.sipService = this.sipProvider.a();
    }

    private PreferenceStateResolverMembersInjector(d.a.a_2<SipService2> sipProvider) {
        // Only enforced with assertions enabled. Otherwise a null provider fails on the first
        // injection.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }
}
