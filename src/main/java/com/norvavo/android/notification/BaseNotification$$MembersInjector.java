package com.norvavo.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.norvavo.android.common.AppInfo;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the context and appInfo of a BaseNotification, after the BroadcastReceiver members.
 */
public final class BaseNotification$$MembersInjector implements MembersInjector<BaseNotification> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<Context> contextProvider;
  private final Provider<AppInfo> appInfoProvider;

  public BaseNotification$$MembersInjector(MembersInjector<BroadcastReceiver> supertypeInjector, Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public final void injectMembers(BaseNotification instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.context = contextProvider.get();
    instance.appInfo = appInfoProvider.get();
  }

  public static MembersInjector<BaseNotification> create(MembersInjector<BroadcastReceiver> supertypeInjector, Provider<Context> contextProvider, Provider<AppInfo> appInfoProvider) {
    return new BaseNotification$$MembersInjector(supertypeInjector, contextProvider, appInfoProvider);
  }
}
