package com.ralretra.dialer;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link BaseCallingActivity}: sets sipClient.
 */
public final class BaseCallingActivityInjector implements MembersInjector<BaseCallingActivity> {
    private final Provider<SipManager2> sipProvider;

    @Override
    public final void injectMembers(BaseCallingActivity baseCallingActivity) {
        if (baseCallingActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        baseCallingActivity.sipClient = this.sipProvider.get();
    }

    private BaseCallingActivityInjector(Provider<SipManager2> sipProvider) {
        assert sipProvider != null;
        this.sipProvider = sipProvider;
    }

    public static MembersInjector<BaseCallingActivity> create(Provider<SipManager2> sipProvider) {
        return new BaseCallingActivityInjector(sipProvider);
    }

}
