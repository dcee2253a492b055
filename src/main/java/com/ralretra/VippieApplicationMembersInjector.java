package com.ralretra;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VippieApplicationMembersInjector implements MembersInjector<VippieApplication> {
  private final Provider<SipManager2> sipManagerProvider;
  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private VippieApplicationMembersInjector(
      Provider<SipManager2> sipManagerProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    assert sipManagerProvider != null;
    this.sipManagerProvider = sipManagerProvider;
    assert contactsRepositoryProvider != null;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
  }

  @Override
  public void injectMembers(VippieApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipManager = sipManagerProvider.get();
    instance.contactsRepository = contactsRepositoryProvider.get();
  }

  public static MembersInjector<VippieApplication> create(
      Provider<SipManager2> sipManagerProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    return new VippieApplicationMembersInjector(sipManagerProvider, contactsRepositoryProvider);
  }
}
