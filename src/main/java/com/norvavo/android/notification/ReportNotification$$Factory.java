package com.norvavo.android.notification;

import dagger.internal.Factory;
import dagger.MembersInjector;

/**
 * Builds a new ReportNotification on every get() and injects its fields.
 */
public final class ReportNotification$$Factory implements Factory<ReportNotification> {
  private final MembersInjector<ReportNotification> membersInjector;

  public ReportNotification$$Factory(MembersInjector<ReportNotification> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public final ReportNotification get() {
    ReportNotification instance = new ReportNotification();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ReportNotification> create(MembersInjector<ReportNotification> membersInjector) {
    return new ReportNotification$$Factory(membersInjector);
  }
}
