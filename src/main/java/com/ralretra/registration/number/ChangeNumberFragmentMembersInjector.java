/*
 * Dagger members injector for ChangeNumberFragment: create wraps a SipManager2 provider, and
 * injectMembers sets the fragment's sipStack from provider.get(). A null fragment is rejected with
 * NullPointerException.
 */
package com.ralretra.registration.number;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChangeNumberFragmentMembersInjector implements MembersInjector<ChangeNumberFragment> {

    private final Provider<SipManager2> provider;

    @Override
    public final void injectMembers(final ChangeNumberFragment instance) {
        if (instance == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        instance.sipStack = provider.get();
    }

    private ChangeNumberFragmentMembersInjector(final Provider<SipManager2> sipStackProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, in
        // injectMembers.
        assert sipStackProvider != null;
        provider = sipStackProvider;
    }

    public static MembersInjector<ChangeNumberFragment> create(final Provider<SipManager2> sipStackProvider) {
        return new ChangeNumberFragmentMembersInjector(sipStackProvider);
    }
}
