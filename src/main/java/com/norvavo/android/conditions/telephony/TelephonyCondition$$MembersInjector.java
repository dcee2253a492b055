/*
 * Fills the four dependency fields of a TelephonyCondition from providers supplied once at
 * construction. Each injectMembers call asks every provider for a value and assigns it straight
 * into the target's package-private fields.
 */
package com.norvavo.android.conditions.telephony;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.ui.util.PreferencesStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TelephonyCondition$$MembersInjector implements MembersInjector<TelephonyCondition> {
  private final Provider<Configuration> configurationProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<PreferencesStore> preferencesStoreProvider;
  private final Provider<PackageManager> packageManagerProvider;

  /**
   * The assert checks run only when the JVM has assertions enabled, so a null provider is
   * otherwise stored silently and fails later inside injectMembers.
   */
  public TelephonyCondition$$MembersInjector(Provider<Configuration> configurationProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<PreferencesStore> preferencesStoreProvider, Provider<PackageManager> packageManagerProvider) {  
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
    assert packageManagerProvider != null;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public final void injectMembers(TelephonyCondition instance) {  
    // Rejects a null target before any provider is asked for a value, so no field is half-filled.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }
    // Each field takes a fresh get() on every call, so injecting two instances may give them
    // different objects, depending on how each provider is scoped.
    instance.configuration = configurationProvider.get();
    instance.telephonyManager = telephonyManagerProvider.get();
    instance.preferencesStore = preferencesStoreProvider.get();
    instance.packageManager = packageManagerProvider.get();
  }

  /**
   * Static factory that passes its arguments straight to the constructor unchanged.
   */
  public static MembersInjector<TelephonyCondition> create(Provider<Configuration> configurationProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<PreferencesStore> preferencesStoreProvider, Provider<PackageManager> packageManagerProvider) {  
      return new TelephonyCondition$$MembersInjector(configurationProvider, telephonyManagerProvider, preferencesStoreProvider, packageManagerProvider);
  }
}
