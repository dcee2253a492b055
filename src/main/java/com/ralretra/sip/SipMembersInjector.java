/*
 * Dagger members injector that fills the session field of an AbstractSipCall with a SipManager2
 * from the given provider. create builds it, and each injectMembers call asks the provider again.
 */
package com.ralretra.sip;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SipMembersInjector implements MembersInjector {

    private final Provider<SipManager2> provider;

    @Override
    public final void injectMembers(Object object) {
        // The cast comes before the null check. A null object passes the cast and then reaches the
        // explicit NullPointerException.
        AbstractSipCall abstractSipCall = (AbstractSipCall) object;

        if (abstractSipCall == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            abstractSipCall.session = this.provider.get();
        }
    }

    private SipMembersInjector(Provider<SipManager2> sipManager2Provider) {
        // Checked only when assertions are enabled.
        assert sipManager2Provider != null;

        this.provider = sipManager2Provider;
    }

    public static MembersInjector<AbstractSipCall> create(Provider<SipManager2> sipManagerProvider) {
        return new SipMembersInjector(sipManagerProvider);
    }
}
