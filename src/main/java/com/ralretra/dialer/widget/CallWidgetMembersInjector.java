/*
 * Fills CallWidget's package-visible sipManager and contactsManager fields from two providers,
 * taking a value from each on every injectMembers call. The constructor is private, so instances
 * come only from create.
 */
package com.ralretra.dialer.widget;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallWidgetMembersInjector implements MembersInjector {
    private final Provider<SipManager2> sipProvider;
    private final Provider<ContactsRepository> contactsProvider;

    @Override
    public final void injectMembers(final Object o) {
        // The cast comes before the null check, but a null reference passes the cast, so null
        // still reaches the explicit NullPointerException.
        CallWidget callWidget = (CallWidget) o;
        if (callWidget == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        callWidget.sipManager = this.sipProvider.get();
        callWidget.contactsManager = this.contactsProvider.get();
    }

    private CallWidgetMembersInjector(final Provider<SipManager2> sipProvider, final Provider<ContactsRepository> contactsProvider) {
        // These asserts run only when the JVM has assertions enabled.
        assert sipProvider != null;
        this.sipProvider = sipProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<CallWidget> create(final Provider<SipManager2> sipProvider, final Provider<ContactsRepository> contactsProvider) {
        return new CallWidgetMembersInjector(sipProvider, contactsProvider);
    }
}
