/*
 * Assigns BuildCondition's preferencesStore field from a PreferencesStore provider, following
 * Dagger's MembersInjector contract; BuildCondition$$Factory applies it to each new instance.
 */
package com.norvavo.android.conditions;

import com.norvavo.android.ui.util.PreferencesStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BuildCondition$$MembersInjector implements MembersInjector<BuildCondition> {
  private final Provider<PreferencesStore> preferencesStoreProvider;

  public BuildCondition$$MembersInjector(Provider<PreferencesStore> preferencesStoreProvider) {  
    // Checked only when Java assertions are enabled.
    assert preferencesStoreProvider != null;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  @Override public final void injectMembers(BuildCondition instance) {
    // A null instance is rejected before the provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot javax.inject members into a null reference");
    }  
    instance.preferencesStore = preferencesStoreProvider.get();
  }

  public static MembersInjector<BuildCondition> create(Provider<PreferencesStore> preferencesStoreProvider) {  
    return new BuildCondition$$MembersInjector(preferencesStoreProvider);
  }
}
