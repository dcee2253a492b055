/*
 * Dagger factory that builds an IdentifyRequest with its no-argument constructor and then fills
 * its fields through the supplied members injector, so each get returns a new, injected instance.
 */
package com.norvavo.android.protocol.identify;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class IdentifyRequest$$Factory implements Factory<IdentifyRequest> {
  private final MembersInjector<IdentifyRequest> identifyRequestMembersInjector;

  public IdentifyRequest$$Factory(MembersInjector<IdentifyRequest> identifyRequestMembersInjector) {
    // The assert only runs with assertions enabled; otherwise a null injector fails later, in get.
    assert identifyRequestMembersInjector != null;
    this.identifyRequestMembersInjector = identifyRequestMembersInjector;
  }

  @Override
  public final IdentifyRequest get() {
    IdentifyRequest instance = new IdentifyRequest();
    identifyRequestMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<IdentifyRequest> create(
      MembersInjector<IdentifyRequest> identifyRequestMembersInjector) {
    return new IdentifyRequest$$Factory(identifyRequestMembersInjector);
  }
}
