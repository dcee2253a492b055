/*
 * Fills the package-private sip and avatarLoader fields of a PushNotificationContent from two
 * providers. create builds the injector, and injectMembers sets both fields on one instance,
 * rejecting null.
 */
package com.ralretra.notification.push.widget;

import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PushNotificationContentMembersInjector implements MembersInjector<PushNotificationContent> {
  private final Provider<SipManager2> sipProvider;
  private final Provider<ContactsRepository> contactAvatarLoaderProvider;
  /**
   * The asserts only run when assertions are enabled, so otherwise a null provider is kept and
   * fails later on get.
   */
  private PushNotificationContentMembersInjector(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactAvatarLoaderProvider) {  
    assert sipProvider != null;  
    this.sipProvider = sipProvider;
    assert contactAvatarLoaderProvider != null;  
    this.contactAvatarLoaderProvider = contactAvatarLoaderProvider;
  }

  @Override
  public void injectMembers(PushNotificationContent instance) {  
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Each injection calls get on both providers, so whether panels share one manager or
    // repository depends on the providers' scope.
    instance.sip = sipProvider.get();  instance.avatarLoader = contactAvatarLoaderProvider.get();  
  }

  public static MembersInjector<PushNotificationContent> create(Provider<SipManager2> sipProvider, Provider<ContactsRepository> contactAvatarLoaderProvider) {    return new PushNotificationContentMembersInjector(
        sipProvider, contactAvatarLoaderProvider);  }
}
