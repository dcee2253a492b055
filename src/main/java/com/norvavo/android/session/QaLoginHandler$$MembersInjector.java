/*
 * Fills the injectable fields of a QaLoginHandler. The parent LoginHandler's members are injected
 * first through the supertype injector. Then the context and UI handler are taken from their
 * providers and assigned directly.
 */
package com.norvavo.android.session;

import android.content.Context;
import android.os.Handler;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class QaLoginHandler$$MembersInjector implements MembersInjector<QaLoginHandler> {
  private final MembersInjector<LoginHandler> supertypeInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Handler> uiHandlerProvider;

  public QaLoginHandler$$MembersInjector(MembersInjector<LoginHandler> supertypeInjector, Provider<Context> contextProvider, Provider<Handler> uiHandlerProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // throws a NullPointerException the first time injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert uiHandlerProvider != null;
    this.uiHandlerProvider = uiHandlerProvider;
  }

  @Override
  public final void injectMembers(QaLoginHandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Supertype fields are set before this class's own, so the inherited state is already in place
    // when the context and handler are assigned.
    supertypeInjector.injectMembers(instance);
    instance.context = contextProvider.get();
    instance.uiHandler = uiHandlerProvider.get();
  }

  public static MembersInjector<QaLoginHandler> create(MembersInjector<LoginHandler> supertypeInjector, Provider<Context> contextProvider, Provider<Handler> uiHandlerProvider) {
    return new QaLoginHandler$$MembersInjector(supertypeInjector, contextProvider, uiHandlerProvider);
  }
}
