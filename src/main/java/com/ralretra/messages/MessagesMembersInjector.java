/*
 * Dagger members injector that sets a MessageThreadsFragment's sipSession and contactLookup from
 * two providers; because the constructor is private, instances are made only through create().
 */
package com.ralretra.messages;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class MessagesMembersInjector implements MembersInjector<MessageThreadsFragment> {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> contactsProvider;

  @Override
  public final void injectMembers(MessageThreadsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so each fragment receives whatever the providers'
    // bindings yield, a shared or a fresh object.
    instance.sipSession = sipProvider.get();
    instance.contactLookup = contactsProvider.get();
  }

  private MessagesMembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
    // Checked only when Java assertions are on; otherwise a null provider surfaces later as a
    // NullPointerException in injectMembers.
    assert sipProvider != null;
    this.sipProvider = sipProvider;
    assert contactsProvider != null;
    this.contactsProvider = contactsProvider;
  }

  public static MembersInjector<MessageThreadsFragment> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactsProvider) {
    return new MessagesMembersInjector(sipProvider, contactsProvider);
  }
}
