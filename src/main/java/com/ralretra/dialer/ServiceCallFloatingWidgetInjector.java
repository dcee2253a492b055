/*
 * Dagger members injector for ServiceCallFloatingWidget, built only through create(). Each
 * injectMembers call takes a value from the contacts provider and stores it in the widget's
 * contactCache field.
 */
package com.ralretra.dialer;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ServiceCallFloatingWidgetInjector implements MembersInjector<ServiceCallFloatingWidget> {
    private final Provider<ContactsRepository> contactsProvider;

    @Override
    public final void injectMembers(ServiceCallFloatingWidget serviceCallFloatingWidget) {
        // A null widget throws before the provider is queried.
        if (serviceCallFloatingWidget == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        serviceCallFloatingWidget.contactCache = this.contactsProvider.get();
    }

    private ServiceCallFloatingWidgetInjector(Provider<ContactsRepository> contactsProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, in
        // injectMembers.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<ServiceCallFloatingWidget> create(Provider<ContactsRepository> contactsProvider) {
        return new ServiceCallFloatingWidgetInjector(contactsProvider);
    }

}
