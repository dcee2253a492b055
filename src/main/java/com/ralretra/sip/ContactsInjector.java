/*
 * Dagger members injector that sets the contactsSource field of a SipContactsSyncManager from a
 * ContactsRepository provider. create wraps the provider, and each injectMembers call asks the
 * provider again, so whether targets share one repository depends on how that provider is scoped.
 */
package com.ralretra.sip;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactsInjector
  implements MembersInjector<SipContactsSyncManager>
{
  private final Provider<ContactsRepository> contactsProvider;
  
  private ContactsInjector(Provider<ContactsRepository> paramProvider)
  {
    assert (paramProvider != null);
    this.contactsProvider = paramProvider;
  }
  
  public static MembersInjector<SipContactsSyncManager> create(Provider<ContactsRepository> paramProvider)
  {
    return new ContactsInjector(paramProvider);
  }
  
  @Override
  public final void injectMembers(SipContactsSyncManager paramSipContactsSyncManager)
  {
    // A null target fails at once with a NullPointerException instead of being skipped.
    if (paramSipContactsSyncManager == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    paramSipContactsSyncManager.contactsSource = this.contactsProvider.get();
  }
}
