/*
 * Dagger members injector that fills ContactMember.contactsManager from a Provider. The
 * constructor is private, so create is the only way to obtain one.
 */
package com.ralretra.messages.groupchat;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactMemberInjector
  implements MembersInjector<ContactMember>
{
  private final Provider<ContactsRepository> contactsManagerProvider;

  @Override
  public final void injectMembers(ContactMember localContactMember)
  {
    // Null targets fail with NullPointerException before the provider is touched.
    if (localContactMember == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    // A new value is fetched from contactsManagerProvider on every call to injectMembers.
    localContactMember.contactsManager = this.contactsManagerProvider.get();
  }

  private ContactMemberInjector(Provider<ContactsRepository> paramProvider)
  {
    // This check only runs when assertions are enabled. Otherwise a null provider is stored and
    // fails later, in injectMembers.
    assert (paramProvider != null);
    this.contactsManagerProvider = paramProvider;
  }

  public static MembersInjector<ContactMember> create(Provider<ContactsRepository> paramProvider)
  {
    return new ContactMemberInjector(paramProvider);
  }
}
