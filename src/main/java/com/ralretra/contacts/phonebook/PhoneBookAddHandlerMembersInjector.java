/*
 * Dagger members injector that fills PhoneBookAddHandler's contacts field from a provider of
 * ContactsRepository.
 */
package com.ralretra.contacts.phonebook;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PhoneBookAddHandlerMembersInjector implements MembersInjector<PhoneBookAddHandler> {
  private final Provider<ContactsRepository> contactsProvider;
  
  public static MembersInjector<PhoneBookAddHandler> create(final Provider<ContactsRepository> contactsProvider) {    
    return new PhoneBookAddHandlerMembersInjector(contactsProvider);
  }

  @Override
  public final void injectMembers(final PhoneBookAddHandler instance) {
    // A null target is rejected with NullPointerException before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so whether handlers share one repository depends on how
    // the provider is scoped.
    instance.contacts = this.contactsProvider.get();
  }
  private PhoneBookAddHandlerMembersInjector(final Provider<ContactsRepository> contactsProvider) {  
    // Checked only when JVM assertions are enabled.
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }
}
