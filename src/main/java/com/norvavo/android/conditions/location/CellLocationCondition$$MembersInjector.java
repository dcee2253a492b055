package com.norvavo.android.conditions.location;

import android.telephony.TelephonyManager;

import com.norvavo.android.config.Configuration;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the telephony manager and configuration of CellLocationCondition; it has no supertype
 * injector.
 */
public final class CellLocationCondition$$MembersInjector implements MembersInjector<CellLocationCondition> {
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<Configuration> configurationProvider;

  public CellLocationCondition$$MembersInjector(
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<Configuration> configurationProvider) {
    // These checks run only when assertions are enabled; a null provider otherwise fails in
    // injectMembers.
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  @Override public final void injectMembers(CellLocationCondition instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    instance.telephonyManager = telephonyManagerProvider.get();
    instance.configuration = configurationProvider.get();
  }

  public static MembersInjector<CellLocationCondition> create(
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<Configuration> configurationProvider) {
    return new CellLocationCondition$$MembersInjector(telephonyManagerProvider, configurationProvider);
  }
}
