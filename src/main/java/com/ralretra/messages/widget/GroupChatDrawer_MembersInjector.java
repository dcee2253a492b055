/*
 * Supplies a GroupChatDrawer with its contacts repository. Each injectMembers call asks the
 * provider once and stores the result in the drawer's package-visible contactsManager field;
 * create is the only entry point because the constructor is private.
 */
package com.ralretra.messages.widget;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GroupChatDrawer_MembersInjector implements MembersInjector<GroupChatDrawer> {
    private final Provider<ContactsRepository> contactsProvider;

    @Override
    public final void injectMembers(final GroupChatDrawer instance) {
        // A null target fails with a NullPointerException before the provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.contactsManager = contactsProvider.get();
    }

    private GroupChatDrawer_MembersInjector(Provider<ContactsRepository> contactsProvider) {
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<GroupChatDrawer> create(Provider<ContactsRepository> contactsProvider) {
        return new GroupChatDrawer_MembersInjector(contactsProvider);
    }

}
