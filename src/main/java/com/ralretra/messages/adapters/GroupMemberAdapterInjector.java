/*
 * Fills a GroupMemberAdapter's sipService and avatarLoader fields from two providers through
 * Dagger's MembersInjector contract. create builds the injector, and injectMembers rejects a null
 * instance and then asks each provider for a value on every call.
 */
package com.ralretra.messages.adapters;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * A {@link MembersInjector} implementation for {@link GroupMemberAdapter}.
 */
public final class GroupMemberAdapterInjector implements MembersInjector<GroupMemberAdapter> {

    private final Provider<SipManager2> sipServiceProvider;

    private final Provider<ContactsRepository> avatarLoaderProvider;

    @Override
    public void injectMembers(GroupMemberAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.sipService = sipServiceProvider.get();
        instance.avatarLoader = avatarLoaderProvider.get();
    }

    private GroupMemberAdapterInjector(
            Provider<SipManager2> sipServiceProvider,
            Provider<ContactsRepository> avatarLoaderProvider) {
        // These asserts only run when the JVM has assertions enabled.
        assert sipServiceProvider != null;
        this.sipServiceProvider = sipServiceProvider;
        assert avatarLoaderProvider != null;
        this.avatarLoaderProvider = avatarLoaderProvider;
    }

    /**
     * Creates a new {@link MembersInjector} for {@link GroupMemberAdapter}.
     */
    public static MembersInjector<GroupMemberAdapter> create(
            Provider<SipManager2> sipServiceProvider,
            Provider<ContactsRepository> avatarLoaderProvider) {
        return new GroupMemberAdapterInjector(
                sipServiceProvider, avatarLoaderProvider);
    }
}
