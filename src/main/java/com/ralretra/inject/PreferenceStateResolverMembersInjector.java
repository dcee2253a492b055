/*
 * Dagger MembersInjector for PreferenceStateResolver. It is built only through the static create
 * factory, because the constructor is private.
 */
package com.ralretra.inject;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets sipService on a PreferenceStateResolver, calling sipProvider.get() once per injection.
 */
public final class PreferenceStateResolverMembersInjector implements MembersInjector<PreferenceStateResolver> {
    private final Provider<SipManager2> sipProvider;

    public static MembersInjector<PreferenceStateResolver> create(Provider<SipManager2> sipProvider) {
        return new PreferenceStateResolverMembersInjector(sipProvider);
    }

    @Override
    public final void injectMembers(PreferenceStateResolver preferenceStateResolver) {
        // A null target fails with NullPointerException before the provider is called, so the
        // provider is not touched.
        if (preferenceStateResolver == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        preferenceStateResolver.sipService = this.sipProvider.get();
    }

    private PreferenceStateResolverMembersInjector(Provider<SipManager2> sipProvider) {
        // This check runs only when assertions are enabled; without them a null provider is stored
        // and the first injectMembers call throws NullPointerException.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }
}
