/*
 * Builds QaLoginHandler instances for the dependency graph. get() takes a client from the provider
 * and passes it to the constructor. It then hands the new object to the members injector, so its
 * fields are filled before it is returned.
 */
package com.norvavo.android.session;

import com.norvavo.android.logic.AbstractClient;

import dagger.internal.Factory;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class QaLoginHandler$$Factory implements Factory<QaLoginHandler> {
  private final MembersInjector<QaLoginHandler> membersInjector;

  private final Provider<AbstractClient> clientProvider;

  public QaLoginHandler$$Factory(MembersInjector<QaLoginHandler> membersInjector, Provider<AbstractClient> clientProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public final QaLoginHandler get() {
    QaLoginHandler instance = new QaLoginHandler(clientProvider.get());
    // Field injection happens only after the constructor returns, so the constructor cannot rely
    // on fields this injector sets.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<QaLoginHandler> create(MembersInjector<QaLoginHandler> membersInjector, Provider<AbstractClient> clientProvider) {
    return new QaLoginHandler$$Factory(membersInjector, clientProvider);
  }
}
