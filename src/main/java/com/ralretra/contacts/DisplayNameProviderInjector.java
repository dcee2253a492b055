/*
 * Members injector for DisplayNameProvider: each call sets its repository field, named
 * avatarRetriever, and its Context from two providers. A null target throws NullPointerException.
 */
package com.ralretra.contacts;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DisplayNameProviderInjector
        implements MembersInjector {
  private final Provider<ContactsRepository> retrieverProvider;
  private final Provider<Context> contextProvider;

  @Override
  public final void injectMembers(Object paramObject) {
    DisplayNameProvider localDisplayNameProvider = (DisplayNameProvider)paramObject;
    if (localDisplayNameProvider == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    localDisplayNameProvider.avatarRetriever = ((ContactsRepository)this.retrieverProvider.get());
    // formatNumber reads this Context for the default name string, so it must be set before
    // formatNumber runs.
    localDisplayNameProvider.context = ((Context)this.contextProvider.get());
  }

  private DisplayNameProviderInjector(Provider<ContactsRepository> paramProvider, Provider<Context> paramProvider2)
          {
    assert (paramProvider != null);
    this.retrieverProvider = paramProvider; assert (paramProvider2 != null);
    this.contextProvider = paramProvider2; }

  public static MembersInjector<DisplayNameProvider> create(Provider<ContactsRepository> paramProvider, Provider<Context> paramProvider2)
          {
    return new DisplayNameProviderInjector(paramProvider, paramProvider2);
  }
}
