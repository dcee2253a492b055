/*
 * Dagger members injector for MoreMenuFragment that sets its package-private sipManager field from
 * a Provider. injectMembers throws NullPointerException for a null fragment, and each call asks
 * the provider for an instance again.
 */
package com.ralretra.ui.tabs;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MoreMenuFragment_MembersInjector implements MembersInjector<MoreMenuFragment> {
  private final Provider<SipManager2> sipManagerProvider;

  private MoreMenuFragment_MembersInjector(Provider<SipManager2> sipManagerProvider) {
    assert sipManagerProvider != null;
    this.sipManagerProvider = sipManagerProvider;
  }

  @Override
  public void injectMembers(MoreMenuFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipManager = sipManagerProvider.get();
  }

  public static MembersInjector<MoreMenuFragment> create(Provider<SipManager2> sipManagerProvider) {
    return new MoreMenuFragment_MembersInjector(sipManagerProvider);
  }
}
