/*
 * Dagger members injector for CallsLogAdapter. create() wraps two providers, and each
 * injectMembers call sets the adapter's sipService and avatarLoader from them.
 */
package com.ralretra.recents;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallsLogAdapterMembersInjector implements MembersInjector<CallsLogAdapter> {
  private final Provider<SipManager2> sipServiceProvider;
  private final Provider<ContactsRepository> contactsProvider;

  /**
   * These null checks on the providers run only when Java assertions are enabled.
   */
  private CallsLogAdapterMembersInjector(Provider<SipManager2> sipServiceProvider, Provider<ContactsRepository> contactsProvider) {  
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<CallsLogAdapter> create(Provider<SipManager2> sipServiceProvider, Provider<ContactsRepository> contactsProvider) {  
      return new CallsLogAdapterMembersInjector(sipServiceProvider, contactsProvider);
  }

  @Override
  public void injectMembers(CallsLogAdapter instance) {  
    // A null adapter is rejected with an exception before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // get() is called once per injected adapter, so whether adapters share instances depends on
    // how the providers are scoped.
    instance.sipService = sipServiceProvider.get();
    instance.avatarLoader = contactsProvider.get();
  }
}
