/*
 * Fills the injectable fields of an ApplauseDialog instance. injectMembers first hands the
 * instance to the FrameLayout injector for inherited members, then sets navigationCenter, context
 * and handler from their providers. The static create method builds the same injector as the
 * constructor.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.norvavo.android.navigation.NavigationCenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ApplauseDialog$$MembersInjector implements MembersInjector<ApplauseDialog> {
  private final MembersInjector<FrameLayout> supertypeInjector;
  private final Provider<NavigationCenter> navigationCenterProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Handler> handlerProvider;

  public ApplauseDialog$$MembersInjector(MembersInjector<FrameLayout> supertypeInjector,
      Provider<NavigationCenter> navigationCenterProvider, Provider<Context> contextProvider,
      Provider<Handler> handlerProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert navigationCenterProvider != null;
    this.navigationCenterProvider = navigationCenterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  /**
   * A null instance fails fast with a NullPointerException before any provider is queried.
   */
  @Override public final void injectMembers(ApplauseDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Superclass members are filled before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each call asks every provider again, so whether dialogs share these objects depends on how
    // the providers are bound.
    instance.navigationCenter = navigationCenterProvider.get();
    instance.context = contextProvider.get();
    instance.handler = handlerProvider.get();
  }  public static MembersInjector<ApplauseDialog> create(MembersInjector<FrameLayout> supertypeInjector,
      Provider<NavigationCenter> navigationCenterProvider, Provider<Context> contextProvider,
      Provider<Handler> handlerProvider
  ) {  return new ApplauseDialog$$MembersInjector(supertypeInjector, navigationCenterProvider, contextProvider, handlerProvider);
  }
}
