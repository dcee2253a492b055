/*
 * Dagger injector that fills SettingsActivity's sipService field from a SipManager2 provider,
 * built through create.
 */
package com.ralretra.settings;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {
    private final Provider<SipManager2> sipServiceProvider;

    private SettingsActivityMembersInjector(Provider<SipManager2> sipServiceProvider) {
        assert sipServiceProvider != null;
        this.sipServiceProvider = sipServiceProvider;
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection, so whether activities share one SipManager2 depends
        // on the provider's scope.
        instance.sipService = sipServiceProvider.get();
    }

    public static MembersInjector<SettingsActivity> create(
            Provider<SipManager2> sipServiceProvider) {
        return new SettingsActivityMembersInjector(sipServiceProvider);
    }
}
