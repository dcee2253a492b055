/*
 * Dagger members injector that sets a BaseMessagesFragment's sipService and contactSource from two
 * providers; the constructor is private, so instances come only from create().
 */
package com.ralretra.messages;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatMembersInjector implements MembersInjector<BaseMessagesFragment> {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> contactsProvider;

  @Override
  public final void injectMembers(BaseMessagesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on the providers, so whether fragments share one object depends
    // on how the providers are bound.
    instance.sipService = sipProvider.get();
    instance.contactSource = contactsProvider.get();
  }

  private ChatMembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
    // These asserts only run when Java assertions are enabled; otherwise null providers are stored
    // as given.
    assert sipProvider != null;
    this.sipProvider = sipProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<BaseMessagesFragment> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
    return new ChatMembersInjector(sipProvider, contactsProvider);
  }
}
