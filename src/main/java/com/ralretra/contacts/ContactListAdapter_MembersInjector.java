/*
 * Sets ContactListAdapter's two injected fields, the SIP manager and the contacts repository, from
 * the providers passed to create. Both providers are checked for null only by assertions, which
 * run only when the JVM enables them. Each injectMembers call takes fresh values from the
 * providers and throws NullPointerException for a null adapter.
 */
package com.ralretra.contacts;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactListAdapter_MembersInjector implements MembersInjector<ContactListAdapter> {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> contactSourceProvider;

  private ContactListAdapter_MembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactSourceProvider) {  
    assert sipProvider != null;
    this.sipProvider = sipProvider;
    assert contactSourceProvider != null;
    this.contactSourceProvider = contactSourceProvider;
  }

  public static MembersInjector<ContactListAdapter> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactSourceProvider) {  
      return new ContactListAdapter_MembersInjector(sipProvider, contactSourceProvider);
  }

  @Override
  public void injectMembers(ContactListAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipService = sipProvider.get();
    instance.contactSource = contactSourceProvider.get();
  }

}
