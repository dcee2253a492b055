/*
 * Dagger members injector that fills the sipManager field of a SipMessagesManager from a
 * SipManager2 provider. The factory method wraps the provider.
 */
package com.ralretra.sip;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SipMessagesManagerInjector
  implements MembersInjector<SipMessagesManager>
{
  private final Provider<SipManager2> sipManagerProvider;
  
  private SipMessagesManagerInjector(Provider<SipManager2> paramProvider)
  {
    assert (paramProvider != null);
    this.sipManagerProvider = paramProvider;
  }
  
  public static MembersInjector<SipMessagesManager> create(Provider<SipManager2> paramProvider)
  {
    return new SipMessagesManagerInjector(paramProvider);
  }
  
  @Override
  public final void injectMembers(SipMessagesManager paramSipMessagesManager)
  {
    if (paramSipMessagesManager == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so instance sharing depends on its binding.
    paramSipMessagesManager.sipManager = this.sipManagerProvider.get();
  }
}
