/*
 * Members injector for ContactsFragment that sets sipEngine and contactsSource from their
 * providers. Each injectMembers call asks the providers again, and a null target throws
 * NullPointerException.
 */
package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralretra.sip.SipManager2;

public final class ContactsFragmentInjector
        implements MembersInjector {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> retrieverProvider;

  @Override
  public final void injectMembers(Object paramObject) {
    ContactsFragment localContactsFragment = (ContactsFragment)paramObject;
    if (localContactsFragment == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    localContactsFragment.sipEngine = ((SipManager2)this.sipProvider.get());
    localContactsFragment.contactsSource = ((ContactsRepository)this.retrieverProvider.get());
  }

  private ContactsFragmentInjector(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider2)
          {
    // These assertions run only when assertions are enabled; otherwise null providers are stored
    // unchecked.
    assert (paramProvider != null);
    this.sipProvider = paramProvider; assert (paramProvider2 != null);
    this.retrieverProvider = paramProvider2; }

  public static MembersInjector<ContactsFragment> create(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider2)
          {
    return new ContactsFragmentInjector(paramProvider, paramProvider2);
  }
}
