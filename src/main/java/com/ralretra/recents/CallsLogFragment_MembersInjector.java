/*
 * Fills the fragment's callManager and contactResolver fields from two providers, implementing
 * Dagger's MembersInjector for CallsLogFragment. Instances come only from create, which hands both
 * providers to the private constructor.
 */
package com.ralretra.recents;

import dagger.MembersInjector;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import javax.inject.Provider;

public final class CallsLogFragment_MembersInjector implements MembersInjector<CallsLogFragment> {
  private final Provider<SipManager2> callManagerProvider;
  private final Provider<ContactsRepository> contactResolverProvider;

  private CallsLogFragment_MembersInjector(Provider<SipManager2> callManagerProvider, Provider<ContactsRepository> contactResolverProvider) {  
    // These null checks run only when Java assertions are enabled.
    assert callManagerProvider != null;
    this.callManagerProvider = callManagerProvider;  
    assert contactResolverProvider != null;
    this.contactResolverProvider = contactResolverProvider;
  }

  public static MembersInjector<CallsLogFragment> create(Provider<SipManager2> callManagerProvider, Provider<ContactsRepository> contactResolverProvider) {  
    return new CallsLogFragment_MembersInjector(callManagerProvider, contactResolverProvider);
  }

  @Override
  public void injectMembers(CallsLogFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callManager = callManagerProvider.get();
    instance.contactResolver = contactResolverProvider.get();
  }

}
