package com.ralretra.component;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppComponentsInjector implements MembersInjector<AppComponents> {
    private final Provider<SipManager2> sipServiceProvider;

    private AppComponentsInjector(Provider<SipManager2> sipServiceProvider) {
        assert sipServiceProvider != null;
        this.sipServiceProvider = sipServiceProvider;
    }

    @Override
    public void injectMembers(AppComponents instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.sipService = sipServiceProvider.get();
    }

    public static MembersInjector<AppComponents> create(Provider<SipManager2> sipServiceProvider) {
        return new AppComponentsInjector(sipServiceProvider);
    }
}
