/*
 * Dagger factory that supplies SipManager2. Each get reads the current Context from its provider
 * and wraps it in a new SipManager.
 */
package com.ralretra.sip;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SipManagerFactory
  implements Factory<SipManager2>
{
  private final Provider<Context> contextProvider;
  private final SipModule module;
  
  private SipManagerFactory(SipModule paramSipModule, Provider<Context> paramProvider)
  {
    assert (paramSipModule != null);
    this.module = paramSipModule;
    assert (paramProvider != null);
    this.contextProvider = paramProvider;
  }
  
  public static Factory<SipManager2> create(SipModule paramSipModule, Provider<Context> paramProvider)
  {
    return new SipManagerFactory(paramSipModule, paramProvider);
  }
  
  @Override
  public final SipManager2 get()
  {
    Context localContext = this.contextProvider.get();
    // checkNotNull throws a NullPointerException with this message when the value is null, and
    // otherwise returns it.
    return Preconditions.checkNotNull(new SipManager(localContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
