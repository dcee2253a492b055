/*
 * Members injector for ContactsFragment.ContactEntryLoader: each injectMembers call sets the
 * loader's contactsSource from the repository provider, and a null target throws
 * NullPointerException.
 */
package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactsFragmentHolderInjector
        implements MembersInjector {
  private final Provider<ContactsRepository> retrieverProvider;

  @Override
  public final void injectMembers(Object paramObject) {
    ContactsFragment.ContactEntryLoader localContactEntryLoader = (ContactsFragment.ContactEntryLoader)paramObject;
    if (localContactEntryLoader == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    localContactEntryLoader.contactsSource = ((ContactsRepository)this.retrieverProvider.get());
  }

  private ContactsFragmentHolderInjector(Provider<ContactsRepository> paramProvider)
          {
    assert (paramProvider != null);
    this.retrieverProvider = paramProvider; }

  /**
   * The constructor is private, so this factory is the only way to build the injector.
   */
  public static MembersInjector<ContactsFragment.ContactEntryLoader> create(Provider<ContactsRepository> paramProvider) {
    return new ContactsFragmentHolderInjector(paramProvider);
  }
}
