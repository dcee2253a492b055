/*
 * Dagger members injector for CallsLogCursorAdapter. create() keeps providers for the SIP manager
 * and the contacts repository. Each injectMembers call copies one value from each provider into
 * the adapter's sipService and contactsManager fields.
 */
package com.ralretra.recents;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallsLogCursorAdapterMembersInjector implements MembersInjector<CallsLogCursorAdapter> {
  private final Provider<SipManager2> sipServiceProvider;
  private final Provider<ContactsRepository> contactsProvider;

  /**
   * These provider null checks run only when Java assertions are enabled, so a null provider
   * otherwise fails later at injection.
   */
  private CallsLogCursorAdapterMembersInjector(Provider<SipManager2> sipServiceProvider, Provider<ContactsRepository> contactsProvider) {  
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<CallsLogCursorAdapter> create(Provider<SipManager2> sipServiceProvider, Provider<ContactsRepository> contactsProvider) {  
      return new CallsLogCursorAdapterMembersInjector(sipServiceProvider, contactsProvider);
  }

  @Override
  public void injectMembers(CallsLogCursorAdapter instance) {  
    // A null adapter is rejected with an exception before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Each provider's get() is called once per adapter, and its scope decides whether adapters end
    // up sharing one instance.
    instance.sipService = sipServiceProvider.get();
    instance.contactsManager = contactsProvider.get();
  }
}
