package com.norvavo.android.conditions.system;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.ui.util.PreferencesStore;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills configuration and preferencesStore on a SystemCondition, and leaves its other fields as
 * they are.
 */
public final class SystemCondition$$MembersInjector implements MembersInjector<SystemCondition> {
  private final Provider<Configuration> configurationProvider;
  private final Provider<PreferencesStore> preferencesStoreProvider;

  public SystemCondition$$MembersInjector(Provider<Configuration> configurationProvider, Provider<PreferencesStore> preferencesStoreProvider) {
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  @Override
  public final void injectMembers(SystemCondition instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    } else {
      instance.configuration = this.configurationProvider.get();
      instance.preferencesStore = this.preferencesStoreProvider.get();
    }
  }

  public static MembersInjector<SystemCondition> create(Provider<Configuration> configurationProvider, Provider<PreferencesStore> preferencesStoreProvider) {
    return new SystemCondition$$MembersInjector(configurationProvider, preferencesStoreProvider);
  }
}
