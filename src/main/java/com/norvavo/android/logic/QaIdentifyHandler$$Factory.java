/*
 * Supplies a new QaIdentifyHandler on every get call: it constructs the handler and runs the
 * members injector on it before returning it.
 */
package com.norvavo.android.logic;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class QaIdentifyHandler$$Factory implements Factory<QaIdentifyHandler> {
  private final MembersInjector<QaIdentifyHandler> qaIdentifyHandlerMembersInjector;

  public QaIdentifyHandler$$Factory(MembersInjector<QaIdentifyHandler> qaIdentifyHandlerMembersInjector) {
    assert qaIdentifyHandlerMembersInjector != null;
    this.qaIdentifyHandlerMembersInjector = qaIdentifyHandlerMembersInjector;
  }

  @Override public final QaIdentifyHandler get() {
    QaIdentifyHandler instance = new QaIdentifyHandler();
    // The constructor has already requested injection through DaggerInjector. This call runs
    // afterwards and sets all four fields, so its values are the ones left in place.
    qaIdentifyHandlerMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<QaIdentifyHandler> create(MembersInjector<QaIdentifyHandler> qaIdentifyHandlerMembersInjector) {
    return new QaIdentifyHandler$$Factory(qaIdentifyHandlerMembersInjector);
  }
}
