/*
 * Factory that supplies the ContactsRepository binding as a NewContactsRepository instance, passed
 * through Dagger's not-null precondition check.
 */
package com.ralretra.contacts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds a new NewContactsRepository. The module field is stored but never read.
 */
public final class ContactsModuleProvider
  implements Factory
{
  private final ContactsModule module;
  
  @Override
  public final Object get()
  {
    return (ContactsRepository)Preconditions.checkNotNull(new NewContactsRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  private ContactsModuleProvider(ContactsModule paramContactsModule)
  {
    assert (paramContactsModule != null);
    this.module = paramContactsModule;
  }
  
  /**
   * The constructor is private, so this static method is the only way to build the factory.
   */
  public static Factory<ContactsRepository> create(ContactsModule paramContactsModule)
  {
    return new ContactsModuleProvider(paramContactsModule);
  }
}
