package com.ralretra.messages.groupchat;

import com.ralretra.contacts.ContactsRepository;

public final class ContactMemberInjector
  implements b.a_2
{
  private final d.a.a_2<ContactsRepository> contactsManagerProvider;

  @Override
  public final void a(Object obj)
  {
    // Fails fast on null so a missing target is reported instead of silently skipped.
    ContactMember localContactMember = (ContactMember)obj;
    if (localContactMember == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    // A new value is fetched from contactsManagerProvider on every call to a.
    localContactMember.contactsManager = this.contactsManagerProvider.a();
  }

  private ContactMemberInjector(d.a.a_2<ContactsRepository> paramProvider)
  {
    assert (paramProvider != null);
    this.contactsManagerProvider = paramProvider;
  }

  public static b.a_2<ContactMember> create(d.a.a_2<ContactsRepository> paramProvider)
  {
    return new ContactMemberInjector(paramProvider);
  }
}
