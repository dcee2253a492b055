/*
 * Dagger members injector for SipPresenceManager. It sets sipManager and contacts from two
 * providers, in that order, and create takes the SipManager2 provider first.
 */
package com.ralretra.sip;

import com.ralretra.contacts.ContactsRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SipPresenceManagerInjector
  implements MembersInjector<SipPresenceManager>
{
  private final Provider<ContactsRepository> contactsProvider;
  private final Provider<SipManager2> sipManagerProvider;
  
  private SipPresenceManagerInjector(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider1)
  {
    assert (paramProvider != null);
    this.sipManagerProvider = paramProvider;
    assert (paramProvider1 != null);
    this.contactsProvider = paramProvider1;
  }
  
  public static MembersInjector<SipPresenceManager> create(Provider<SipManager2> paramProvider, Provider<ContactsRepository> paramProvider1)
  {
    return new SipPresenceManagerInjector(paramProvider, paramProvider1);
  }
  
  @Override
  public final void injectMembers(SipPresenceManager paramSipPresenceManager)
  {
    if (paramSipPresenceManager == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers are asked on each injection; fields other than these two are left untouched.
    paramSipPresenceManager.sipManager = this.sipManagerProvider.get();
    paramSipPresenceManager.contacts = this.contactsProvider.get();
  }
}
