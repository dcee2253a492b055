/*
 * Fills AvatarManager's contacts field from a ContactsRepository provider. create is the only way
 * to build one, since the constructor is private, and each injectMembers call asks the provider
 * again.
 */
package com.ralretra.contacts.avatar;

import dagger.MembersInjector;

import com.ralretra.contacts.ContactsRepository;

import javax.inject.Provider;

public final class AvatarManagerMembersInjector implements MembersInjector<AvatarManager> {
  private final Provider<ContactsRepository> contactsProvider;

  private AvatarManagerMembersInjector(Provider<ContactsRepository> contactsProvider) {  
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<AvatarManager> create(Provider<ContactsRepository> contactsProvider) {  
      return new AvatarManagerMembersInjector(contactsProvider);
  }

  @Override
  public void injectMembers(AvatarManager instance) {  
    // A null instance is rejected explicitly. The constructor's assert checks the provider only
    // when assertions are enabled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.contacts = contactsProvider.get();
  }

}
