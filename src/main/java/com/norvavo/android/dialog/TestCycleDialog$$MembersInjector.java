package com.norvavo.android.dialog;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.db.DbInterface;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the injected fields of TestCycleDialog: appInfo and dbInterface.
 */
public final class TestCycleDialog$$MembersInjector implements MembersInjector<TestCycleDialog> {
  private final MembersInjector<ApplauseDialog> supertypeInjector;
  private final Provider<AppInfo> appInfoProvider;
  private final Provider<DbInterface> dbInterfaceProvider;

  public TestCycleDialog$$MembersInjector(MembersInjector<ApplauseDialog> supertypeInjector,
      Provider<AppInfo> appInfoProvider, Provider<DbInterface> dbInterfaceProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert dbInterfaceProvider != null;
    this.dbInterfaceProvider = dbInterfaceProvider;
  }

  @Override public final void injectMembers(TestCycleDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.appInfo = appInfoProvider.get();
    instance.dbInterface = dbInterfaceProvider.get();
  }  public static MembersInjector<TestCycleDialog> create(MembersInjector<ApplauseDialog> supertypeInjector,
      Provider<AppInfo> appInfoProvider, Provider<DbInterface> dbInterfaceProvider
  ) {  return new TestCycleDialog$$MembersInjector(supertypeInjector, appInfoProvider, dbInterfaceProvider);
  }
}
