package com.norvavo.android.util;

import com.norvavo.android.dialog.report.ReportDialogWrapper;

import ext.a.b_2;
import ext.b.a.a_2;

public final class DeviceShakenListener$$MembersInjector implements b_2<DeviceShakenListener> {
  private final a_2<ReportDialogWrapper> reportDialogWrapperProvider;

  public DeviceShakenListener$$MembersInjector(a_2<ReportDialogWrapper> reportDialogWrapperProvider) {
    assert reportDialogWrapperProvider != null;
    this.reportDialogWrapperProvider = reportDialogWrapperProvider;
  }

  @Override
  public final void injectMembers(DeviceShakenListener instance) {
    // Fails with a clear message instead of on the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // The wrapper is fetched once at injection time, and the listener keeps that instance from
    // then on.
    instance.reportDialogWrapper = reportDialogWrapperProvider.get();
  }

  public static b_2<DeviceShakenListener> create(a_2<ReportDialogWrapper> reportDialogWrapperProvider) {
    return new DeviceShakenListener$$MembersInjector(reportDialogWrapperProvider);
  }
}
