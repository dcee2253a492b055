/*
 * Copies a SipManager2 and a ContactsRepository from two providers into the matching fields of a
 * CallsLogFragment2. Because the constructor is private, create is the only way to build it, and
 * injectMembers rejects a null target.
 */
package com.ralretra.recents;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

public final class CallsLogFragment_MembersInjector2 implements MembersInjector<CallsLogFragment2> {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> contactsProvider;

  @Override
  public void injectMembers(CallsLogFragment2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the providers again, so whether fragments share instances depends on the
    // providers.
    instance.sipManager = sipProvider.get();
    instance.contactsManager = contactsProvider.get();
  }

  private CallsLogFragment_MembersInjector2(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {  
    assert sipProvider != null;
    this.sipProvider = sipProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<CallsLogFragment2> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {  
      return new CallsLogFragment_MembersInjector2(sipProvider, contactsProvider);
  }
}
