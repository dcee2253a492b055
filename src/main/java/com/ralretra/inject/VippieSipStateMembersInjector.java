/*
 * Dagger MembersInjector that sets VippieSipState.sipService from a Provider, calling get once for
 * each injection. It is built only through create, rejects a null target with
 * NullPointerException, and checks the provider for null only when assertions are enabled.
 */
package com.ralretra.inject;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VippieSipStateMembersInjector implements MembersInjector<VippieSipState> {
    private final Provider<SipManager2> sipProvider;

    public static MembersInjector<VippieSipState> create(Provider<SipManager2> sipProvider) {
        return new VippieSipStateMembersInjector(sipProvider);
    }

    @Override
    public final void injectMembers(VippieSipState vippieSipState) {
        if (vippieSipState == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        vippieSipState.sipService = this.sipProvider.get();
    }

    private VippieSipStateMembersInjector(Provider<SipManager2> sipProvider) {
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }
}
