package com.ralretra.dialer;

import com.ralretra.contacts.ContactsRepository;

/**
 * Sets the widget's contactCache field from the provider passed to create.
 */
public final class ServiceCallFloatingWidgetInjector implements b.a_2 {
    private final d.a.a_2<ContactsRepository> contactsProvider;

    @Override
    public final void a(Object instance) {
        ServiceCallFloatingWidget serviceCallFloatingWidget = (ServiceCallFloatingWidget) instance;
        // A null instance throws before anything is assigned.
        if (serviceCallFloatingWidget == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        serviceCallFloatingWidget.contactCache = this.contactsProvider.a();
    }

    private ServiceCallFloatingWidgetInjector(d.a.a_2<ContactsRepository> contactsProvider) {
        // This check runs only with assertions enabled, so a null provider can otherwise get
        // through until injection.
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static b.a_2<ServiceCallFloatingWidget> create(d.a.a_2<ContactsRepository> contactsProvider) {
        return new ServiceCallFloatingWidgetInjector(contactsProvider);
    }

}
