package com.ralretra.dialer;

import com.ralretra.PhoneCaller;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link DialerFragment}: sets callService and
 * phoneCaller.
 */
public final class DialerFragmentInjector implements MembersInjector<DialerFragment> {
    private final Provider<SipManager2> sipProvider;
    private final Provider<PhoneCaller> phoneCallerProvider;

    @Override
    public final void injectMembers(DialerFragment dialerFragment) {
        if (dialerFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        dialerFragment.callService = this.sipProvider.get();
        dialerFragment.phoneCaller = this.phoneCallerProvider.get();
    }

    private DialerFragmentInjector(Provider<SipManager2> sipProvider, Provider<PhoneCaller> phoneCallerProvider) {
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert phoneCallerProvider != null;
        this.phoneCallerProvider = phoneCallerProvider;
    }

    public static MembersInjector<DialerFragment> create(Provider<SipManager2> sipProvider, Provider<PhoneCaller> phoneCallerProvider) {
        return new DialerFragmentInjector(sipProvider, phoneCallerProvider);
    }

}
