/*
 * Injects the SIP manager into a NativeActionInterceptor from a provider, fetching a value from it
 * on each injection.
 */
package com.ralretra.util;

import com.ralretra.sip.SipManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NativeActionInterceptorInjector implements MembersInjector<NativeActionInterceptor> {
  private final Provider<SipManager2> provider;

  @Override
  public final void injectMembers(NativeActionInterceptor instance) {
    // A null target is rejected with NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sip = provider.get();
  }

  private NativeActionInterceptorInjector(Provider<SipManager2> provider) {
    assert provider != null;
    this.provider = provider;
  }

  /**
   * The only way to build one, since the constructor is private.
   */
  public static MembersInjector<NativeActionInterceptor> create(Provider<SipManager2> provider) {
    return new NativeActionInterceptorInjector(provider);
  }
}
