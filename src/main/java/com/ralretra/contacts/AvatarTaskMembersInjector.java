package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets cache on AvatarRetriever.AvatarTask; run() looks contacts up through it.
 */
public final class AvatarTaskMembersInjector implements MembersInjector<AvatarRetriever.AvatarTask> {
  private final Provider<ContactsRepository> cacheProvider;

  private AvatarTaskMembersInjector(Provider<ContactsRepository> cacheProvider) {
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public void injectMembers(AvatarRetriever.AvatarTask instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cache = cacheProvider.get();
  }

  public static MembersInjector<AvatarRetriever.AvatarTask> create(Provider<ContactsRepository> cacheProvider) {
    return new AvatarTaskMembersInjector(cacheProvider);
  }
}
