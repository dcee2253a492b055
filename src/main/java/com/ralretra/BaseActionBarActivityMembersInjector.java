package com.ralretra;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the fields that BaseActionBarActivity declares. Subclass injectors call the static
 * inject methods for the base fields before filling their own.
 */
public final class BaseActionBarActivityMembersInjector implements MembersInjector<BaseActionBarActivity> {
  private final Provider<SipManager2> sipServiceProvider;
  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private BaseActionBarActivityMembersInjector(
      Provider<SipManager2> sipServiceProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;
    assert contactsRepositoryProvider != null;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
  }

  @Override
  public void injectMembers(BaseActionBarActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipService = sipServiceProvider.get();
    instance.contactsManager = contactsRepositoryProvider.get();
  }

  public static MembersInjector<BaseActionBarActivity> create(
      Provider<SipManager2> sipServiceProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    return new BaseActionBarActivityMembersInjector(sipServiceProvider, contactsRepositoryProvider);
  }

  public static void injectSipService(BaseActionBarActivity instance, Provider<SipManager2> sipServiceProvider) {
    instance.sipService = sipServiceProvider.get();
  }

  public static void injectContactsProvider(
      BaseActionBarActivity instance, Provider<ContactsRepository> contactsRepositoryProvider) {
    instance.contactsManager = contactsRepositoryProvider.get();
  }
}
