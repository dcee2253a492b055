/*
 * Sets the single package-visible reportDialogWrapper field of a DeviceShakenListener from its
 * provider on each injectMembers call. A null target is rejected with NullPointerException. create
 * is a static factory for this injector, and the constructor's null assertion runs only when
 * assertions are enabled.
 */
package com.norvavo.android.util;

import com.norvavo.android.dialog.report.ReportDialogWrapper;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DeviceShakenListener$$MembersInjector implements MembersInjector<DeviceShakenListener> {
  private final Provider<ReportDialogWrapper> reportDialogWrapperProvider;

  public DeviceShakenListener$$MembersInjector(Provider<ReportDialogWrapper> reportDialogWrapperProvider) {
    assert reportDialogWrapperProvider != null;
    this.reportDialogWrapperProvider = reportDialogWrapperProvider;
  }

  @Override
  public final void injectMembers(DeviceShakenListener instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.reportDialogWrapper = reportDialogWrapperProvider.get();
  }

  public static MembersInjector<DeviceShakenListener> create(Provider<ReportDialogWrapper> reportDialogWrapperProvider) {
    return new DeviceShakenListener$$MembersInjector(reportDialogWrapperProvider);
  }
}
