/*
 * Dagger members injector that sets ShareActionHelper's sipManager field from a provider; create
 * wraps the provider, and injectMembers asks it for a value on each call.
 */
package com.ralretra.util;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SipInjector implements MembersInjector<ShareActionHelper> {
  private final Provider<SipManager2> sipProvider;

  @Override
  public void injectMembers(ShareActionHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sipManager = sipProvider.get();
  }

  private SipInjector(
      Provider<SipManager2> sipProvider) {  
    // The assert only runs with assertions enabled; otherwise a null provider fails later, in
    // injectMembers.
    assert sipProvider != null;
    this.sipProvider = sipProvider;
  }

  public static MembersInjector<ShareActionHelper> create(
      Provider<SipManager2> sipProvider) {    
    return new SipInjector(sipProvider);
  }
}
