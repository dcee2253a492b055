package com.ralretra.inject;

import com.ralretra.sip.SipService2;

/**
 * Sets sipService on a VippieSipState. VippieSipState's constructor requests this before calling
 * setStatus.
 */
public final class VippieSipStateMembersInjector implements b.a_2 {
    private final d.a.a_2<SipService2> sipProvider;

    public static b.a_2<VippieSipState> create(d.a.a_2<SipService2> sipProvider) {
        return new VippieSipStateMembersInjector(sipProvider);
    }

    @Override
    public final void a(Object obj) {
        // Null passes the cast and is rejected below. A wrong type throws ClassCastException.
        VippieSipState vippieSipState = (VippieSipState) obj;
        if (vippieSipState == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        vippieSipState.sipService = this.sipProvider.a();
    }

    private VippieSipStateMembersInjector(d.a.a_2<SipService2> sipProvider) {
        // Only enforced with assertions enabled. A null provider otherwise fails when injecting.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }
}
