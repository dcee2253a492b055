/*
 * Fills QaIdentifyHandler's request, API, UI-handler and finished-listener fields from four
 * providers. The static create method builds the injector from those providers. injectMembers
 * reads one value from each and writes it to the handler's package-private fields.
 */
package com.norvavo.android.logic;

import android.os.Handler;

import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.identify.IdentifyRequest;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class QaIdentifyHandler$$MembersInjector implements MembersInjector<QaIdentifyHandler> {
  private final Provider<IdentifyRequest> identifyRequestProvider;
  private final Provider<ApiInterface> apiInterfaceProvider;
  private final Provider<Handler> uiHandlerProvider;
  private final Provider<IdentifyFinishedListener> identifyFinishedListenerProvider;

  /**
   * These asserts only check for null when assertions are enabled. Without them a null provider is
   * kept and shows up as a NullPointerException on the first injectMembers call.
   */
  public QaIdentifyHandler$$MembersInjector(Provider<IdentifyRequest> identifyRequestProvider, Provider<ApiInterface> apiInterfaceProvider, Provider<Handler> uiHandlerProvider, Provider<IdentifyFinishedListener> identifyFinishedListenerProvider) {
    assert identifyRequestProvider != null;
    this.identifyRequestProvider = identifyRequestProvider;
    assert apiInterfaceProvider != null;
    this.apiInterfaceProvider = apiInterfaceProvider;
    assert uiHandlerProvider != null;
    this.uiHandlerProvider = uiHandlerProvider;
    assert identifyFinishedListenerProvider != null;
    this.identifyFinishedListenerProvider = identifyFinishedListenerProvider;
  }

  @Override public final void injectMembers(QaIdentifyHandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.identifyRequest = identifyRequestProvider.get();
    instance.apiInterface = apiInterfaceProvider.get();
    instance.uiHandler = uiHandlerProvider.get();
    // The listener comes from its own provider. If that provider constructs a new
    // IdentifyFinishedListener, the listener's constructor requests its own injection.
    instance.identifyFinishedListener = identifyFinishedListenerProvider.get();
  }

  public static MembersInjector<QaIdentifyHandler> create(Provider<IdentifyRequest> identifyRequestProvider, Provider<ApiInterface> apiInterfaceProvider, Provider<Handler> uiHandlerProvider, Provider<IdentifyFinishedListener> identifyFinishedListenerProvider) {
    return new QaIdentifyHandler$$MembersInjector(identifyRequestProvider, apiInterfaceProvider, uiHandlerProvider, identifyFinishedListenerProvider);
  }
}
