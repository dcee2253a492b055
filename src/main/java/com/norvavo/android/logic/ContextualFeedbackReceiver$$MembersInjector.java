/*
 * Dagger members injector for ContextualFeedbackReceiver. It runs the BroadcastReceiver supertype
 * injection first, then sets the receiver's package-private context field from the Context
 * provider. create is the factory that pairs the two.
 */
package com.norvavo.android.logic;

import android.content.BroadcastReceiver;
import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContextualFeedbackReceiver$$MembersInjector
        implements MembersInjector<ContextualFeedbackReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<Context> contextProvider;

  public ContextualFeedbackReceiver$$MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Context> contextProvider) {
    // These assert statements run only when Java assertions are enabled. Otherwise a null argument
    // is stored without any check here.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public final void injectMembers(ContextualFeedbackReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Supertype members are injected before the subclass field, so context is the last field set.
    supertypeInjector.injectMembers(instance);
    // Calls the provider on every injection. Whether receivers share one Context depends on that
    // provider.
    instance.context = contextProvider.get();
  }

  public static MembersInjector<ContextualFeedbackReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Context> contextProvider) {  
      return new ContextualFeedbackReceiver$$MembersInjector(supertypeInjector, contextProvider);
  }
}
