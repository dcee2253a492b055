/*
 * Dagger members injector that fills a VoicemailListAdapter's sipService and contactsManager
 * fields from two providers. create() builds it, and injectMembers runs for each adapter, calling
 * get() on both providers every time. The adapter constructor triggers this through the
 * application component before its fields are used.
 */
package com.ralretra.recents;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class VoicemailListAdapter_MembersInjector
 implements MembersInjector<VoicemailListAdapter> {
  private final Provider<SipManager2> sipServiceProvider;
  private final Provider<ContactsRepository> contactsManagerProvider;

  private VoicemailListAdapter_MembersInjector(
      Provider<SipManager2> sipServiceProvider,
      Provider<ContactsRepository> contactsManagerProvider) {  
    // These asserts run only with Java assertions enabled; otherwise a null provider is stored and
    // fails later at get().
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;    
    assert contactsManagerProvider != null;
    this.contactsManagerProvider = contactsManagerProvider;  
  }

  @Override
  public void injectMembers(VoicemailListAdapter instance) {
    // Rejects a null target with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each call returns a shared instance depends on how the provider is bound.
    instance.sipService = sipServiceProvider.get();
    instance.contactsManager = contactsManagerProvider.get();
  }

  /**
   * Static factory; the constructor is private, so this is the only way to build the injector.
   */
  public static MembersInjector<VoicemailListAdapter> create(
      Provider<SipManager2> sipServiceProvider,
      Provider<ContactsRepository> contactsManagerProvider) {  
    return new VoicemailListAdapter_MembersInjector(sipServiceProvider, contactsManagerProvider);
  }
}
