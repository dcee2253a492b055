/*
 * Dagger members injector that fills ContactInfoAdapter.sipService from a provider; create builds
 * it, and each injectMembers call sets the field.
 */
package com.ralretra.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.ralretra.sip.SipManager2;

public final class SipServiceMembersInjector implements MembersInjector<ContactInfoAdapter> {
  private final Provider<SipManager2> sipServiceProvider;

  private SipServiceMembersInjector(Provider<SipManager2> sipServiceProvider) {
    // Checked only when assertions are enabled.
    assert sipServiceProvider != null;
    this.sipServiceProvider = sipServiceProvider;
  }

  @Override
  public void injectMembers(ContactInfoAdapter instance) {
    // A null target fails fast with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on every injection, so whether adapters share one instance depends on the
    // provider's binding.
    instance.sipService = sipServiceProvider.get();
  }

  public static MembersInjector<ContactInfoAdapter> create(Provider<SipManager2> sipServiceProvider) {
    return new SipServiceMembersInjector(sipServiceProvider);
  }
}
